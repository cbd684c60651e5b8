/*
 * Exercises Enemy on plain 30 by 40 frames with a 176 by 208 screen: how chooseMove answers from
 * the target's distance, how think acts only on every few calls, how takeDamage goes from hurt to
 * dead, and how pickDirection turns away from a blocked straight move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Enemy's moves, decisions and damage.
 */
public class EnemyTest {

    static Enemy enemy(int kind) {
        Image[] frames = new Image[36];
        Arrays.fill(frames, Phone.image(30, 40, 0xB04040));
        // All 36 frames share one image, so only its size matters here.
        return new Enemy(frames, kind, 176, 208, 4);
    }

    @Test
    public void chooseMoveIgnoresFarTargetsStrikesNearOnesAndWalksToTheOthers() {
        Enemy enemy = enemy(1);
        // The enemy's centre is (15, 20); targets here are points.
        assertEquals(-2, enemy.chooseMove(500, 500, 0, 0));
        assertEquals(-1, enemy.chooseMove(35, 30, 0, 0));
        assertEquals(GameConstants.DIR_RIGHT, enemy.lastDirection);
        // A target 60 right and 80 down is walked to down-right in steps of 1 and 3, with the
        // facing set to down; kind -6 takes vertical steps of 6.
        assertEquals(GameConstants.DIR_DOWN_RIGHT, enemy.chooseMove(75, 100, 0, 0));
        assertEquals(GameConstants.DIR_DOWN, enemy.lastDirection);
        assertEquals(1, enemy.stepX);
        assertEquals(3, enemy.stepY);
        Enemy fast = enemy(-6);
        fast.chooseMove(75, 100, 0, 0);
        assertEquals(6, fast.stepY);
    }

    @Test
    public void thinkDecidesOnceEveryDelayPlusOneCalls() {
        Enemy enemy = enemy(1);
        TileMap empty = new TileMap(1, 1, Phone.image(16, 16, 0), 16, 16, 176, 208);
        Vector enemies = new Vector();
        enemies.addElement(enemy);
        // Four calls only wait; the fifth decides, starts walking and moves the enemy by one step
        // of (1, 3).
        for (int i = 0; i < 4; i++) {
            enemy.think(75, 100, 0, 0, empty, enemies);
        }
        assertEquals(GameConstants.STATE_IDLE, enemy.animState);
        enemy.think(75, 100, 0, 0, empty, enemies);
        assertEquals(GameConstants.STATE_WALK, enemy.animState);
        assertEquals(1, enemy.posX);
        assertEquals(3, enemy.posY);
    }

    @Test
    public void damageHitsUntilHealthRunsOutThenKillsOnACopyOfTheFrame() {
        Enemy enemy = enemy(1);
        enemy.takeDamage(1);
        assertEquals(GameConstants.STATE_HURT, enemy.animState);
        // Setting the frame index shows that a second hit restarts the hurt animation at 0.
        enemy.animIndex = 2;
        enemy.takeDamage(1);
        assertEquals(0, enemy.animIndex);
        enemy.takeDamage(2);
        assertEquals(GameConstants.STATE_DEAD, enemy.animState);
        // The dead enemy's image is a new copy, not the frame it stood on.
        assertNotSame(enemy.frames[enemy.animTick], enemy.image);
    }

    @Test
    public void aBlockedStraightMoveTurnsAtRightAngles() {
        Enemy enemy = enemy(1);
        for (int i = 0; i < 20; i++) {
            // Repeated 20 times because the turn is random; a blocked left move turns only up or
            // down.
            int turn = enemy.pickDirection(GameConstants.DIR_LEFT);
            assertTrue(turn == GameConstants.DIR_UP || turn == GameConstants.DIR_DOWN);
        }
        // After these turns stepX is left at 3.
        assertEquals(3, enemy.stepX);
    }
}
