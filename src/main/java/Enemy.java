/*
 * Drives a computer-controlled sprite. Each think call counts toward a decision; after
 * decisionDelay + 1 calls, chooseMove locates the given sprite and setState picks one of three
 * kinds of state: resting (20), moving (22) or an attack (24, 31, 32) when in range. While in 22
 * the enemy moves, with checks against tiles and other enemies. updateAnimation turns animState,
 * lastDirection and kind into an index into frames and hands that frame to splitFrames. takeDamage
 * enters the hit state -24 or, at zero health, state 21. Every stat and frame layout depends on
 * kind, whose values are fixed in the constructor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy whose stats, frame layout and attacks depend on kind; takeDamage subtracts from its
 * health.
 */
public class Enemy extends PlayerSprite {

    /**
     * Selects the stats in the constructor, and the frame layout, attack choice and step size
     * everywhere else.
     */
    int kind;
    /**
     * Center of the sprite last passed to chooseMove; think compares it with posX and posY to
     * choose kind 13's attack.
     */
    int centerX;
    int centerY;
    /**
     * chooseMove returns -2 when the center distance is above sightRange and -1 when it is at or
     * below attackRange.
     */
    int sightRange;
    int attackRange;
    /**
     * Counts think calls made in states 20 and 22, and is reset to 0 after each decision.
     */
    int decisionTimer;
    /**
     * Holds the copy of the frame shown at the moment of death, made by takeDamage for kinds below
     * 10.
     */
    Image currentImage;
    int decisionDelay;
    /**
     * Starts in state 20 with lastDirection -13, which updateAnimation maps to base 0, and with a
     * zero step. Kinds 12, 13 and 14 get 50 health and half the think delay. Any kind not listed
     * falls to the last branch with 4 health.
     */
    public Enemy(Image[] images, int enemyKind, int screenWidth, int screenHeight,
                 int thinkDelay) {
        super(images);
        kind = enemyKind;
        moveDirection = -13;
        lastDirection = -13;
        stepX = 0;
        stepY = 0;
        animState = 20;
        decisionTimer = 0;
        if (kind == -6) {
            health = 5;
            decisionDelay = thinkDelay;
            sightRange = 120;
            attackRange = 30;
            // width and height here are whatever super(images) left in the Drawable fields, so
            // these offsets follow the sprite's size.
            setHitBox(10, (height * 3) / 4, 18, 10);
            setTarget(12, width / 2, height / 2);
            setCorners(1,
                    new int[] { 18, 0, 18, 20, 0, 10, 30, 45, 10, 10, 0, 40, 10, 5, 40, 35 });
        } else if (kind == -3) {
            health = 3;
            decisionDelay = thinkDelay;
            sightRange = 120;
            attackRange = 30;
            setHitBox(10, 9, 20, 9);
            setTarget(8, width / 2, height / 2);
            setCorners(1,
                    new int[] { 18, 0, 18, 20, 0, 10, 30, 45, 10, 10, 0, 40, 10, 5, 40, 35 });
        } else if (kind == 12) {
            health = 50;
            // With thinkDelay 10 this is 5, so kind 12 decides on every sixth think call instead
            // of every eleventh.
            decisionDelay = thinkDelay / 2;
            sightRange = 150;
            attackRange = 55;
            setHitBox(30, 30, 40, 40);
            setTarget(24, width / 2, height / 2);
            setCorners(1,
                    new int[] { 65, 0, 30, 35, 15, 30, 60, 100, 35, 8, 0, 65, 50, 22, 100, 72 });
        }  else if (kind == 13) {
            health = 50;
            decisionDelay = thinkDelay / 2;
            sightRange = 120;
            attackRange = 30;
            setHitBox(5, 15, 40, 10);
            setTarget(20, 22, 22);
            setCorners(1,
                    new int[] { 10, 5, -5, 35, 10, 5, -5, 35, 10, 5, -5, 35, 10, 5, -5, 35 });
            setCorners(2,
                    new int[] { 25, 25, 50, 50, 25, 25, 50, 50, 25, 25, 50, 50, 25, 25, 50, 50 });
            setCorners(3,
                    new int[] { 40, 0, 90, 50, 40, 0, 90, 50, 40, 0, 90, 50, 40, 0, 90, 50});
        } else if (kind == 14) {
            health = 50;
            decisionDelay = thinkDelay / 2;
            sightRange = 120;
            attackRange = 60;
            setHitBox(20, 30, 23, 10);
            setTarget(20, width / 2, height / 2);
            setCorners(1,
                    new int[] { 50, 0, 20, 30, 25, 20, 55, 50, 20, 0, 0, 30, 45, 45, 60, 0 });
            setCorners(2,
                    new int[] { 45, -10, 40, 20, 40, 30, 35, 55, 5, 10, 25, 35, 69, 10, 50, 40 });
        } else {
            // Kind 1 sees as far as kinds -6 and -3; every other unlisted kind sees only 80.
            if (kind ==1){
                sightRange = 120;
            } else {
                sightRange = 80;
            }
            health = 4;
            decisionDelay = thinkDelay;
            attackRange = 30;
            setHitBox(10, height / 2, 13, 18);
            setTarget(12, width / 2, height / 2);
            setCorners(1,
                    new int[] { 16, -10, 16, 10, 0, 10, 25, 40, 10, 10, -5, 30, 10, 0, 40, 30 });
        }
    }

