/*
 * Static helpers shared by the game. One static Player holds the current music, and one shared
 * Random feeds every random function through nextInt, so replacing random with a seeded Random
 * makes all draws repeatable. The rest are stateless routines: an integer square root, clipping a
 * slash line to a target square, recolouring images through their ARGB pixels, drawing wrapped
 * text, building a collision overlay and reading a resource as a string. playMusic always calls
 * stopMusic first, so at most one Player is open.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Shared helpers: music, random numbers, integer maths, the slash hit test, image tints, text,
 * the collision overlay and resource text.
 */
public class GameUtil {
    /**
     * The music playing now, or null.
     */
    static Player player;
    /**
     * playMusic reads this only when it starts a tune.
     */
    static boolean musicEnabled = true;
    /**
     * Not final, so a seeded Random can replace it; every draw in this class comes from it.
     */
    static Random random = new Random();

    /**
     * Replaces what played before with the sound resource /name.mid; nothing plays while music is
     * off, and a phone without a sound device plays nothing.
     */
    public static void playMusic(String name, int loops) {
        // Closing first means a skipped or failed start still leaves player null rather than the
        // old tune.
        stopMusic();
        if (!musicEnabled) {
            return;
        }
        try {
            player = Manager.createPlayer(GameUtil.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {}
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {}
            // Cleared even when close throws, so the next playMusic starts fresh.
            player = null;
        }
    }

    /**
     * A value from min up to but not including max; min when max is not above min.
     */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        // For randomRange(-2, 3) this is -2 + nextInt(5), so the result runs from -2 to 2.
        return min + nextInt(max - min);
    }

    /**
     * A value from 0 up to but not including n.
     */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /**
     * A value from -n to n, both included.
     */
    public static int randomUpTo(int n) {
        // n = 2 gives randomRange(-2, 3), five values from -2 to 2. A negative n such as -2 gives
        // randomRange(2, -1), which returns 2 through the max <= min case.
        return randomRange(-n, n + 1);
    }

    /**
     * The largest integer whose square is not above n; 0 for n below 1.
     */
    public static int sqrt(int n) {
        if (n < 1) {
            return 0;
        }
        // 46341 squared is past the int range, so no root is larger.
        int root = Math.min(n, 46341);
        // Newton's step in integer division: from a start at or above the root it falls each pass
        // until it would stop falling, which is the floor root. For n = 10 the steps go 10, then
        // (10 + 1) / 2 = 5, then (5 + 2) / 2 = 3, then (3 + 3) / 2 = 3, which is not below 3, so 3
        // is returned.
        int next = (root + n / root) / 2;
        while (next < root) {
            root = next;
            next = (root + n / root) / 2;
        }
        return root;
    }

