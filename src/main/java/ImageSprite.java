/*
 * Draws one frame of a sprite-sheet image and tests hit-box overlap against other sprites, tile
 * maps and plain images. initFrames cuts the sheet into equal frames in row-major order,
 * frameOrder maps a sequence position to a sheet frame, and paint clips to the chosen frame. Every
 * collision test shifts the relative hit box by posX and posY and passes it to rectsOverlap, whose
 * strict comparisons mean that boxes which only share an edge do not collide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Drawable {
    Image image;
    int currentFrame;
    int frameCount;
    int[] frameX;
    int[] frameY;
    int[] frameOrder;
    boolean hasFrameOrder;
    int hitX;
    int hitY;
    int hitWidth;
    int hitHeight;
    int frameWidth;
    int frameHeight;

    /**
     * The whole image is one frame, and the hit box covers all of it.
     */
    public ImageSprite(Image img) {
        super(img.getWidth(), img.getHeight());
        initFrames(img, img.getWidth(), img.getHeight(), false);
        resetHitBox();
    }

    public final void paint(Graphics g) {
        if (g == null) throw new NullPointerException();
        if (visible) {
            // The whole sheet is drawn shifted so the chosen frame's top-left lands at (posX,
            // posY), clipped to that frame; frameOrder maps the sequence index to a sheet frame.
            int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
            g.clipRect(posX, posY, frameWidth, frameHeight);
            g.drawImage(image, posX - frameX[frameOrder[currentFrame]], posY - frameY[frameOrder[currentFrame]], 0x14);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * The sheet must divide exactly: a 64 by 32 image with 16 by 16 frames gives 8 frames, while a
     * frame width of 20 throws. A smaller frame count resets to frame 0 and drops any custom
     * order; a new frame size also resets the Drawable size and the hit box.
     */
    public void splitFrames(Image img, int frameW, int frameH) {
        if (frameW < 1 || frameH < 1 || img.getWidth() % frameW != 0 || img.getHeight() % frameH != 0) {
            throw new IllegalArgumentException();
        }
        int totalFrames = (img.getWidth() / frameW) * (img.getHeight() / frameH);
        boolean keepCurrent = true;
        if (totalFrames < frameCount) {
            keepCurrent = false;
            hasFrameOrder = false;
        }
        if (frameW != super.width || frameH != super.height) {
            setWidth(frameW);
            setHeight(frameH);
            initFrames(img, frameW, frameH, keepCurrent);
            resetHitBox();
        } else {
            initFrames(img, frameW, frameH, keepCurrent);
        }
    }

    /**
     * x and y are relative to posX and posY; negative sizes throw.
     */
    public void setHitBox(int x, int y, int w, int h) {
        if (w < 0 || h < 0) throw new IllegalArgumentException();
        hitX = x;
        hitY = y;
        hitWidth = w;
        hitHeight = h;
    }

    public final boolean collidesWith(ImageSprite other) {
        if (!other.visible || !visible) return false;
        int ax1 = other.posX + other.hitX;
        int ay1 = other.posY + other.hitY;
        int ax2 = ax1 + other.hitWidth;
        int ay2 = ay1 + other.hitHeight;
        int bx1 = posX + hitX;
        int by1 = posY + hitY;
        int bx2 = bx1 + hitWidth;
        int by2 = by1 + hitHeight;
        return rectsOverlap(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
    }

    /**
     * After a bounds check, the hit box is turned into clamped column and row ranges, and any
     * non-zero tile in them counts as a hit. With the map at 0, tiles 16 wide and a box from x 20
     * to 40, columns 1 to 2 are tested; because of the minus 1, a box ending exactly at x 32 stops
     * at column 1.
     */
    public final boolean collidesWithTileMap(TileMap map) {
        if (!map.visible || !visible) return false;
        int mx = map.posX + 0;
        int my = map.posY + 0;
        int mw = mx + map.getWidth();
        int mh = my + map.getHeight();
        int tw = map.getTileWidth();
        int th = map.getTileHeight();
        int hx1 = posX + hitX;
        int hy1 = posY + hitY;
        int hx2 = hx1 + hitWidth;
        int hy2 = hy1 + hitHeight;
        int cols = map.getColumnCount();
        int rows = map.getRowCount();
        if (!rectsOverlap(mx, my, mw, mh, hx1, hy1, hx2, hy2)) return false;
        int c0 = hx1 > mx ? (hx1 - mx) / tw : 0;
        int r0 = hy1 > my ? (hy1 - my) / th : 0;
        int c1 = hx2 >= mw ? cols - 1 : (hx2 - 1 - mx) / tw;
        int r1 = hy2 >= mh ? rows - 1 : (hy2 - 1 - my) / th;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                if (map.getTile(c, r) != 0) return true;
            }
        }
        return false;
    }

    /**
     * Uses only the image's bounds placed at (ax, ay), not its pixels.
     */
    public final boolean collidesWithImageAt(Image other, int ax, int ay) {
        if (!visible) return false;
        int bx1 = ax;
        int by1 = ay;
        int bx2 = ax + other.getWidth();
        int by2 = ay + other.getHeight();
        int hx1 = posX + hitX;
        int hy1 = posY + hitY;
        int hx2 = hx1 + hitWidth;
        int hy2 = hy1 + hitHeight;
        return rectsOverlap(bx1, by1, bx2, by2, hx1, hy1, hx2, hy2);
    }

    /**
     * Rebuilds the frame origins in row-major order; frameOrder is reset to the identity order
     * only when no custom order is set.
     */
    private void initFrames(Image img, int frameW, int frameH, boolean keepCurrent) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int cols = imgW / frameW;
        int rows = imgH / frameH;
        image = img;
        frameWidth = frameW;
        frameHeight = frameH;
        frameCount = cols * rows;
        frameX = new int[frameCount];
        frameY = new int[frameCount];
        if (!keepCurrent) {
            currentFrame = 0;
        }
        if (!hasFrameOrder) {
            frameOrder = new int[frameCount];
        }
        int idx = 0;
        for (int y = 0; y < imgH; y += frameH) {
            for (int x = 0; x < imgW; x += frameW) {
                frameX[idx] = x;
                frameY[idx] = y;
                if (!hasFrameOrder) {
                    frameOrder[idx] = idx;
                }
                idx++;
            }
        }
    }

    private void resetHitBox() {
        hitX = 0;
        hitY = 0;
        hitWidth = super.width;
        hitHeight = super.height;
    }

    /**
     * (ax, ay)-(bx, by) and (cx, cy)-(dx, dy) are opposite corners, with the right and bottom
     * edges exclusive.
     */
    private boolean rectsOverlap(int ax, int ay, int bx, int by,
                                  int cx, int cy, int dx, int dy) {
        return cx < bx && cy < by && dx > ax && dy > ay;
    }
}