    /**
     * Called at the end of every think. Each call moves animIndex one step through the current
     * state, turns it into animTick and passes frames[animTick] to splitFrames. Reaching maxIndex
     * resets animIndex. The one-shot states (24, 31, 32, -24) also return to state 20 at that
     * point.
     */
    public void updateAnimation() {
        int animPos = 0;
        // Maps the facing to a base of 0, 9, 18 or 27. animPos / 9 is then a row number from 0 to
        // 3, which each kind scales by its own row length of 5, 8 or 10.
        if (lastDirection == 13) {
            animPos = 27;
        } else if (lastDirection == 14) {
            animPos = 9;
        } else if (lastDirection == -14) {
            animPos = 18;
        } else if (lastDirection == -13) {
            animPos = 0;
        }
        int maxIndex = 0;
        // Resting loop of four steps. Example for kind -3 with lastDirection 14: animPos is 9 and
        // row is 5, so steps 1 to 4 show frames 5, 6, 7, 6, and then animIndex wraps to 0.
        if (animState == 20) {
            animIndex++;
            if (kind == -3) {
                maxIndex = 4;
                int row = (animPos / 9) * 5;
                if (animIndex == 1) {
                    animTick = row;
                } else if ((animIndex == 2) || (animIndex == 4)) {
                    animTick = row + 1;
                } else if (animIndex == 3) {
                    animTick = row + 2;
                }
            } else if ((kind == 12) || (kind == 13)) {
                maxIndex = 4;
                if (kind == 12) {
                    animPos = (animPos / 9) * 10;
                } else if (kind == 13) {
                    animPos = 0;
                }
                if ((animIndex == 1) || (animIndex == 2)) {
                    animTick = animPos;
                } else {
                    animTick = animPos + 1;
                }
            } else if (kind == 14){
                // Kind 14 shows a single frame per row while resting.
                maxIndex = 4;
                animTick = (animPos / 9) * 10;
            } else {
                maxIndex = 4;
                if (kind == -6) {
                    animPos = (animPos / 9) * 8;
                }
                if ((animIndex == 1) || (animIndex == 2)) {
                    animTick = animPos;
                } else {
                    animTick = animPos + 1;
                }
            }

            // animTick indexes frames, so each kind's image array must hold every index these
            // formulas can reach.
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex >= maxIndex) {
                animIndex = 0;
            }
        } else if (animState == 22) {
            animIndex++;
            animPos += 2;
            if ((kind == -3) || (kind == -6)) {
                maxIndex = 4;
                if (kind == -3) {
                    animPos = (animPos / 9) * 5;
                } else if (kind == -6) {
                    animPos = (animPos / 9) * 8 + 2;
                }
                if (animIndex == 1) {
                    animTick = animPos;
                } else if ((animIndex == 2) || (animIndex == 4)) {
                    animTick = animPos + 1;
                } else if (animIndex == 3) {
                    animTick = animPos + 2;
                }
            } else if ((kind == 12) || (kind == 13)) {
                // Four frames, each held for two steps, over eight steps.
                maxIndex = 8;
                if (kind == 12) {
                    animPos = (animPos / 9) * 10 + 2;
                } else if (kind == 13) {
                    animPos = 2;
                }
                if (animIndex < 3 ) {
                    animTick = animPos;
                } else if (animIndex < 5) {
                    animTick = animPos + 1;
                } else if (animIndex < 7) {
                    animTick = animPos + 2;
                } else if (animIndex < 9) {
                    animTick = animPos + 3;
                }
            } else if (kind == 14){
                maxIndex = 4;
                animTick = (animPos / 9) * 10 +1;
            } else{
                maxIndex = 8;
                if (animIndex < 3) {
                    animTick = animPos;
                } else if (animIndex < 5) {
                    animTick = animPos + 1;
                } else if (animIndex < 7) {
                    animTick = animPos + 2;
                } else if (animIndex < 9) {
                    animTick = animPos + 3;
                }
            }
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex == maxIndex) {
                animIndex = 0;
            }
        } else if (animState == 24) {
            animIndex++;
            animPos += 6;
            if (kind == -3) {
                // Kind -3 holds a single frame, row * 5 + 3, for three steps; facing base 0 gives
                // (6 / 9) * 5 + 3 = 3.
                maxIndex = 3;
                animPos = (animPos / 9) * 5 + 3;
                if (animIndex < 3) {
                    animTick = animPos;
                }
            } else if ((kind == 12) || (kind == 13) || (kind == 14)) {
                maxIndex = 6;
                if (kind == 12) {
                    animPos = (animPos / 9) * 10 + 6;
                } else if (kind == 13) {
                    animPos = 6;
                } else if (kind == 14) {
                    animPos = (animPos / 9) * 10 + 2;
                }
                if (animIndex < 3) {
                    animTick = animPos;
                } else if (animIndex == 3) {
                    animTick = animPos + 1;
                }
            } else {
                // Example for an unlisted kind facing -13: animPos is 0 + 6 = 6. Steps 1 and 2
                // show frame 6, and steps 3 to 6 show frame 7, after which the state returns to
                // 20.
                maxIndex = 6;
                if (kind == -6) {
                    animPos = (animPos / 9) * 8 + 5;
                }
                if (animIndex < 3) {
                    animTick = animPos;
                } else if (animIndex == 3) {
                    animTick = animPos + 1;
                }
            }
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex == maxIndex) {
                animIndex = 0;
                animState = 20;
            }
        } else if (animState == 31){
            animIndex++;
            animPos += 6;
            if ((kind == 13) || (kind == 14)) {
                maxIndex = 6;
                if (kind == 13) {
                    animPos = 9;
                } else if (kind == 14) {
                    animPos = (animPos / 9) * 10 + 4;
                }
                if (animIndex < 3) {
                    animTick = animPos;
                } else if (animIndex == 3) {
                    animTick = animPos + 1;
                }
            }
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex == maxIndex) {
                animIndex = 0;
                animState = 20;
            }
        }  else if (animState == 32){
            animIndex++;
            if (kind == 13) {
                maxIndex = 6;
                if (animIndex < 3) {
                    animTick = 10;
                } else if (animIndex == 3) {
                    animTick = 11;
                }
            }
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex == maxIndex) {
                animIndex = 0;
                animState = 20;
            }
        } else if (animState == -24) {
            animIndex++;
            animPos += 8;
            if ((kind == -3) || (kind == -6)) {
                maxIndex = 3;
                if (kind == -3) {
                    animPos = (animPos / 9) * 5 + 4;
                } else if (kind == -6) {
                    animPos = (animPos / 9) * 8 + 7;
                }
                if (animIndex < 3) {
                    animTick = animPos;
                }
            }
            if ((kind == 12) || (kind == 13) || (kind == 14)) {
                maxIndex = 3;
                if (kind == 12) {
                    animPos = (animPos / 9) * 10 + 8;
                } else if (kind == 13) {
                    animPos = 8;
                } else if (kind == 14) {
                    animPos = (animPos / 9) * 10 + 6;
                }
                if (animIndex == 1) {
                    animTick = animPos;
                }
            }else {
                maxIndex = 4;
                if (animIndex == 1) {
                    animTick = animPos;
                }
            }
            splitFrames(frames[animTick], getWidth(), getHeight());
            if (animIndex == maxIndex) {
                animIndex = 0;
                animState = 20;
            }
        } else if (animState == 21) {
            if ((kind == 12) || (kind == 13) || (kind == 14)) {
                animIndex++;
                if ((kind == 12) || (kind == 13)) {
                    if (kind == 12) {
                        animPos = (animPos / 9) * 10 + 9;
                    } else if (kind == 13) {
                        animPos = 12;
                    }
                    animTick = animPos;
                } else if (kind == 14) {
                    animPos = (animPos / 9) * 10 + 7;
                    // Kind 14 keeps its previous frame for steps 1 and 2. Steps 3 and 4 show the
                    // base, step 5 shows base + 1, and step 6 onward shows base + 2.
                    if (animIndex >= 3) {
                        if (animIndex < 5) {
                            animTick = animPos;
                        } else if (animIndex < 6) {
                            animTick = animPos + 1;
                        } else {
                            animTick = animPos + 2;
                        }
                    }
                }
                splitFrames(frames[animTick], getWidth(), getHeight());
            }
        }
    }

    /**
     * Switches animState and restarts the step count, unless the request is blocked below.
     */
    public void setState(int enemyState) {
        if (animState == enemyState) {
            // Only the hit state restarts when it is entered again
            if (enemyState != -24) {
                return;
            }
            animIndex = 0;
        } else if (animState == -24 && enemyState != 21) {
            return;
        } else {
            animIndex = 0;
            animState = enemyState;
        }
    }

    // Returns -2 when the target is out of sight, -1 when it is within
    // attack range, otherwise the direction to walk towards it.
    public int chooseMove(int spriteX, int spriteY, int width, int height) {
        // Stays -1 when both centers coincide, because no branch below matches. That distance of 0
        // is within attackRange, which is at least 30, so -1 is returned anyway.
        int direction = -1;
        // The arguments describe the other sprite; its center is kept in centerX and centerY for
        // think.
        centerX = spriteX + width / 2;
        centerY = spriteY + height / 2;
        // this.width and this.height are this enemy's own size, because the parameters shadow
        // those fields.
        int playerCenterX = posX + this.width / 2;
        int playerCenterY = posY + this.height / 2;
        // Straight-line distance between the centers; for example, gaps of 30 and 40 pass 2500 to
        // GameUtil.sqrt.
        int distance = GameUtil.sqrt((playerCenterX - centerX) * (playerCenterX - centerX) + (playerCenterY - centerY) * (playerCenterY - centerY));
        if (distance > sightRange) {
            return -2;
        }
        // Each diagonal case calls setStep(3, 1) when the x gap is larger and setStep(1, 3)
        // otherwise. Example: the other center is 20 greater in x and 5 greater in y, so this
        // branch sets lastDirection -14 and step (3, 1), and 16 is returned if the distance is
        // beyond attackRange.
        if (centerX > playerCenterX && centerY > playerCenterY) {
            if (centerX - playerCenterX > centerY - playerCenterY) {
                lastDirection = -14;
                setStep(3, 1);
            } else {
                lastDirection = -13;
                setStep(1, 3);
            }
            direction = 16;
        } else if (centerX > playerCenterX && centerY < playerCenterY) {
            if (centerX - playerCenterX > playerCenterY - centerY) {
                lastDirection = -14;
                setStep(3, 1);
            } else {
                lastDirection = 13;
                setStep(1, 3);
            }
            direction = 15;
        } else if (centerX < playerCenterX && centerY < playerCenterY) {
            if (playerCenterX - centerX > playerCenterY - centerY) {
                lastDirection = 14;
                setStep(3, 1);
            } else {
                lastDirection = 13;
                setStep(1, 3);
            }
            direction = -16;
        } else if (centerX < playerCenterX && centerY > playerCenterY) {
            if (playerCenterX - centerX > centerY - playerCenterY) {
                lastDirection = 14;
                setStep(3, 1);
            } else {
                lastDirection = -13;
                setStep(1, 3);
            }
            direction = -15;
        } else if (centerX == playerCenterX && centerY < playerCenterY) {
            lastDirection = 13;
            setStep(0, 3);
            direction = 13;
        } else if (centerX == playerCenterX && centerY > playerCenterY) {
            lastDirection = -13;
            setStep(0, 3);
            direction = -13;
        } else if (centerX < playerCenterX && centerY == playerCenterY) {
            lastDirection = 14;
            setStep(3, 0);
            direction = 14;
        } else if (centerX > playerCenterX && centerY == playerCenterY) {
            lastDirection = -14;
            setStep(3, 0);
            direction = -14;
        }
        // Kinds -6 and 14 turn any step of 3 into 6 on either axis; a step of 1 stays 1.
        if ((kind == -6) || (kind == 14)) {
            if (stepX == 3){
                stepX = 6;
            }
            if (stepY == 3) {
                stepY = 6;
            }
        }
        if (distance > sightRange || distance <= attackRange) {
            if (distance <= attackRange) {
                return -1;
            }
            return -2;
        }
        return direction;
    }

    /**
     * Per-tick update. It makes decisions and moves only in states 20 and 22; in any other state
     * it just advances the animation. Every element of enemies is cast to Enemy, so the vector
     * must hold nothing else.
     */
    public void think(int x, int y, int width, int height,
                      TileMap layer, Vector enemies) {
        if (animState == 20 || animState == 22) {
            // Post-increment: a decision is made on the call where the timer already equals the
            // delay, which is the 11th call for a delay of 10.
            if (decisionTimer++ >= decisionDelay) {
                int direction = chooseMove(x, y, width, height);
                // In attack range the enemy takes lastDirection as its direction. It attacks only
                // when GameUtil.randomRange(0, decisionDelay) returns 0, and otherwise rests.
                if (direction == -1) {
                    moveDirection = lastDirection;
                    if (GameUtil.randomRange(0, decisionDelay) == 0) {
                        // Kind 13 picks 24 when the other center's x is at or below posX, else 32
                        // when its y is at or below posY, else 31. These tests compare against
                        // posX and posY, not against this enemy's center.
                        if(kind ==13){
                            if (centerX <= posX) {
                                setState(24);
                            } else if (centerY <= posY) {
                                setState(32);
                            } else {
                                setState(31);
                            }
                        } else if (kind == 14) {
                            if (GameUtil.randomRange(2,4) == 2) {
                                setState(24);
                            } else {
                                setState(31);
                            }
                        } else{
                            setState(24);
                        }
                    } else {
                        setState(20);
                    }
                } else if (direction == -2) {
                    setState(20);
                } else {
                    moveDirection = direction;
                    setState(22);
                }
                decisionTimer = 0;
            }
            // Moving. If the new direction hits a tile, advance(0) is called and a direction from
            // pickDirection is tried. advance(0) is called again if that direction also collides.
            if (animState == 22) {
                setDirection(moveDirection);
                if (collidesWithTileMap(layer)) {
                    advance(0);
                    setDirection(pickDirection(moveDirection));
                    if (collidesWithTileMap(layer)) {
                        advance(0);
                    }
                } else if (kind != -3) {
                    for (int index = 0; index < enemies.size(); index++) {
                        Enemy target = (Enemy) enemies.elementAt(index);
                        if (this != target && target.animState != 21 &&
                                collidesWith(target)) {
                            advance(0);
                            setDirection(pickDirection(moveDirection));
                            if (collidesWith(target)) {
                                advance(0);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Runs on every call, so the hit, attack and zero-health animations keep going between
        // decisions.
        updateAnimation();
    }

    /**
     * Returns a direction across the current one: ±14 becomes 13 or -13, and ±13 becomes -14 or
     * 14. Any other value, such as the diagonals 15, 16, -15 and -16 from chooseMove, becomes one
     * of the four. It also resets the step to an even (3, 3), or (6, 6) for kinds -6 and 14,
     * replacing the uneven step set by chooseMove.
     */
    public int pickDirection(int moveDirection) {
        int direction = -1;
        if ((kind == -6) || (kind == 14)) {
            setStep(6, 6);
        } else {
            setStep(3, 3);
        }
        int movementChoice = GameUtil.randomRange(1, 3);
        if (moveDirection == -14 || moveDirection == 14) {
            if (movementChoice == 1) {
                direction = 13;
            } else {
                direction = -13;
            }
        } else if (moveDirection == -13 || moveDirection == 13) {
            if (movementChoice == 1) {
                direction = -14;
            } else {
                direction = 14;
            }
        } else {
            // Results 1 to 4 each pick a direction; any other result leaves -1.
            int randomMovement = GameUtil.randomRange(1, 5);
            if (randomMovement == 1) {
                direction = -14;
            } else if (randomMovement == 2) {
                direction = 13;
            } else if (randomMovement == 3) {
                direction = -13;
            } else if (randomMovement == 4) {
                direction = 14;
            }
        }
        return direction;
    }

    /**
     * Example for kind -3 (health 3): damage 2 leaves 1 and enters -24. Another 2 leaves -1 and
     * enters 21, which setState accepts even in the middle of a hit.
     */
    public void takeDamage(int damage) {
        health -= damage;
        if (health <= 0) {
            // Kinds under 10 (-6, -3 and any unlisted kind below 10) freeze on a copy of the
            // current frame, because updateAnimation never picks new frames for them in state 21.
            if (kind < 10) {
                currentImage = GameUtil.copyImage(frames[animTick]);
                splitFrames(currentImage, getWidth(), getHeight());
            }
            setState(21);
        } else {
            setState(-24);
        }
    }

    /**
     * Passes straight through to paint.
     */
    public void paint2(Graphics graphic) {
        paint(graphic);
    }
}
