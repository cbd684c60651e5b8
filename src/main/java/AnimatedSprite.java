import javax.microedition.lcdui.Image;

public class AnimatedSprite extends ImageSprite {
    int zOffset;
    int healing;

    /**
     * Only the first image is used; item type 20, 21 and 22 heal 2, 4 and 1, any other type
     * leaves 0.
     */
    public AnimatedSprite(Image[] images, int type) {
        super(images[0]);
        if (type == 20) {
            healing = 2;
        } else if (type == 21) {
            healing = 4;
        } else if (type == 22) {
            healing = 1;
        }
    }
}
