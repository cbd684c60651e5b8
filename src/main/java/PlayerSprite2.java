import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a base frame from frames plus an overlay from one of three tinted copies of
 * overlayImages, placed by frameOffsetX/Y at animTick. Blue is mode 1, purple mode 2 and red
 * mode 50.
 */
public class PlayerSprite2 extends PlayerSprite {
	int screenWidth;
	int maxY;
	int mode;
	int powerTimer;
	int cooldown;
	/**
	 * Both offset tables hold 69 entries, so animTick must stay in 0..68 and overlayImages needs at
	 * least that many images. Up plus STATE_DEAD reaches 53 + 15 = 68.
	 */
	int[] frameOffsetX = new int[] { 13, 14, 12, 19, 19, 14, 19, 21, 26, 32,
			20, 32, 23, 30, 16, 21, 19, 10, 8, 26, 13, 24, 22, 5, 9, 2, 0, 14,
			9, 21, 35, 8, 36, 38, -6, 2, 18, 21, 21, 23, 19, 37, 22, 24, 27,
			-2, 16, 30, 6, -4, 43, 36, 31, 31, 33, 32, 32, 6, 26, 19, 18, 17,
			7, 6, -6, 14, 21, 32, 16 };

	int[] frameOffsetY = new int[] { 5, 11, 7, 22, 9, 3, 23, 23, 5, 31, 29,
			-11, -9, 40, 35, 29, 22, -16, -17, 11, 7, 2, 5, 10, 15, 9, 21, 20,
			22, 4, 38, 24, 10, 14, 25, 21, 26, 24, 18, 26, 28, 11, 23, 30, 18,
			14, 16, 27, 1, 16, 34, 30, 21, 9, 6, 9, 15, 18, 8, 11, 9, 9, 28, 15,
			17, 16, 12, 27, 28 };

	Image[] redFrames;
	Image[] blueFrames;
	Image[] purpleFrames;
	Image[] currentFrames;
	int drift;

	public PlayerSprite2(Image[] frameArr, Image[] overlayImages, int maxWidth,
			int maxHeight) {
		super(frameArr);
		int i;
		redFrames = new Image[overlayImages.length];

		i = 0;
		while (i < overlayImages.length) {
			redFrames[i] = GameUtil.tintImage(overlayImages[i], 0xFF0000, 0, 0);
			i++;
		}

		blueFrames = new Image[overlayImages.length];

		i = 0;
		while (i < overlayImages.length) {
			blueFrames[i] = GameUtil.tintImage(overlayImages[i], 0x86A3FB, 0, 100);
			i++;
		}

		purpleFrames = new Image[overlayImages.length];

		i = 0;
		while (i < overlayImages.length) {
			purpleFrames[i] = GameUtil.tintImage(overlayImages[i], 0x8305AC, 0,
					0);
			i++;
		}

		screenWidth = maxWidth;
		maxY = maxHeight;

		setHitBox(23, getHeight() / 2 + 10, 6, 5);
		setTarget(10, width / 2, height / 2);

		setCorners(1, new int[] { 30, 0, 20, 20, 15, 30, 35, 50, 0, 10, 10, 40,
				50, 10, 35, 40 });
		setCorners(2, new int[] { 30, 0, 20, 20, 15, 30, 35, 50, 0, 10, 20, 40,
				50, 10, 25, 40 });

		setCorners(3, new int[] { 30, 0, 30, 20, 15, 30, 15, 50, 0, 10, 0, 40,
				50, 10, 50, 40 });
	}

	public void resetState() {
		// health starts at the cap of 8 that heal enforces; takeDamage kills at zero or below.
		health = 8;
		mode = 1;
		powerTimer = GameConstants.NONE;
		currentFrames = blueFrames;
		moveDirection = GameConstants.DIR_UP;
		animState = GameConstants.STATE_IDLE;
		lastDirection = GameConstants.DIR_UP;
		stepX = 6;
		stepY = 6;
		animIndex = 0;
		cooldown = 0;
		drift = GameConstants.NONE;
	}

