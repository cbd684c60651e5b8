/*
 * Moves the player in fixed steps by direction code and reports its attack and target boxes.
 * setStep sets the step sizes, setDirection moves one step and records the direction, and advance
 * later moves back the opposite way, with straight moves going farther by a factor. Codes 13 and
 * -13 move up and down, 14 and -14 move left and right, and 15, 16, -16 and -15 move diagonally.
 */
import javax.microedition.lcdui.Image;

public class PlayerSprite extends ImageSprite {
    Image[] frames;
    int radius;
    int offsetX;
    int offsetY;
    int animState;
    int animTick;
    int animIndex;
    /**
     * Each corner table holds four values for each of four headings.
     */
    int[] cornersA = new int[16];
    int[] cornersB = new int[16];
    int[] cornersC = new int[16];
    int health;
    int stepX;
    int stepY;
    int moveDirection;
    int lastDirection;

    PlayerSprite(Image[] images) {
        super(images[0]);
        frames = images;
        // animState starts at 0x14, which is not one of the states fillHitBox handles.
        animState = 0x14;
        animTick = 0;
        animIndex = 0;
    }

    /**
     * Stores the given array itself; values of which other than 1 to 3 are ignored.
     */
    public void setCorners(int which, int[] data) {
        if (which == 1) {
            cornersA = data;
        } else if (which == 2) {
            cornersB = data;
        } else if (which == 3) {
            cornersC = data;
        }
    }

    public void setTarget(int targetRadius, int lx, int ly) {
        radius = targetRadius;
        offsetX = lx;
        offsetY = ly;
    }

    /**
     * Returns the target square for GameUtil.boxOverlap: its radius and its centre, the position
     * plus the offset.
     */
    public int[] getTarget() {
        return new int[] { radius, posX + offsetX, posY + offsetY };
    }

    public void setStep(int sx, int sy) {
        stepX = sx;
        stepY = sy;
    }

    public void setDirection(int dir) {
        moveDirection = dir;
        if (dir == 13) {
            move(0, -stepY);
        } else if (dir == -13) {
            move(0, stepY);
        } else if (dir == 14) {
            move(-stepX, 0);
        } else if (dir == -14) {
            move(stepX, 0);
        } else if (dir == 15) {
            move(stepX, -stepY);
        } else if (dir == 16) {
            move(stepX, stepY);
        } else if (dir == -16) {
            move(-stepX, -stepY);
        } else if (dir == -15) {
            move(-stepX, stepY);
        }
    }

    /**
     * Example: after setDirection(13) with stepY 4, advance(2) moves down 6, undoing the step plus
     * 2; diagonal moves go back by exactly one step.
     */
    public void advance(int factor) {
        if (moveDirection == 13) {
            move(0, stepY + factor);
        } else if (moveDirection == -13) {
            move(0, -stepY - factor);
        } else if (moveDirection == 14) {
            move(stepX + factor, 0);
        } else if (moveDirection == -14) {
            move(-stepX - factor, 0);
        } else if (moveDirection == 15) {
            move(-stepX, stepY);
        } else if (moveDirection == 16) {
            move(-stepX, -stepY);
        } else if (moveDirection == -16) {
            move(stepX, stepY);
        } else if (moveDirection == -15) {
            move(stepX, -stepY);
        }
    }

    /**
     * Writes x1, y1, x2, y2 offset by the position. lastDirection picks the slot (13 at 0, -13 at
     * 4, 14 at 8, -14 at 12, anything else 0), and animState 24, 31 or 32 picks cornersA, cornersB
     * or cornersC; any other state leaves out unchanged.
     */
    public void fillHitBox(int[] out) {
        int offset = 0;
        if (lastDirection == 13) {
            offset = 0;
        } else if (lastDirection == -13) {
            offset = 4;
        } else if (lastDirection == 14) {
            offset = 8;
        } else if (lastDirection == -14) {
            offset = 12;
        }
        if (animState == 31) {
            out[0] = posX + cornersB[offset];
            out[1] = posY + cornersB[offset + 1];
            out[2] = posX + cornersB[offset + 2];
            out[3] = posY + cornersB[offset + 3];
        } else if (animState == 32) {
            out[0] = posX + cornersC[offset];
            out[1] = posY + cornersC[offset + 1];
            out[2] = posX + cornersC[offset + 2];
            out[3] = posY + cornersC[offset + 3];
        } else if (animState == 24) {
            out[0] = posX + cornersA[offset];
            out[1] = posY + cornersA[offset + 1];
            out[2] = posX + cornersA[offset + 2];
            out[3] = posY + cornersA[offset + 3];
        }
    }
}
