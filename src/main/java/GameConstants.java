/**
 * Opposite directions are negatives of each other, such as DIR_LEFT 14 and DIR_RIGHT -14. DIR_DOWN
 * and DIR_DOWN_ALT share 13. NONE (-1) marks an unset timer or facing.
 */
public class GameConstants {

	static final int VALUE_10 = 10;
	static final int VALUE_11 = 11;
	static final int VALUE_12 = 12;
	static final int DIR_DOWN = 13;
	static final int VALUE_NEG_10 = -10;
	static final int DIR_DOWN_ALT = 13;
	static final int DIR_UP = -13;
	static final int DIR_LEFT = 14;
	static final int DIR_RIGHT = -14;
	static final int VALUE_15 = 15;
	static final int VALUE_16 = 16;
	static final int VALUE_NEG_16 = -16;
	static final int VALUE_NEG_15 = -15;
	static final int STATE_IDLE = 20;
	static final int STATE_DEAD = 21;
	static final int STATE_22 = 22;
	static final int STATE_ATTACK = 23;
	static final int STATE_24 = 24;
	static final int STATE_31 = 31;
	static final int STATE_32 = 32;
	static final int STATE_33 = 33;
	static final int STATE_NEG_24 = -24;
	static final int NONE = -1;

	static boolean flagOne = false;
	static boolean flagTwo = false;
	static boolean flagThree = false;
	static boolean flagFour = false;
	static boolean flagFive = false;
	static boolean flagSix = false;
}
