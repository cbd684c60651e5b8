/*
 * Exercises GameUtil's static helpers with fixed inputs: clipping a slash segment to a target's
 * square, marking grid cells under rectangles, bounded random numbers, integer square root and
 * image tinting. Only the tint test needs the emulated device, so only it calls Phone.setUp before
 * making an image.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameUtilTest {
    /** Radius 10 around (50, 50): the square from 40 to 60. */
    static final int[] TARGET = {10, 50, 50};

    @Test
    public void boxOverlapClipsTheSlashToTheTargetSquare() {
        // A level slash from 30 to 70 keeps only 40 to 60, so the square's edges at 40 and 60 both
        // count as inside.
        assertArrayEquals(new int[] {40, 50, 60, 50}, GameUtil.boxOverlap(new int[] {30, 50, 70, 50}, TARGET));
        // A diagonal slash keeps its direction: it starts where it enters the square at (60, 40)
        // and ends where it leaves at (40, 60).
        assertArrayEquals(new int[] {60, 40, 40, 60}, GameUtil.boxOverlap(new int[] {70, 30, 30, 70}, TARGET));
        // A slash wholly inside the square comes back unchanged.
        assertArrayEquals(new int[] {45, 45, 55, 52}, GameUtil.boxOverlap(new int[] {45, 45, 55, 52}, TARGET));
        // Only the end that lies outside is clipped; the end at y 45 was already inside.
        assertArrayEquals(new int[] {50, 40, 50, 45}, GameUtil.boxOverlap(new int[] {50, 0, 50, 45}, TARGET));
    }

    @Test
    public void boxOverlapIsZeroWhereTheSlashMissesTheSquare() {
        // A miss gives an all-zero array, not null.
        assertArrayEquals(new int[4], GameUtil.boxOverlap(new int[] {0, 0, 30, 30}, TARGET));
        assertArrayEquals(new int[4], GameUtil.boxOverlap(new int[] {30, 70, 70, 75}, TARGET));
        // x 61 is one past the inclusive edge at 60, so this vertical slash misses.
        assertArrayEquals(new int[4], GameUtil.boxOverlap(new int[] {61, 0, 61, 100}, TARGET));
    }

    @Test
    public void expandTilesMarksEveryCellARectangleCovers() {
        // With 8-pixel cells, {8, 0, 9, 8} reaches x 17 and so marks columns 1 and 2, while its
        // height of 8 stops before row 1. The rectangle at (20, 20) is cut off at the grid's edge.
        // The result is indexed by row, then column.
        int[][] tiles = GameUtil.expandTiles(new int[][] {{8, 0, 9, 8}, {0, 16, 8, 8}, {20, 20, 100, 100}}, 4, 4, 8, 8);
        assertArrayEquals(new int[][] {{0, 1, 1, 0}, {0, 0, 0, 0}, {1, 0, 1, 1}, {0, 0, 1, 1}}, tiles);
    }

    @Test
    public void randomRangeStaysWithinItsBounds() {
        // An empty or reversed range returns its lower bound.
        assertEquals(5, GameUtil.randomRange(5, 5));
        assertEquals(5, GameUtil.randomRange(5, 2));
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++) {
            int value = GameUtil.randomRange(1, 4);
            // The upper bound is excluded, but 300 draws must still reach each of 1, 2 and 3.
            assertTrue(value >= 1 && value < 4);
            seen[value - 1] = true;
            int spread = GameUtil.randomUpTo(2);
            // Unlike randomRange, randomUpTo includes both -2 and 2.
            assertTrue(spread >= -2 && spread <= 2);
        }
        assertArrayEquals(new boolean[] {true, true, true}, seen);
    }

    @Test
    public void sqrtRoundsDown() {
        assertEquals(0, GameUtil.sqrt(0));
        assertEquals(0, GameUtil.sqrt(-4));
        assertEquals(1, GameUtil.sqrt(3));
        assertEquals(3, GameUtil.sqrt(15));
        assertEquals(4, GameUtil.sqrt(16));
        assertEquals(14, GameUtil.sqrt(14 * 14));
        // 46340 squared is 2147395600, which fits in an int; 46341 squared would overflow.
        assertEquals(46340, GameUtil.sqrt(Integer.MAX_VALUE));
    }

    @Test
    public void tintImageLaysTheColourOverVisiblePixelsOnly() {
        Phone.setUp();
        // Pixel 0 is opaque blue; pixel 1 is white with zero alpha.
        Image image = Image.createRGBImage(new int[] {0xFF0000FF, 0x00FFFFFF}, 2, 1, true);
        int[] pixels = new int[2];
        GameUtil.tintImage(image, 0xFF0000, 100, 0).getRGB(pixels, 0, 2, 0, 0, 2, 1);
        // The expected alpha 0x9B is 155, which is 255 minus the 100 passed, and the colour
        // becomes pure red.
        assertEquals(0x9BFF0000, pixels[0]);
        // A fully transparent pixel stays transparent after tinting.
        assertEquals(0, pixels[1] >>> 24);
        GameUtil.tintImage(image, 0xFF0000, 0, 255).getRGB(pixels, 0, 2, 0, 0, 2, 1);
        // With these last two arguments, the visible pixel comes back unchanged.
        assertEquals(0xFF0000FF, pixels[0]);
    }
}