    /**
     * Clips the line box {x1, y1, x2, y2} to the square of target {radius, centre x, centre y} and
     * returns the part inside, or four zeros where they do not meet.
     */
    public static int[] boxOverlap(int[] box, int[] target) {
        // Stays all zeros unless the line meets the square.
        int[] part = new int[4];
        int dx = box[2] - box[0];
        int dy = box[3] - box[1];
        // Liang–Barsky clipping. For each side of the square, from centre minus radius to centre
        // plus radius, p is how fast the line moves across that side and q is the distance from
        // the box's start point to it.
        int[] p = { -dx, dx, -dy, dy };
        int[] q = { box[0] - (target[1] - target[0]), target[1] + target[0] - box[0],
                box[1] - (target[2] - target[0]), target[2] + target[0] - box[1] };
        // The line runs from t = 0 to 1; it enters the square at enterN / enterD and leaves at
        // leaveN / leaveD.
        int enterN = 0;
        int enterD = 1;
        int leaveN = 1;
        int leaveD = 1;
        for (int i = 0; i < 4; i++) {
            // A line parallel to a side lies wholly outside the square when its start is outside
            // that side.
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return part;
                }
            } else if (p[i] < 0) {
                // Compares the fractions -q / -p and enterN / enterD by cross-multiplying, which
                // needs both denominators positive and no division; the latest entry wins.
                if (-q[i] * enterD > enterN * -p[i]) {
                    enterN = -q[i];
                    enterD = -p[i];
                }
            } else if (q[i] * leaveD < leaveN * p[i]) {
                leaveN = q[i];
                leaveD = p[i];
            }
        }
        // Entering after leaving means the line misses the square.
        if (enterN * leaveD > leaveN * enterD) {
            return part;
        }
        // Box {0, 0, 20, 0} against target {5, 10, 0} enters at 5/20 and leaves at 15/20, giving
        // {5, 0, 15, 0}.
        part[0] = box[0] + dx * enterN / enterD;
        part[1] = box[1] + dy * enterN / enterD;
        part[2] = box[0] + dx * leaveN / leaveD;
        part[3] = box[1] + dy * leaveN / leaveD;
        return part;
    }

    /**
     * Lays rgb over the visible pixels, keeping keep / 255 of their own colour, and lowers their
     * alpha by fade; transparent pixels stay transparent.
     */
    public static Image tintImage(Image image, int rgb, int fade, int keep) {
        int[] pixels = pixels(image);
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
            int alpha = pixels[i] >>> 24;
            if (alpha == 0) {
                continue;
            }
            alpha = Math.max(alpha - fade, 0);
            int color = 0;
            // Blue, green and red are mixed in turn at shifts 0, 8 and 16: keep 255 leaves the
            // pixel's own colour, and keep 0 gives rgb.
            for (int shift = 0; shift < 24; shift += 8) {
                int own = (pixels[i] >> shift) & 0xFF;
                int laid = (rgb >> shift) & 0xFF;
                // An own value of 200 over a laid 0 with keep 128 gives 200 * 128 / 255 = 100.
                color |= ((own * keep + laid * (255 - keep)) / 255) << shift;
            }
            pixels[i] = (alpha << 24) | color;
        }
        // Built as a new image from the copied pixels with alpha kept, so the source image is left
        // unchanged.
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Lays the colour of argb over the visible pixels at the alpha of argb.
     */
    public static Image tint(Image image, int argb) {
        // An alpha of 0x80 gives keep 127, so the result is about half the colour of argb, while
        // an alpha of 0 gives keep 255 and leaves the colours as they were.
        return tintImage(image, argb & 0xFFFFFF, 0, 255 - (argb >>> 24));
    }

    public static Image copyImage(Image image) {
        return Image.createRGBImage(pixels(image), image.getWidth(), image.getHeight(), true);
    }

    private static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so row r starts at index r * width.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text from (x, y) in lines broken at spaces to fit width, each over a shadow in the
     * opposite colour shifted by (shadowX, shadowY); lines above top are left out.
     */
    public static void drawWrapped(Graphics g, String text, int x, int width, int y, int top,
                                   int shadowX, int shadowY) {
        Font font = g.getFont();
        int color = g.getColor();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            // end moves from space to space while the text from start to the next space still
            // fits, so it stops at the last space that keeps the line within width.
            int next = text.indexOf(' ', end + 1);
            while (next != -1 && font.substringWidth(text, start, next - start) <= width) {
                end = next;
                next = text.indexOf(' ', end + 1);
            }
            // When no space is left and the rest fits, the line takes the rest of the text.
            if (next == -1 && font.substringWidth(text, start, text.length() - start) <= width) {
                end = text.length();
            } else if (end == start) {
                end = next == -1 ? text.length() : next;
            }
            if (y >= top) {
                String line = text.substring(start, end);
                // XOR with white gives the opposite colour for the shadow, and the caller's colour
                // is set back afterwards.
                g.setColor(color ^ 0xFFFFFF);
                g.drawString(line, x + shadowX, y + shadowY, Graphics.TOP | Graphics.LEFT);
                g.setColor(color);
                g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Lines above top still take their height, so the lines after them stay in place.
            y += font.getHeight();
            // Skips the space the line broke at; at the end of the text this passes the length and
            // ends the loop.
            start = end + 1;
        }
    }

    /**
     * Builds a rows by cols overlay of tileWidth by tileHeight cells: 1 where a rectangle {x, y,
     * w, h} of collision covers the cell, 0 elsewhere.
     */
    public static int[][] expandTiles(int[][] collision, int rows, int cols, int tileWidth, int tileHeight) {
        int[][] tiles = new int[rows][cols];
        for (int i = 0; i < collision.length; i++) {
            int[] rect = collision[i];
            // The last covered cell comes from the rectangle's last pixel, so a rectangle 16 wide
            // at x 0 with tileWidth 8 covers columns 0 and 1 but not 2. Cells past the overlay are
            // clipped.
            int lastRow = Math.min((rect[1] + rect[3] - 1) / tileHeight, rows - 1);
            int lastCol = Math.min((rect[0] + rect[2] - 1) / tileWidth, cols - 1);
            // Rectangles starting left of or above the overlay are clipped to 0 here.
            for (int row = Math.max(rect[1] / tileHeight, 0); row <= lastRow; row++) {
                for (int col = Math.max(rect[0] / tileWidth, 0); col <= lastCol; col++) {
                    tiles[row][col] = 1;
                }
            }
        }
        return tiles;
    }

    /**
     * The whole text of a resource.
     */
    public static String readResource(String path) {
        try {
            InputStream in = GameUtil.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            // Read byte by byte into a growing buffer, since the resource's length is not known
            // ahead.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            // Decoded with the platform's default character encoding.
            return new String(out.toByteArray());
        } catch (Exception e) {
            // Any failure, including a missing resource, gives null.
            return null;
        }
    }
}
