/*
 * Drives the whole MIDlet on a headless emulated phone. Each test builds mainMidlet, presses keys
 * through GameCanvas keyPressed and keyReleased, waits on other threads with waitUntil, and reads
 * back pixels painted into an off-screen 176 by 208 image. Play tests call holdLoop, seed
 * GameUtil.random and then step frames themselves with frame, which keeps the loop's order of
 * sending held directions, updating the world and painting. stop resets the static flags, since
 * they outlive each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs, played through mainMidlet and GameCanvas with the phone's key codes and the
 * real resources. In play the loop thread is held (GameConstants.paused) and each frame is run
 * here as the loop runs it, then painted, since the headless phone does not paint.
 */
public class GameTest {
    /**
     * Key codes as the phone reports them: negative for the direction, fire and soft keys, and the
     * digit's character for dash.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int RIGHT_SOFT = -7;
    static final int DASH = '9';
    static final int YELLOW = 0xFFFF00;

    mainMidlet midlet;
    GameCanvas canvas;
    Image screen;

    @Before
    public void start() {
        Phone.setUp();
        // Every paint goes here, at the phone screen's size.
        screen = Image.createImage(176, 208);
        midlet = new mainMidlet();
        midlet.startApp();
        canvas = midlet.canvas;
    }

    @After
    public void stop() {
        // These GameConstants fields are static, so a held key or music left off would carry into
        // the next test.
        GameConstants.paused = true;
        GameConstants.leftHeld = GameConstants.rightHeld = GameConstants.upHeld = GameConstants.downHeld = false;
        GameUtil.musicEnabled = true;
    }

    @Test
    public void startShowsLogoThenTitleAndFireOpensMenu() {
        canvas.paint(screen.getGraphics());
        assertFalse(canvas.menuReady);
        canvas.hideNotify();
        assertEquals(0xC02020, Phone.pixel(screen, 88, 104));
        // Fire moves on from the logo to the title, and the menu opens only once menuReady turns
        // true.
        press(FIRE);
        assertEquals(GameConstants.SCREEN_TITLE, canvas.state);
        waitUntil(() -> canvas.menuReady);
        canvas.paint(screen.getGraphics());
        assertEquals(0x203060, Phone.pixel(screen, 10, 10));
        press(FIRE);
        assertEquals(GameConstants.SCREEN_MENU, canvas.state);
    }

    @Test
    public void menuUpAndDownMoveThroughSevenItemsAndWrap() {
        openMenu();
        // Up from the first item wraps to the last, Exit; the seven Downs then wrap to 0 first and
        // run on through 6.
        press(UP);
        assertEquals("Exit", canvas.menu.menuItems[canvas.menu.selectedItem]);
        for (int i = 0; i < 7; i++) {
            press(DOWN);
            assertEquals(i, canvas.menu.selectedItem);
        }
    }

    @Test
    public void startLoadsTheStageAndTheIntroEndsInPlay() {
        openMenu();
        press(FIRE);
        // Start goes through the loading screen, which paints red at (19, 160), before play
        // begins.
        assertEquals(GameConstants.SCREEN_LOADING, canvas.state);
        canvas.paint(screen.getGraphics());
        assertEquals(0xFF0000, Phone.pixel(screen, 19, 160));
        waitUntil(() -> canvas.state == GameConstants.SCREEN_PLAY);
        // Phase -1 is the stage intro; it reaches phase 0 within 250 frames, with two sprites.
        assertEquals(-1, canvas.world.phase);
        holdLoop();
        for (int i = 0; i < 250 && canvas.world.phase == -1; i++) {
            frame();
        }
        assertEquals(0, canvas.world.phase);
        assertEquals(2, canvas.world.sprites.size());
    }

    @Test
    public void levelCyclesHardNormalEasyAndTheChoiceReachesTheEnemies() {
        openMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(2, canvas.menu.screenState);
        // Up moves one way through the three levels and Down the other, so Up then Down comes back
        // to 2.
        press(UP);
        assertEquals(8, canvas.menu.difficulty);
        press(UP);
        assertEquals(2, canvas.menu.difficulty);
        press(UP);
        press(DOWN);
        assertEquals(2, canvas.menu.difficulty);
        press(DOWN);
        assertEquals(8, canvas.menu.difficulty);
        // Two more Downs come round to 2 again, which reaches the first enemy as its
        // decisionDelay.
        press(DOWN);
        press(DOWN);
        // The right soft key leaves Level for the main menu, where Fire starts the stage.
        press(RIGHT_SOFT);
        assertEquals(0, canvas.menu.screenState);
        press(FIRE);
        waitUntil(() -> canvas.state == GameConstants.SCREEN_PLAY);
        assertEquals(2, ((Enemy) canvas.world.sprites.elementAt(0)).decisionDelay);
    }

    @Test
    public void loadWithoutARecordStartsANewGame() {
        openMenu();
        // With no record in the store, Load starts a game as Start does, through loading and the
        // intro.
        press(DOWN);
        press(DOWN);
        assertEquals("Load", canvas.menu.menuItems[canvas.menu.selectedItem]);
        press(FIRE);
        assertEquals(GameConstants.SCREEN_LOADING, canvas.state);
        waitUntil(() -> canvas.state == GameConstants.SCREEN_PLAY);
        assertEquals(-1, canvas.world.phase);
    }

    @Test
    public void optionSwitchesTheMusicOffAndOn() {
        openMenu();
        // Option, at index 3, opens screen 4; Left turns the music off and closes the player, and
        // Right turns it on again.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(4, canvas.menu.screenState);
        press(LEFT);
        assertEquals(1, canvas.menu.musicOff);
        assertFalse(GameUtil.musicEnabled);
        assertNull(GameUtil.player);
        press(RIGHT);
        assertEquals(0, canvas.menu.musicOff);
        assertTrue(GameUtil.musicEnabled);
    }

    @Test
    public void helpAndAboutOpenAndTheRightSoftKeyReturns() {
        openMenu();
        // Help at index 4 and About at index 5 open screens 5 and 6. The count of Downs starts
        // again from 0 because the right soft key resets selectedItem.
        for (int item = 4; item <= 5; item++) {
            for (int i = 0; i < item; i++) {
                press(DOWN);
            }
            press(FIRE);
            assertEquals(item + 1, canvas.menu.screenState);
            canvas.paint(screen.getGraphics());
            assertTrue(hasColor(15, 30, 150, 30, 0xFFFFFF));
            press(RIGHT_SOFT);
            assertEquals(0, canvas.menu.screenState);
            assertEquals(0, canvas.menu.selectedItem);
        }
    }

    @Test
    public void exitEndsTheMidlet() {
        openMenu();
        // Up wraps to Exit; once the MIDlet has ended the emulator holds no context for it.
        press(UP);
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void play() {
        startStage();
        LevelScreen world = canvas.world;
        PlayerSprite2 player = world.player;
        TileMap map = world.mapLayer;
        Enemy enemy = (Enemy) world.sprites.elementAt(0);
        // Enemies are moved far down, out of the way of the moves below.
        for (int i = 0; i < world.sprites.size(); i++) {
            ((Enemy) world.sprites.elementAt(i)).setPosition(0, 600);
        }

        player.setPosition(60, 120);
        // One frame of Right moves the player 6 pixels while the map is not scrolling.
        hold(RIGHT, 1);
        assertEquals(66, player.posX);
        // Just below the base of the first decoration, at map (200, 462).
        player.setPosition(map.posX + 190, map.posY + 437);
        // One frame of Up is blocked by the decoration, so posY stays the same.
        hold(UP, 1);
        assertEquals(map.posY + 437, player.posY);

        // At x 100 the player stays put and the map scrolls 6 instead. After 40 frames the map is
        // near its right end, where the player walks on until a wall stops both.
        player.setPosition(100, 120);
        int mapX = map.posX;
        hold(RIGHT, 1);
        assertEquals(100, player.posX);
        assertEquals(mapX - 6, map.posX);
        hold(RIGHT, 40);
        mapX = map.posX;
        assertTrue(mapX < -(map.getWidth() - 176) + 20);
        int wallX = player.posX;
        assertTrue(wallX > 100);
        hold(RIGHT, 3);
        assertEquals(wallX, player.posX);
        assertEquals(mapX, map.posX);
        // 60 frames of Left bring the map back near 0 and the player near the left edge.
        hold(LEFT, 60);
        assertTrue(map.posX > -20);
        assertTrue(player.posX < 30);

        player.setPosition(40, 120);
        // Health 10 leaves room for four hits without a kill.
        enemy.health = 10;
        strike(enemy);
        assertEquals(9, enemy.health);
        // Fire pressed two frames into a slash chains the next slash, and each slash takes 1
        // health.
        frames(2);
        press(FIRE);
        frames(2);
        assertEquals(GameConstants.STATE_SLASH_2, player.animState);
        assertEquals(8, enemy.health);
        frames(2);
        press(FIRE);
        frames(2);
        assertEquals(GameConstants.STATE_SLASH_3, player.animState);
        assertEquals(7, enemy.health);

        untilIdle();
        // Placed 54 pixels beyond a standing slash's reach; the dash covers more than 18 pixels in
        // three frames, and its slash lands.
        enemy.setPosition(player.posX + 54 + 42 - enemy.offsetX, player.posY + 25 - enemy.offsetY);
        int dashFrom = player.posX;
        press(DASH);
        frames(3);
        assertTrue(player.posX - dashFrom > 3 * 6);
        press(FIRE);
        frames(2);
        assertEquals(6, enemy.health);

        untilIdle();
        // An item placed in the player's path is taken on the next step, adding 2 health and
        // leaving the list.
        AnimatedSprite item = (AnimatedSprite) world.items.elementAt(0);
        item.setPosition(player.posX + 30, player.posY + 33);
        player.health = 5;
        hold(RIGHT, 1);
        assertEquals(7, player.health);
        assertEquals(0, world.items.size());
    }

    @Test
    public void roundsAdvanceWithGoAndTheScrollAndTheLastEndsInDemoComplete() {
        startStage();
        LevelScreen world = canvas.world;
        world.player.setPosition(60, 120);
        // Killing every enemy ends the round; the next one starts and "Go ^" shows.
        killAll();
        untilRound(2);
        // The removed enemies burst into dots, away from where "Go ^" is painted.
        assertTrue(hasColor(0, 31, 176, 146, YELLOW));
        assertTrue(goShown());
        int mapY = world.mapLayer.posY;
        // Holding Up starts the map scrolling, which ends within 60 frames with the map moved down
        // more than 150.
        canvas.keyPressed(UP);
        for (int i = 0; i < 60 && !world.scrolling; i++) {
            frame();
        }
        assertTrue(world.scrolling);
        for (int i = 0; i < 60 && world.scrolling; i++) {
            frame();
        }
        canvas.keyReleased(UP);
        assertTrue(world.mapLayer.posY - mapY > 150);
        world.player.setPosition(60, 120);
        killAll();
        untilRound(3);
        assertTrue(goShown());
        // The last kills' timer runs out while the frame counter is below 10, so the ending waits.
        while (world.frameCounter != 40) {
            frame();
        }
        killAll();
        for (int i = 0; i < 70 && world.sprites.size() > 0; i++) {
            frame();
        }
        assertTrue(world.frameCounter < 10);
        playToTheEnding();
        // Yellow in this box marks Demo complete; after a death the same box has none.
        assertTrue(hasColor(40, 85, 38, 14, YELLOW));
        press(FIRE);
        // Fire leaves the ending for a fresh menu, whose first item is Start again.
        assertEquals(GameConstants.SCREEN_MENU, canvas.state);
        assertEquals("Start", canvas.menu.menuItems[0]);
    }

    @Test
    public void thePlayersDeathEndsInFail() {
        startStage();
        // Damage equal to health ends the player at once.
        canvas.world.player.takeDamage(canvas.world.player.health);
        playToTheEnding();
        assertFalse(hasColor(40, 85, 38, 14, YELLOW));
        assertTrue(hasColor(80, 100, 30, 14, YELLOW));
    }

    @Test
    public void theRightSoftKeyInPlayOpensContinueAndContinueResumes() {
        startStage();
        LevelScreen world = canvas.world;
        world.player.setPosition(60, 120);
        // The right soft key in play opens the menu with Continue in place of Start.
        press(RIGHT_SOFT);
        assertEquals(GameConstants.SCREEN_MENU, canvas.state);
        assertEquals("Continue", canvas.menu.menuItems[0]);
        // In a running game Level is passed over both ways.
        press(DOWN);
        assertEquals(2, canvas.menu.selectedItem);
        press(UP);
        assertEquals(0, canvas.menu.selectedItem);
        press(FIRE);
        assertEquals(GameConstants.SCREEN_PLAY, canvas.state);
        // Continue keeps the same world and the player's position instead of loading again.
        assertTrue(world == canvas.world);
        assertEquals(0, world.phase);
        assertEquals(60, world.player.posX);
    }

    void openMenu() {
        waitUntil(() -> canvas.menuReady);
        press(FIRE);
    }

    /** Starts stage 1 from the menu and plays its intro through to phase 0. */
    void startStage() {
        openMenu();
        press(FIRE);
        waitUntil(() -> canvas.state == GameConstants.SCREEN_PLAY);
        holdLoop();
        // Seeded after the loop is held, so every draw from here on repeats between runs.
        GameUtil.random = new Random(7);
        for (int i = 0; i < 250 && canvas.world.phase == -1; i++) {
            frame();
        }
        // Waits out any animation the intro left running.
        untilIdle();
    }

