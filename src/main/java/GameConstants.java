/**
 * GameCanvas's screens, the facings and moves, the fighters' states and the held keys. Opposite
 * directions are negatives of each other, such as DIR_LEFT 14 and DIR_RIGHT -14; SCREEN_START_PLAY
 * and DIR_UP share 13. NONE (-1) marks an unset timer or facing.
 */
public class GameConstants {

	static final int SCREEN_TITLE = 10;
	static final int SCREEN_MENU = 11;
	static final int SCREEN_PLAY = 12;
	static final int SCREEN_START_PLAY = 13;
	static final int SCREEN_LOADING = -10;
	static final int DIR_UP = 13;
	static final int DIR_DOWN = -13;
	static final int DIR_LEFT = 14;
	static final int DIR_RIGHT = -14;
	static final int DIR_UP_RIGHT = 15;
	static final int DIR_DOWN_RIGHT = 16;
	static final int DIR_UP_LEFT = -16;
	static final int DIR_DOWN_LEFT = -15;
	static final int STATE_IDLE = 20;
	static final int STATE_DEAD = 21;
	static final int STATE_WALK = 22;
	static final int STATE_DASH = 23;
	static final int STATE_SLASH = 24;
	static final int STATE_SLASH_2 = 31;
	static final int STATE_SLASH_3 = 32;
	static final int STATE_SPECIAL = 33;
	static final int STATE_HURT = -24;
	static final int NONE = -1;

	static boolean paused = false;
	static boolean leftHeld = false;
	static boolean rightHeld = false;
	static boolean upHeld = false;
	static boolean downHeld = false;
	static boolean dashHeld = false;
}
