/*
 * Base for anything drawn on screen: it holds a position, a size that may not be negative and a
 * visible flag. Subclasses supply paint, and onTick is an empty hook they may override.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable {
    int posX;
    int posY;
    int width;
    int height;
    boolean visible = true;

    abstract public void paint(Graphics g);

    /**
     * Goes through the setters, so a negative size throws IllegalArgumentException while the
     * object is being built.
     */
    Drawable(int nWidth, int nHeight) {
        setWidth(nWidth);
        setHeight(nHeight);
    }
    
    void setWidth(int nWidth) {
        if (nWidth < 0) {
            throw new IllegalArgumentException();
        }
        width = nWidth;
    }

    void setHeight(int nHeight) {
        if (nHeight < 0) {
            throw new IllegalArgumentException();
        }
        height = nHeight;
    }

    int getPosX() {
        return posX;
    }

    int getPosY() {
        return posY;
    }
        
    public void setPosition(int nX, int nY) {
        posX = nX;
        posY = nY;
    }
    public void move(int dX, int dY) {
        posX += dX;
        posY += dY;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    
    void onTick(int elapsedTime) {
    }
}
