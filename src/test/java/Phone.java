/*
 * Shared test helpers that start MicroEmulator's headless device once, draw solid-colour images
 * and read back one pixel's colour.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Sets up MicroEmulator's headless device, which Image and Font need, once per test run.
 */
class Phone {
    private static boolean ready;

    /**
     * Synchronized with the flag, so repeated or concurrent calls start the device only once.
     */
    static synchronized void setUp() {
        if (!ready) {
            Headless.main(new String[] {"--rms", "memory"});
            ready = true;
        }
    }

    /** A plain image of one colour. */
    static Image image(int width, int height, int rgb) {
        setUp();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so tests compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }
}
