/*
 * Checks the scene classes on MicroEmulator images: TileMap's bounds and sheet checks, sprite
 * collisions with tiles and with other sprites, SpriteLayer's paint order and clip, ImageSprite's
 * frame numbering and ParticleSystem's spread. Tests paint into fresh mutable images, which MIDP
 * fills with white, and read pixels back through Phone.pixel, so untouched pixels read as
 * 0xFFFFFF.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * TileMap, SpriteLayer, ImageSprite and ParticleSystem.
 */
public class SpritesTest {

    @Test
    public void tileMapTakesOnlyTilesOfItsSheetInsideItsGrid() {
        // A 32×16 sheet of 16-pixel tiles holds tiles 1 and 2. The 4×3 grid is 64 by 48 pixels.
        TileMap map = new TileMap(4, 3, Phone.image(32, 16, 0x808080), 16, 16, 176, 208);
        map.setTile(3, 2, 2);
        assertEquals(2, map.getTile(3, 2));
        assertEquals(64, map.getWidth());
        assertEquals(48, map.getHeight());
        // Column 4 and row 3 lie outside the grid. Index 3 is past the two-tile sheet, and -1 is
        // rejected too.
        assertThrows(IndexOutOfBoundsException.class, () -> map.setTile(4, 0, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> map.setTile(0, 3, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> map.setTile(0, 0, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> map.setTile(0, 0, -1));
        // A sheet 20 pixels wide does not divide into 16-pixel tiles.
        assertThrows(IllegalArgumentException.class,
                () -> new TileMap(1, 1, Phone.image(20, 16, 0), 16, 16, 176, 208));
    }

    @Test
    public void spritesCollideWithSetTilesButNotAtTheirEdges() {
        TileMap map = new TileMap(4, 4, Phone.image(16, 16, 0x808080), 16, 16, 176, 208);
        // Tile (1, 1) covers pixels 16 to 31 on both axes.
        map.setTile(1, 1, 1);
        ImageSprite sprite = new ImageSprite(Phone.image(8, 8, 0));
        // The 8×8 sprite at (8, 8) ends at pixel 15 and only touches the tile's edge. At (9, 9) it
        // reaches pixel 16 and overlaps.
        sprite.setPosition(8, 8);
        assertFalse(sprite.collidesWithTileMap(map));
        sprite.setPosition(9, 9);
        assertTrue(sprite.collidesWithTileMap(map));
        // Moving the map by 20 shifts the tile to x 36 to 51, clear of the sprite.
        map.move(20, 0);
        assertFalse(sprite.collidesWithTileMap(map));
    }

    @Test
    public void spriteLayerPaintsItsFirstSpriteOnTop() {
        SpriteLayer layer = new SpriteLayer();
        ImageSprite red = new ImageSprite(Phone.image(10, 10, 0xFF0000));
        ImageSprite blue = new ImageSprite(Phone.image(10, 10, 0x0000FF));
        layer.addSprite(red);
        layer.addSprite(blue);
        assertSame(red, layer.getSprite(0));
        Image screen = Image.createImage(20, 20);
        layer.paintWithOffset(screen.getGraphics(), 0, 0);
        // Red was added first, so it is painted last and shows on top.
        assertEquals(0xFF0000, Phone.pixel(screen, 5, 5));
        // Adding a sprite that is already present moves it to the end instead of adding a copy, so
        // blue becomes index 0 and shows on top.
        layer.addSprite(red);
        assertEquals(2, layer.getCount());
        assertSame(blue, layer.getSprite(0));
        layer.paintWithOffset(screen.getGraphics(), 0, 0);
        assertEquals(0x0000FF, Phone.pixel(screen, 5, 5));
    }

    @Test
    public void imageSpriteNumbersFramesRowByRowAndPaintsTheCurrentOne() {
        Image sheet = Image.createImage(32, 32);
        Graphics g = sheet.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 32, 32);
        g.setColor(0x0000FF);
        g.fillRect(0, 16, 16, 16);
        ImageSprite sprite = new ImageSprite(sheet);
        // 16-pixel cuts give 2×2 frames numbered row by row, so frame 2 is the blue bottom-left
        // square.
        sprite.splitFrames(sheet, 16, 16);
        assertEquals(4, sprite.frameCount);
        assertEquals(16, sprite.getWidth());
        sprite.currentFrame = 2;
        sprite.setPosition(4, 4);
        Image screen = Image.createImage(40, 40);
        sprite.paint(screen.getGraphics());
        assertEquals(0x0000FF, Phone.pixel(screen, 4, 4));
        // The frame drawn at (4, 4) ends at x 19, so x 25 stays white.
        assertEquals(0xFFFFFF, Phone.pixel(screen, 25, 10));
        // A 20-pixel frame width does not divide the 32-pixel sheet.
        assertThrows(IllegalArgumentException.class, () -> sprite.splitFrames(sheet, 20, 16));
    }

    @Test
    public void aLayerClipHoldsForItsTileMap() {
        TileMap map = new TileMap(2, 1, Phone.image(16, 16, 0x808080), 16, 16, 176, 208);
        map.setTile(0, 0, 1);
        map.setTile(1, 0, 1);
        SpriteLayer layer = new SpriteLayer();
        layer.addSprite(map);
        // The two tiles span x 0 to 31, but the clip stops at x 20: pixel 19 is painted and pixel
        // 25 is not.
        layer.setClip(0, 0, 20, 16);
        Image screen = Image.createImage(40, 20);
        layer.paintWithOffset(screen.getGraphics(), 0, 0);
        assertEquals(0x808080, Phone.pixel(screen, 19, 5));
        assertEquals(0xFFFFFF, Phone.pixel(screen, 25, 5));
    }

    @Test
    public void particlesSpreadAlongAShallowLineToo() {
        Image dot = Phone.image(2, 2, 0);
        ParticleSystem sparks = new ParticleSystem(2, 8, 1, 1, dot, dot, dot, 0xFFFFFF);
        sparks.setTrajectory(0, 0, 20, 10);
        for (int i = 0; i < 8; i++) {
            assertEquals(2 * sparks.particles[i].posY, sparks.particles[i].posX);
        }
    }

    @Test
    public void hitBoxesCollideOnlyWhenTheyOverlapAndBothAreVisible() {
        ImageSprite a = new ImageSprite(Phone.image(20, 20, 0));
        ImageSprite b = new ImageSprite(Phone.image(20, 20, 0));
        // A's hit box starts at x 10 and is 5 wide, so it ends before x 15. B placed at x 15
        // misses it, while B at x 14 overlaps it.
        a.setHitBox(10, 10, 5, 5);
        b.setPosition(15, 0);
        assertFalse(a.collidesWith(b));
        b.setPosition(14, 0);
        assertTrue(a.collidesWith(b));
        // A hidden sprite never collides, even when it overlaps.
        b.visible = false;
        assertFalse(a.collidesWith(b));
    }
}
