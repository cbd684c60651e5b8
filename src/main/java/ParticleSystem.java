/*
 * Animates a pool of small sprites in one of two modes. In mode 1, update respawns each spent
 * particle at a random point in the setSpawnArea rectangle, so the effect runs until stop. In mode
 * 2, particles get lifetimes near the start duration, and the system switches off after that many
 * updates. move shifts every particle with the scene, and draw picks a tinted image from each
 * particle's kind and remaining frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ParticleSystem {
	int startMinX;
	int startMinY;
	int spreadX;
	int spreadY;
	int spawnRange;
	int range;
	boolean active;
	Particle[] particles;
	int mode;
	public int counter;
	int lifetime;
	Image[] largeFrames;
	Image[] mediumFrames;
	Image[] smallFrames;
	int step;

	/**
	 * Builds four tinted copies of each image, with tintImage's third argument falling 140, 100,
	 * 50 and 0; Particle.draw uses them as frames 0 to 3. k is the mode.
	 */
	public ParticleSystem(int k, int batchSize, int a, int b, Image i1,
			Image i2, Image i3, int clr) {
		this.largeFrames = new Image[4];
		this.largeFrames[0] = GameUtil.tintImage(i1, clr, 140, 0);
		this.largeFrames[1] = GameUtil.tintImage(i1, clr, 100, 0);
		this.largeFrames[2] = GameUtil.tintImage(i1, clr, 50, 0);
		this.largeFrames[3] = GameUtil.tintImage(i1, clr, 0, 0);

		this.mediumFrames = new Image[4];
		this.mediumFrames[0] = GameUtil.tintImage(i2, clr, 140, 0);
		this.mediumFrames[1] = GameUtil.tintImage(i2, clr, 100, 0);
		this.mediumFrames[2] = GameUtil.tintImage(i2, clr, 50, 0);
		this.mediumFrames[3] = GameUtil.tintImage(i2, clr, 0, 0);

		this.smallFrames = new Image[4];
		this.smallFrames[0] = GameUtil.tintImage(i3, clr, 140, 0);
		this.smallFrames[1] = GameUtil.tintImage(i3, clr, 100, 0);
		this.smallFrames[2] = GameUtil.tintImage(i3, clr, 50, 0);
		this.smallFrames[3] = GameUtil.tintImage(i3, clr, 0, 0);
		mode = k;
		particles = new Particle[batchSize];
		active = false;
		spawnRange = a;
		range = b;
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}
	}

	public void setSpawnArea(int spawnX, int spawnY, int spawnW, int spawnH) {
		startMinX = spawnX;
		startMinY = spawnY;
		spreadX = spawnW;
		spreadY = spawnH;
	}

	public void update() {
		if (!active)
			return;

		int index = 0;
		for (index = 0; index < particles.length; index++) {
			if (mode == 1) {
				// A fresh particle's framesLeft is zero, so the first update after start gives
				// each particle its lifetime here.
				if (!particles[index].advance()) {
					particles[index].posX = GameUtil.randomRange(startMinX,
							startMinX + spreadX + 1);
					particles[index].posY = GameUtil.randomRange(startMinY,
							startMinY + spreadY + 1);
					particles[index].velocityX = GameUtil.randomUpTo(spawnRange);
					particles[index].velocityY = GameUtil.randomRange(0, range);
					particles[index].kind = GameUtil.randomRange(3, 6);
					particles[index].framesLeft = GameUtil.randomRange(1,
							lifetime + 1);
				}
			} else if (mode == 2) {
				particles[index].advance();
			}
		}
		// Counts updates, not particles: after start(8) the system switches off on the eighth
		// update, whatever frames particles have left.
		if (mode == 2) {
			counter--;
			if (counter <= 0) {
				active = false;
			}
		}
	}

	public void stop() {
		active = false;
	}

	public void draw(Graphics g) {
		if (!active)
			return;

		int index = 0;
		for (index = 0; index < particles.length; index++) {
			particles[index].draw(g);
		}
	}

	/**
	 * Moves particles only, so the spawn area stays put and mode-1 respawns return to it.
	 */
	public void move(int dx, int dy) {
		int i = 0;
		for (i = 0; i < particles.length; i++) {
			particles[i].posX += dx;
			particles[i].posY += dy;
		}
	}

	public void start(int duration) {
		active = true;
		if (mode == 1)
			lifetime = duration;
		else if (mode == 2)
			counter = duration;

		int index = 0;

		for (index = 0; index < particles.length; index++) {
			if (mode == 1) {
				particles[index].posX = GameUtil.randomRange(startMinX,
						startMinX + spreadX + 1);
				particles[index].posY = GameUtil.randomRange(startMinY,
						startMinY + spreadY + 1);
				particles[index].velocityX = GameUtil.randomUpTo(spawnRange);
				particles[index].velocityY = GameUtil.randomRange(0, range);
				particles[index].kind = GameUtil.randomRange(3, 6);
			} else if (mode == 2) {
				// Lifetimes near the duration let particles fade out about when counter ends.
				// Positions are not set here, so they come from setTrajectory or earlier movement.
				particles[index].framesLeft = GameUtil.randomRange(
						counter - 1, counter + 1);
				particles[index].velocityX = GameUtil.randomUpTo(spawnRange);
				particles[index].velocityY = GameUtil.randomUpTo(range);
				particles[index].kind = GameUtil.randomRange(3, 6);
			}
		}
	}

	public void setSpread(int max, int maxVel) {
		spawnRange = max;
		range = maxVel;
	}

	public void setTrajectory(int x1, int y1, int x2, int y2) {
		int i;
		// Vertical and horizontal segments are handled apart; the line below divides by y2 - y1.
		if (x1 == x2) {
			for (i = 0; i < particles.length; i++) {
				particles[i].posX = x1;
				particles[i].posY = GameUtil.randomRange(y1, y2 + 1);
			}
		} else if (y1 == y2) {
			for (i = 0; i < particles.length; i++) {
				particles[i].posX = GameUtil.randomRange(x1, x2 + 1);
				particles[i].posY = y1;
			}
		} else {
			// posX follows posY along the line. For (0,0) to (10,20), a posY of 14 gives posX 7.
			for (i = 0; i < particles.length; i++) {
				if (y1 <= y2) {
					particles[i].posY = GameUtil.randomRange(y1, y2 + 1);
				} else {
					particles[i].posY = GameUtil.randomRange(y2, y1 + 1);
				}
				particles[i].posX = x1 + (particles[i].posY - y1) * (x2 - x1) / (y2 - y1);
			}
		}
	}

	class Particle {
		int posX;
		int posY;
		int framesLeft;
		int velocityX;
		int velocityY;
		Image image;
		int kind;

		public Particle() {
		}

		/**
		 * A particle whose framesLeft has run out keeps its position. Otherwise the horizontal
		 * speed may flip sign, which makes it jitter sideways as it moves.
		 */
		public boolean advance() {
			framesLeft--;
			if (framesLeft <= 0)
				return false;

			if (GameUtil.randomRange(0, 3) == 0)
				velocityX = -velocityX;
			posX += velocityX;
			posY += velocityY;
			return true;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public void draw(Graphics g) {
			// The frame is framesLeft / 2 - 1, so 2 or 3 gives frame 0 and 8 or 9 gives frame 3.
			// framesLeft must stay below 10 to fit the four frames, and kinds other than 3, 4 and
			// 5 draw nothing.
			if (framesLeft <= 1)
				return;

			if (kind == 5) {
				g.drawImage(largeFrames[framesLeft / 2 - 1], posX, posY,
						Graphics.LEFT | Graphics.TOP);
			} else if (kind == 4) {
				g.drawImage(mediumFrames[framesLeft / 2 - 1], posX, posY,
						Graphics.LEFT | Graphics.TOP);
			} else if (kind == 3) {
				g.drawImage(smallFrames[framesLeft / 2 - 1], posX, posY,
						Graphics.LEFT | Graphics.TOP);
			}

		}
	}
}
