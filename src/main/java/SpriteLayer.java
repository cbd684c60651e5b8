/*
 * Keeps an ordered list of Drawables and paints them from last to first, so index 0 is drawn on
 * top. addSprite first removes any existing entry, so a sprite appears at most once and re-adding
 * it moves it to the end. The array grows by 4 when full. paintWithOffset translates so that the
 * view window's corner lands at the given screen point, clips to the window, paints, and then
 * undoes the translation.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteLayer {
    Drawable[] sprites;
    int count;
    int offsetX;
    int offsetY;
    int clipWidth;
    int clipHeight;

    public SpriteLayer() {
        sprites = new Drawable[4];
        // The default window is unbounded, so nothing is clipped until setClip narrows it.
        setClip(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void addSprite(Drawable sprite) {
        removeSpriteAll(sprite);
        insertSprite(sprite, count);
    }

    public Drawable getSprite(int index) {
        if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
        return sprites[index];
    }

    public int getCount() {
        return count;
    }

    public void removeSprite(Drawable sprite) {
        removeSpriteAll(sprite);
    }

    /**
     * Example: with offsetX 100 and x 0, the origin shifts left 100, so a sprite at posX 150 lands
     * at screen x 50.
     */
    public void paintWithOffset(Graphics g, int x, int y) {
        g.translate(x - offsetX, y - offsetY);
        g.clipRect(offsetX, offsetY, clipWidth, clipHeight);
        int i = count;
        while (--i >= 0) {
            Drawable d = sprites[i];
            if (d.visible) {
                d.paint(g);
            }
        }
        g.translate(-x + offsetX, -y + offsetY);
    }

    public void setClip(int x, int y, int w, int h) {
        if (w < 0 || h < 0) throw new IllegalArgumentException();
        offsetX = x;
        offsetY = y;
        clipWidth = w;
        clipHeight = h;
    }

    private void insertSprite(Drawable sprite, int index) {
        if (count == sprites.length) {
            // Growing copies the entries around the gap at index in two steps.
            Drawable[] newArr = new Drawable[count + 4];
            System.arraycopy(sprites, 0, newArr, 0, count);
            System.arraycopy(sprites, index, newArr, index + 1, count - index);
            sprites = newArr;
        } else {
            System.arraycopy(sprites, index, sprites, index + 1, count - index);
        }
        sprites[index] = sprite;
        count++;
    }

    private void removeSpriteAll(Drawable sprite) {
        if (sprite == null) throw new NullPointerException();
        int i = count;
        while (--i >= 0) {
            if (sprites[i] == sprite) removeAt(i);
        }
    }

    private void removeAt(int index) {
        System.arraycopy(sprites, index + 1, sprites, index, count - index - 1);
        sprites[--count] = null;
    }
}