    /** Holds the loop thread, so that frames run only here. */
    void holdLoop() {
        GameConstants.paused = true;
        try {
            // 300 ms gives the loop thread time to see the flag, so none of its frames overlap the
            // ones run here.
            Thread.sleep(300);
        } catch (InterruptedException e) {}
    }

    /** One frame of the loop thread in play, then its paint. */
    void frame() {
        // Held directions reach the player only in phase 0, as in the loop.
        if (canvas.world.phase == 0) {
            canvas.sendHeldDirection();
        }
        canvas.world.update();
        canvas.paint(screen.getGraphics());
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    void hold(int key, int count) {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    void untilIdle() {
        // At most 40 frames, so a stuck animation fails the next check instead of hanging.
        for (int i = 0; i < 40 && canvas.world.player.animState != GameConstants.STATE_IDLE; i++) {
            frame();
        }
    }

    /** Puts the enemy where the player's slashes to the right land, turns right and strikes. */
    void strike(Enemy enemy) {
        PlayerSprite2 player = canvas.world.player;
        untilIdle();
        enemy.setPosition(player.posX + 42 - enemy.offsetX, player.posY + 25 - enemy.offsetY);
        // Right is released before any frame runs, so sendHeldDirection never walks the player
        // toward the enemy.
        canvas.keyPressed(RIGHT);
        press(FIRE);
        canvas.keyReleased(RIGHT);
        frames(2);
    }

    void killAll() {
        for (int i = 0; i < canvas.world.sprites.size(); i++) {
            Enemy enemy = (Enemy) canvas.world.sprites.elementAt(i);
            // Health 1 makes a single strike a kill.
            enemy.health = 1;
            strike(enemy);
            assertEquals(GameConstants.STATE_DEAD, enemy.animState);
        }
    }

    /** Plays on until the ending has shown for 51 frames, after which Fire leaves it. */
    void playToTheEnding() {
        // Phase 1 is the ending; 70 frames give a death or the last kills time to play out.
        for (int i = 0; i < 70 && canvas.world.phase == 0; i++) {
            frame();
        }
        assertEquals(1, canvas.world.phase);
        frames(51);
    }

    void untilRound(int round) {
        for (int i = 0; i < 70 && canvas.world.round < round; i++) {
            frame();
        }
        assertEquals(round, canvas.world.round);
        assertTrue(canvas.world.roundStarted);
    }

    /** Whether "Go ^" is painted, once the sparks of the last kills are gone. */
    boolean goShown() {
        // 11 frames let the sparks fade first, and (80, 14) is where "Go ^" is painted.
        frames(11);
        return hasColor(80, 14, 30, 16, YELLOW);
    }

    boolean hasColor(int x, int y, int width, int height, int rgb) {
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, x, y, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off because getRGB returns ARGB.
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    void waitUntil(BooleanSupplier condition) {
        // Polls every 50 ms for up to 10 seconds, then fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
        assertTrue(condition.getAsBoolean());
    }
}
