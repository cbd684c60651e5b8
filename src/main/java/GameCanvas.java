/*
 * Drives the game's screens on a full-screen canvas. The constructor loads the splash, logo and
 * menu images, starts a GameLoader thread for the core images and then the loop thread, which
 * updates play, repaints through an off-screen buffer and paces frames to 120 ms. Key events are
 * routed to MenuScreen or LevelScreen by state, and they also set held-direction flags in
 * GameConstants that the loop and the Fire handler read. GameLoader threads fill menu and world or
 * load a stage and then change state, so state, menuReady, menu and world are written by loader
 * threads and read by the loop and the key handlers.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One loop thread updates and repaints at a fixed frame time; state picks the screen:
 * SCREEN_TITLE for the logo and title, SCREEN_MENU, SCREEN_PLAY, SCREEN_START_PLAY for a single
 * frame that starts the play music, and SCREEN_LOADING while a stage loads.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Null until the first GameLoader finishes its core load; hideNotify checks for that.
     */
    MenuScreen menu;
    /**
     * Built by the core load and handed each stage through loadLevel; play and menu handling read
     * its phase and frameCounter.
     */
    LevelScreen world;
    int width;
    int height;
    /**
     * Starts at SCREEN_TITLE so the GameLoader started in the constructor takes the core and menu
     * image path.
     */
    int state = GameConstants.SCREEN_TITLE;
    long frameStart;
    /**
     * Target frame time in milliseconds; run sleeps off whatever part of it the update and repaint
     * request did not use.
     */
    long frameDelay = 120L;
    long frameEnd;
    /**
     * Off-screen image that paint draws into before copying it to the screen.
     */
    Image backBuffer;
    /**
     * Counts loop frames while unpaused, from 0 up to 101 before wrapping to 0; it drives the
     * loading bar and the title blink, and it is reset when a load starts or finishes.
     */
    int frameCounter = 0;
    Image logoImage;   // Game_Logo1.png
    Image menuImage;   // Menu_13.png
    Image[] splashFrames; // main.c frames
    /**
     * Read by GameLoader to choose which stage StageData loads.
     */
    int stageNumber;
    /**
     * Set true by the core load once menu and world exist; it gates the title screen's Fire key
     * and its menu drawing.
     */
    boolean menuReady;
    /**
     * Copied from the menu when a new game starts and passed to LevelScreen.loadLevel.
     */
    int difficulty;
    mainMidlet midlet;

    public GameCanvas(mainMidlet midlet) {
        this.midlet = midlet;
        // Screen size is fixed rather than read from the canvas; it sizes the back buffer, the
        // menu and the level.
        width = 176;
        height = 208;
        // Cleared so the loop updates from its first frame.
        GameConstants.paused = false;

        splashFrames = new Image[1];
        // Loads one image, index 0, of the main.c set; it becomes the title background once
        // menuReady is set.
        new DataParser().loadImages(splashFrames, "main.c", 0, 1);

        // A failed load leaves that image null.
        try {
            logoImage = Image.createImage("/Game_Logo1.png");
            menuImage = Image.createImage("/Menu_13.png");
        } catch (Exception e) {}

        backBuffer = Image.createImage(width, height);
        // The loader reads state, still SCREEN_TITLE here, so it loads the core images; the loop
        // thread starts at once and shows the logo meanwhile.
        new GameLoader(this).start();
        startThread();
    }

    public void startThread() {
        new Thread(this).start();
    }

    @Override
    protected void paint(Graphics g) {
        // Keeps the screen Graphics so that, when a buffer exists, the buffer can be copied to the
        // screen in one drawImage at the top-left (0x14 is TOP|LEFT).
        Graphics drawTarget = g;
        if (backBuffer != null) {
            g = backBuffer.getGraphics();
        }
        drawScreen(g);
        if (g != drawTarget) {
            drawTarget.drawImage(backBuffer, 0, 0, 0x14);
        }
    }

    @Override
    public void run() {
        while (true) {
            // Example: if the update and the repaint request take 30 ms, the loop sleeps 90 ms; if
            // they take 120 ms or more, it does not sleep.
            frameStart = System.currentTimeMillis();
            // While paused, updates stop but repainting and frame pacing go on.
            if (!GameConstants.paused) {
                // Post-increment: the check sees 101 > 100 and resets, so the values 0 to 101
                // appear.
                if (frameCounter++ > 100) {
                    frameCounter = 0;
                }
                switch (state) {
                    case GameConstants.SCREEN_PLAY:
                        // Held directions reach the level only in phase 0.
                        if (world.phase == 0) {
                            sendHeldDirection();
                        }
                        world.update();
                        break;
                    case GameConstants.SCREEN_START_PLAY:
                        // The loader thread sets SCREEN_START_PLAY after a stage loads; switching
                        // here starts the music once, on the loop thread, before play resumes.
                        state = GameConstants.SCREEN_PLAY;
                        GameUtil.playMusic("misOne", -1);
                        break;
                }
            }
            // repaint only requests a paint; paint and drawScreen run on the UI thread.
            repaint();
            frameEnd = System.currentTimeMillis();
            if (frameEnd - frameStart < frameDelay) {
                try {
                    Thread.sleep((int)(frameDelay - (frameEnd - frameStart)));
                } catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Sends one direction per frame, checking up, then down, then left, then right, or sends -1
     * when none is held; with up and right both held, only DIR_UP is sent.
     */
    public void sendHeldDirection() {
        if (state == GameConstants.SCREEN_PLAY) {
            if (GameConstants.upHeld) {
                world.handleInput(GameConstants.DIR_UP);
            } else if (GameConstants.downHeld) {
                world.handleInput(GameConstants.DIR_DOWN);
            } else if (GameConstants.leftHeld) {
                world.handleInput(GameConstants.DIR_LEFT);
            } else if (GameConstants.rightHeld) {
                world.handleInput(GameConstants.DIR_RIGHT);
            } else {
                world.handleInput(-1);
            }
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        // Both switches below run for every key: the first on raw key codes, the second on the
        // mapped game action.
        int gameAction = getGameAction(keyCode);
        switch (keyCode) {
            // From play, -7 opens the menu unless the player died or phase 1 has passed 50 frames;
            // from the menu it calls resetMenu(5) in phase -2 and resetMenu(6) otherwise.
            case -7:
                if (state == GameConstants.SCREEN_PLAY) {
                    if (world.player.animState != GameConstants.STATE_DEAD && (world.phase != 1 || world.frameCounter <= 50)) {
                        state = GameConstants.SCREEN_MENU;
                        GameUtil.playMusic("menu", -1);
                        menu.resetMenu(6);
                    }
                } else if (state == GameConstants.SCREEN_MENU) {
                    if (world.phase == -2) {
                        menu.resetMenu(5);
                    } else {
                        menu.resetMenu(6);
                    }
                }
                break;
            case -6:
                if (state == GameConstants.SCREEN_PLAY && world.phase == 1 && world.frameCounter > 50) {
                }
                break;
            default:
                break;
        }

        switch (gameAction) {
            case UP:
                if (state == GameConstants.SCREEN_MENU) {
                    if (world.phase != -2) {
                        // Outside phase -2, Up on item 2 sends DIR_UP twice, and Down on item 0
                        // below sends DIR_DOWN twice.
                        if (menu.selectedItem == 2) menu.handleKey(GameConstants.DIR_UP);
                    }
                    menu.handleKey(GameConstants.DIR_UP);
                }
                // The held flags are set in every state and cleared in keyReleased;
                // sendHeldDirection and the Fire handler read them.
                GameConstants.upHeld = true;
                break;
            case DOWN:
                if (state == GameConstants.SCREEN_MENU) {
                    if (world.phase != -2) {
                        if (menu.selectedItem == 0) menu.handleKey(GameConstants.DIR_DOWN);
                    }
                    menu.handleKey(GameConstants.DIR_DOWN);
                }
                GameConstants.downHeld = true;
                break;
            case LEFT:
                if (state == GameConstants.SCREEN_MENU) menu.handleKey(GameConstants.DIR_LEFT);
                GameConstants.leftHeld = true;
                break;
            case RIGHT:
                if (state == GameConstants.SCREEN_MENU) menu.handleKey(GameConstants.DIR_RIGHT);
                GameConstants.rightHeld = true;
                break;
            case FIRE:
                if (state == GameConstants.SCREEN_MENU) {
                    if (menu.screenState == 0) {
                        // Results acted on: 7 stops the music and exits; 1 resumes play when the
                        // first item reads Continue; 1 otherwise, or -3, loads stage 1. Any other
                        // result does nothing here.
                        int selected = menu.selectMenuItem();
                        if (selected == 7) {
                            GameUtil.stopMusic();
                            midlet.exitApp();
                        } else if (selected == 1 && menu.menuItems[0].equals("Continue")) {
                            state = GameConstants.SCREEN_PLAY;
                            GameUtil.playMusic("misOne", -1);
                        } else if (selected == 1 || selected == -3) {
                            // The title images are drawn only in SCREEN_TITLE, which the code
                            // never returns to, so their references are dropped.
                            logoImage = null;
                            menuImage = null;
                            splashFrames = null;
                            // Restarts the loading bar at its left end.
                            frameCounter = 0;
                            // state must be SCREEN_LOADING before the loader starts, since
                            // GameLoader.run picks stage loading by reading state.
                            state = GameConstants.SCREEN_LOADING;
                            stageNumber = 1;
                            difficulty = menu.difficulty;
                            new GameLoader(this).start();
                        }
                    }
                } else if (state == GameConstants.SCREEN_PLAY) {
                    if (world.phase == 0) {
                        // Fire in phase 0 turns the player to the held direction, with the same
                        // priority as sendHeldDirection, then calls onAnimationEnd.
                        if (GameConstants.upHeld) world.player.setHeading(GameConstants.DIR_UP);
                        else if (GameConstants.downHeld) world.player.setHeading(GameConstants.DIR_DOWN);
                        else if (GameConstants.leftHeld) world.player.setHeading(GameConstants.DIR_LEFT);
                        else if (GameConstants.rightHeld) world.player.setHeading(GameConstants.DIR_RIGHT);
                        world.player.onAnimationEnd();
                    } else if (world.phase == 1 && world.frameCounter > 50) {
                        world.phase = -2;
                        state = GameConstants.SCREEN_MENU;
                        GameUtil.playMusic("menu", -1);
                        menu.resetMenu(5);
                    }
                } else if (state == GameConstants.SCREEN_TITLE && menuReady) {
                    state = GameConstants.SCREEN_MENU;
                }
                break;
            // The dash key.
            case GAME_D:
                if (state == GameConstants.SCREEN_PLAY && world.phase == 0 && !world.scrolling) {
                    world.player.startDash();
                }
                break;
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        // Releasing a key clears only its own flag, so a direction that is still held keeps being
        // sent by sendHeldDirection.
        switch (getGameAction(keyCode)) {
            case UP: GameConstants.upHeld = false; break;
            case DOWN: GameConstants.downHeld = false; break;
            case LEFT: GameConstants.leftHeld = false; break;
            case RIGHT: GameConstants.rightHeld = false; break;
            case GAME_D: GameConstants.dashHeld = false; break;
        }
    }

    public void tick() { onTick(); }
    public void onTick() {}

    @Override
    protected void hideNotify() {
        // Before the first load there is no menu to pause into.
        if (menu != null) {
            state = GameConstants.SCREEN_MENU;
            menu.resetMenu(6);
        }
        // Exceptions from stopping are ignored, as in showNotify, so a null or idle player does
        // not stop the hide from completing.
        try { GameUtil.player.stop(); } catch (Exception e) {}
    }

    @Override
    protected void showNotify() {
        try { GameUtil.player.start(); } catch (Exception e) {}
    }

    private void drawScreen(Graphics g) {
        switch (state) {
            case GameConstants.SCREEN_LOADING:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.setColor(255, 255, 255);
                g.drawString("loading", 20, 140, 0x14);
                g.setColor(80, 0, 0);
                // The bar grows two pixels per frame: at frameCounter 30 the outer lines run from
                // x 20 to 80, and the middle red line runs from 19 to 81.
                g.drawLine(20, 159, 20 + frameCounter * 2, 159);
                g.drawLine(20, 161, 20 + frameCounter * 2, 161);
                g.setColor(255, 0, 0);
                g.drawLine(19, 160, 21 + frameCounter * 2, 160);
                break;
            case GameConstants.SCREEN_TITLE:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, width, height);
                if (menuReady) {
                    g.drawImage(splashFrames[0], 0, 0, 0x14);
                    // The menu image is skipped every sixth frame, which makes it blink; the break
                    // leaves only the switch, so Demo is still drawn.
                    if (frameCounter % 6 == 0) break;
                    g.drawImage(menuImage, width / 2 - menuImage.getWidth() / 2, height - 50, 0x14);
                } else if (frameCounter <= 10) {
                    // Anchor 3 is HCENTER|VCENTER, which centres the logo on the screen.
                    g.drawImage(logoImage, width / 2, height / 2, 3);
                } else if (frameCounter > 10 && frameCounter <= 20) {
                    g.drawImage(logoImage, width / 2, height / 2, 3);
                } else if (frameCounter > 20) {
                    g.drawImage(logoImage, width / 2, height / 2, 3);
                }
                break;
            case GameConstants.SCREEN_MENU:
                menu.paintScreen(g);
                break;
            case GameConstants.SCREEN_PLAY:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                world.paint(g);
                break;
            default:
                break;
        }
        // "Demo" is drawn over every state.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(255, 0, 0);
        g.drawString("Demo", 50, 50, 0x14);
    }

    static class GameLoader extends Thread {
        private final GameCanvas canvas;

        GameLoader(GameCanvas canvas) {
            this.canvas = canvas;
        }

        @Override
        public void run() {
            ResourceLoader loader = new ResourceLoader();
            StageData stage = new StageData();
            // The mode follows canvas.state at start: SCREEN_TITLE loads core and menu images,
            // SCREEN_LOADING loads stage stageNumber.
            if (canvas.state == GameConstants.SCREEN_TITLE) {
                loader.setMode(1);
                loader.start();
            } else if (canvas.state == GameConstants.SCREEN_LOADING) {
                stage.setStage(canvas.stageNumber);
                loader.setStageData(stage);
                loader.setMode(2);
                loader.start();
            }
            // Polls every 100 ms until the ResourceLoader thread sets finished.
            while (!loader.finished) {
                try { Thread.sleep(100L); } catch (Exception e) {}
            }
            switch (loader.mode) {
                case 1:
                    // menu and world are assigned before menuReady, so code gated on menuReady
                    // finds them already built.
                    canvas.menu = new MenuScreen(canvas.width, canvas.height, loader.menuImages);
                    canvas.world = new LevelScreen(loader.poleImages, loader.swordImages, loader.toolImages, canvas.width, canvas.height);
                    canvas.menuReady = true;
                    GameUtil.playMusic("menu", -1);
                    break;
                case 2:
                    // Uses the world built by the core load, so a stage load depends on that load
                    // having finished; the frame types, frame sets and stage images come from the
                    // loader.
                    canvas.world.loadLevel(loader.frameTypes, loader.frameSets, loader.stageImages, stage, canvas.difficulty);
                    canvas.frameCounter = 0;
                    // SCREEN_START_PLAY rather than SCREEN_PLAY, so the loop thread starts the
                    // stage music on its next frame.
                    canvas.state = GameConstants.SCREEN_START_PLAY;
                    break;
                default:
                    break;
            }
        }
    }
}