	public void drawSprite(Graphics g) {
		// The dash pose is a fixed frame per direction drawn 13 pixels in. The animTick chosen
		// here also selects the overlay below.
		if (animState != GameConstants.STATE_DASH) {
			paint(g);
		} else {
			if (lastDirection == GameConstants.DIR_RIGHT)
				animTick = 51;
			else if (lastDirection == GameConstants.DIR_UP)
				animTick = 67;
			else if (lastDirection == GameConstants.DIR_DOWN)
				animTick = 14;
			else if (lastDirection == GameConstants.DIR_LEFT)
				animTick = 35;

			g.drawImage(frames[animTick], posX + 13, posY + 13,
					Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(currentFrames[animTick], frameOffsetX[animTick] + posX,
				frameOffsetY[animTick] + posY, Graphics.LEFT | Graphics.TOP);
	}

	public int getHeading() {
		return moveDirection;
	}

	public Image getCurrentImage() {
		int imgIndex = 0;
		// Uses the same direction-to-frame mapping as the dash pose in drawSprite, so keep the
		// two in step.
		if (lastDirection == GameConstants.DIR_RIGHT)
			imgIndex = 51;
		else if (lastDirection == GameConstants.DIR_UP)
			imgIndex = 67;
		else if (lastDirection == GameConstants.DIR_DOWN)
			imgIndex = 14;
		else if (lastDirection == GameConstants.DIR_LEFT)
			imgIndex = 35;
		return frames[imgIndex];
	}

	public void setHeading(int d) {
		moveDirection = d;
		lastDirection = d;
	}

	/**
	 * Moves one step. When the step would cross a bound it is undone, and the returned pair holds
	 * the step opposite the attempted move; otherwise both are zero. DIR_UP moves toward smaller
	 * Y.
	 */
	public int[] computeMove(int movement) {
		int[] move = { 0, 0 };
		lastDirection = movement;
		moveDirection = movement;
		if (movement == GameConstants.DIR_UP) {
			move(0, -stepY);

			if (getPosY() < 0) {
				move(0, stepY);
				move[1] = stepY;
			}
		} else if (movement == GameConstants.DIR_DOWN) {
			move(0, stepY);

			if (getPosY() > maxY - getHeight()) {
				move(0, -stepY);
				move[1] = -stepY;
			}
		} else if (movement == GameConstants.DIR_LEFT) {
			move(-stepX, 0);

			// A drift of DIR_LEFT lets the sprite move past x 30.
			if (getPosX() < 30 && drift != GameConstants.DIR_LEFT) {
				move(stepX, 0);
				move[0] = stepX;
			}
		} else if (movement == GameConstants.DIR_RIGHT) {
			move(stepX, 0);

			if (getPosX() > 100
					&& drift != GameConstants.DIR_RIGHT) {
				move(-stepX, 0);
				move[0] = -stepX;
			}
		}
		return move;
	}

	public int[] updateFrame() {
		// The increment sits after the other checks, so the timer pauses during STATE_SPECIAL. It
		// expires on the 102nd counted update and returns to the blue overlay.
		if (powerTimer != GameConstants.NONE
				&& animState != GameConstants.STATE_SPECIAL && powerTimer++ > 100) {
			mode = 1;
			powerTimer = GameConstants.NONE;
			currentFrames = blueFrames;
		}

		int[] delta = { 0, 0 };
		int tickAdvance = 0;
		// Base frame per direction is down 0, left 21, right 37 and up 53; each state adds its own
		// offset.
		if (lastDirection == GameConstants.DIR_UP)
			tickAdvance = 53;
		else if (lastDirection == GameConstants.DIR_LEFT)
			tickAdvance = 21;
		else if (lastDirection == GameConstants.DIR_RIGHT)
			tickAdvance = 37;
		else if (lastDirection == GameConstants.DIR_DOWN)
			tickAdvance = 0;

		if (animState == GameConstants.STATE_IDLE) {
			animIndex++;
			// Idle alternates two frames, each held for two updates.
			if (animIndex == 1 || animIndex == 2)
				animTick = tickAdvance + 0;
			else if (animIndex == 3 || animIndex == 4)
				animTick = tickAdvance + 1;

			splitFrames(frames[animTick], getWidth(), getHeight());
			if (animIndex == 4)
				animIndex = 0;
		} else if (animState == GameConstants.STATE_WALK) {
			animIndex++;
			tickAdvance += 4;
			if (animIndex == 1)
				animTick = tickAdvance + 0;
			else if (animIndex == 2)
				animTick = tickAdvance + 1;
			else if (animIndex == 3)
				animTick = tickAdvance + 2;
			else if (animIndex == 4)
				animTick = tickAdvance + 3;

			splitFrames(frames[animTick], getWidth(), getHeight());
			if (animIndex == 4)
				animIndex = 0;
		} else if (animState == GameConstants.STATE_DASH) {
			animIndex++;
			// A dash moves for three updates, then returns to idle at step 6.
			if (animIndex == 4) {
				changeState(GameConstants.STATE_IDLE);
				setStep(6, 6);
			} else {
				delta = computeMove(moveDirection);
			}
		} else if (animState == GameConstants.STATE_SLASH) {
			animIndex++;
			if (animIndex == 6) {
				changeState(GameConstants.STATE_IDLE);
			}
			tickAdvance += 8;
			// Only the first two updates pick a frame; the second stays until animIndex reaches 6.
			if (animIndex == 1)
				animTick = tickAdvance + 0;
			else if (animIndex == 2)
				animTick = tickAdvance + 1;

			splitFrames(frames[animTick], getWidth(), getHeight());

		} else if (animState == GameConstants.STATE_SLASH_2) {
			animIndex++;
			if (animIndex == 6) {
				changeState(GameConstants.STATE_IDLE);
			}
			tickAdvance += 10;
			if (animIndex == 1)
				animTick = tickAdvance + 0;
			else if (animIndex == 2)
				animTick = tickAdvance + 1;

			splitFrames(frames[animTick], getWidth(), getHeight());
		} else if (animState == GameConstants.STATE_SLASH_3) {
			animIndex++;
			if (animIndex == 6) {
				changeState(GameConstants.STATE_IDLE);
			}
			tickAdvance += 12;
			if (animIndex == 1)
				animTick = tickAdvance + 0;
			else if (animIndex == 2)
				animTick = tickAdvance + 1;

			splitFrames(frames[animTick], getWidth(), getHeight());
		} else if (animState == GameConstants.STATE_SPECIAL) {
			animIndex++;
			// Uses fixed frames whatever the direction. At animIndex 15 to 17 no branch matches,
			// so frame 19 stays.
			if (animIndex == 1)
				animTick = 16;
			else if (animIndex < 6)
				animTick = 17;
			else if (animIndex < 11)
				animTick = 18;
			else if (animIndex < 15)
				animTick = 19;
			else if (animIndex > 17)
				animTick = 20;

			splitFrames(frames[animTick], getWidth(), getHeight());

			// Leaves after 31 updates.
			if (animIndex >= 31) {
				changeState(GameConstants.STATE_IDLE);
			}
		} else if (animState == GameConstants.STATE_HURT) {
			animIndex++;
			tickAdvance += 2;
			if (animIndex == 1)
				animTick = tickAdvance + 0;
			else
				animTick = tickAdvance + 1;
			splitFrames(frames[animTick], width, height);
			if (animIndex > 5) {
				changeState(GameConstants.STATE_IDLE);
			}
		} else if (animState == GameConstants.STATE_DEAD) {
			animIndex++;
			tickAdvance += 15;
			animTick = tickAdvance;
			splitFrames(frames[animTick], width, height);
		}
		return delta;
	}

	public void changeState(int state) {
		// Re-entering STATE_DASH or STATE_HURT restarts it; any other repeat is ignored.
		if (animState == state) {
			if (animState == GameConstants.STATE_DASH) {
				cooldown = 10;
				animIndex = 0;
			}
			if (animState == GameConstants.STATE_HURT) {
				animIndex = 0;
			}
			return;
		}
		// STATE_DEAD is final, and STATE_SPECIAL can only end in STATE_IDLE.
		if (animState == GameConstants.STATE_DEAD) {
			return;
		}
		if (animState == GameConstants.STATE_SPECIAL
				&& state != GameConstants.STATE_IDLE) {
			return;
		}
		if (state == GameConstants.STATE_DASH) {
			cooldown = 10;
			// Dashing raises the step to 18. It returns to 6 when the dash ends in updateFrame
			// or gives way to STATE_SLASH.
			setStep(18, 18);
		} else if (state == GameConstants.STATE_SLASH
				&& animState == GameConstants.STATE_DASH) {
			setStep(6, 6);
		}

		animState = state;
		animIndex = 0;
	}

	public void onAnimationEnd() {
		// Cycles STATE_SLASH, STATE_SLASH_2, STATE_SLASH_3 and back once each has run four
		// updates, with STATE_SLASH only within animIndex 4 and 5. Any other state goes to
		// STATE_SLASH.
		if (animState == GameConstants.STATE_SLASH) {
			if (animIndex < 4 || animIndex > 5)
				return;
			changeState(GameConstants.STATE_SLASH_2);
		} else if (animState == GameConstants.STATE_SLASH_2) {
			if (animIndex < 4)
				return;
			changeState(GameConstants.STATE_SLASH_3);
		} else if (animState == GameConstants.STATE_SLASH_3) {
			if (animIndex < 4)
				return;
			changeState(GameConstants.STATE_SLASH);
		} else {
			changeState(GameConstants.STATE_SLASH);
		}
	}

	public void takeDamage(int d) {
		health -= d;
		if (health <= 0) {
			changeState(GameConstants.STATE_DEAD);
		} else
			changeState(GameConstants.STATE_HURT);
	}

	public void startDash() {
		changeState(GameConstants.STATE_DASH);
	}

	public void startSpecial() {
		mode = 50;
		powerTimer = 0;
		changeState(GameConstants.STATE_SPECIAL);
		currentFrames = redFrames;
	}

	public void startPowerUp() {
		// A power-up does not replace the special overlay, and does not restart the timer during it.
		if (mode != 2 && mode != 50) {
			currentFrames = purpleFrames;
			mode = 2;
		}
		if (mode != 50) {
			powerTimer = 0;
		}
	}

	public void heal(int n) {
		health += n;
		if (health > 8) {
			health = 8;
		}
	}

}
