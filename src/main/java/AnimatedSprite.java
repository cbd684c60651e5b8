import javax.microedition.lcdui.Image;

public class AnimatedSprite extends ImageSprite {
    int zOffset;
    int animSpeed;

    /**
     * Only the first image is used; type 0x14, 21 and 22 give speeds 2, 4 and 1, any other type
     * leaves 0.
     */
    public AnimatedSprite(Image[] images, int type) {
        super(images[0]);
        if (type == 0x14) {
            animSpeed = 2;
        } else if (type == 21) {
            animSpeed = 4;
        } else if (type == 22) {
            animSpeed = 1;
        }
    }
}
