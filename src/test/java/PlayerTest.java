/*
 * Drives PlayerSprite2 through state changes, the three-slash combo, damage and healing, power-up
 * timing and hit boxes. Before each test a fresh player is built and reset, so every test starts
 * from the same reset state. The tests set fields such as animIndex and cooldown directly to reach
 * the frames where a rule applies.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * PlayerSprite2's states, combo, damage and overlays.
 */
public class PlayerTest {
    PlayerSprite2 player;

    @Before
    public void create() {
        Image[] frames = new Image[69];
        Arrays.fill(frames, Phone.image(50, 50, 0x3070D0));
        Image[] overlays = new Image[69];
        Arrays.fill(overlays, Phone.image(12, 12, 0xE0E0E0));
        player = new PlayerSprite2(frames, overlays, 176, 208);
        // After the reset, health is 8: taking 3 leaves 5, and healing cannot go past 8.
        player.resetState();
    }

    @Test
    public void stateChangesFollowTheirRules() {
        // Dashing sets stepX to 18. Dashing again restarts the animation at index 0 and sets
        // cooldown back to 10.
        player.changeState(GameConstants.STATE_DASH);
        assertEquals(18, player.stepX);
        player.animIndex = 2;
        player.cooldown = 3;
        player.changeState(GameConstants.STATE_DASH);
        assertEquals(0, player.animIndex);
        assertEquals(10, player.cooldown);
        player.changeState(GameConstants.STATE_SLASH);
        assertEquals(6, player.stepX);
        // Once a special has started, a slash request keeps STATE_SPECIAL, but idle still replaces
        // it.
        player.startSpecial();
        player.changeState(GameConstants.STATE_SLASH);
        assertEquals(GameConstants.STATE_SPECIAL, player.animState);
        player.changeState(GameConstants.STATE_IDLE);
        assertEquals(GameConstants.STATE_IDLE, player.animState);
        // Damage of 8 from full health kills, and a later change to idle cannot bring the player
        // back.
        player.takeDamage(8);
        player.changeState(GameConstants.STATE_IDLE);
        assertEquals(GameConstants.STATE_DEAD, player.animState);
    }

    @Test
    public void comboMovesOnOnlyInsideItsWindow() {
        // From the reset state, the end of an animation starts the first slash.
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH, player.animState);
        // Indices 3 and 6 are both outside the first slash's window, so the state stays SLASH.
        player.animIndex = 3;
        player.onAnimationEnd();
        player.animIndex = 6;
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH, player.animState);
        // The combo moves on only at index 5 in the first slash and at index 4 in the second. At
        // index 4 the third slash wraps back to the first.
        player.animIndex = 5;
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH_2, player.animState);
        player.animIndex = 3;
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH_2, player.animState);
        player.animIndex = 4;
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH_3, player.animState);
        player.animIndex = 4;
        player.onAnimationEnd();
        assertEquals(GameConstants.STATE_SLASH, player.animState);
    }

    @Test
    public void damageHurtsUntilHealthRunsOutAndHealingStopsAtEight() {
        player.takeDamage(3);
        assertEquals(GameConstants.STATE_HURT, player.animState);
        assertEquals(5, player.health);
        player.heal(10);
        assertEquals(8, player.health);
        player.takeDamage(8);
        assertEquals(GameConstants.STATE_DEAD, player.animState);
    }

    @Test
    public void aPowerUpLastsUntilTheTimerRunsOutAndNeverReplacesTheSpecial() {
        player.startPowerUp();
        assertSame(player.purpleFrames, player.currentFrames);
        // After 101 updates mode is still 2; the 102nd update drops it to 1 and returns the blue
        // frames.
        for (int i = 0; i < 101; i++) {
            player.updateFrame();
        }
        assertEquals(2, player.mode);
        player.updateFrame();
        assertEquals(1, player.mode);
        assertSame(player.blueFrames, player.currentFrames);
        // With a special running, a power-up leaves mode at 50 and keeps the red frames.
        player.startSpecial();
        player.startPowerUp();
        assertEquals(50, player.mode);
        assertSame(player.redFrames, player.currentFrames);
    }

    @Test
    public void fillHitBoxTakesTheTableOfTheSlashAndTheFacing() {
        player.setPosition(100, 50);
        player.setHeading(GameConstants.DIR_LEFT);
        player.changeState(GameConstants.STATE_SLASH_2);
        int[] box = new int[4];
        player.fillHitBox(box);
        // At position (100, 50) facing left, the SLASH_2 box spans x 100 to 120 and y 60 to 90.
        assertArrayEquals(new int[] {100, 60, 120, 90}, box);
        player.changeState(GameConstants.STATE_IDLE);
        // In idle, fillHitBox writes nothing, so the -1 values survive.
        int[] unchanged = {-1, -1, -1, -1};
        player.fillHitBox(unchanged);
        assertArrayEquals(new int[] {-1, -1, -1, -1}, unchanged);
    }
}
