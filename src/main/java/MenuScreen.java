/*
 * Holds the title menu's state and draws it. screenState 0 is the main menu. selectMenuItem turns
 * the highlighted item into screenState (item index + 1), and paintScreen uses that number to pick
 * a sub-screen. handleKey changes the selection, the difficulty or the music setting depending on
 * screenState, and resetMenu returns to the main menu. Screens with no case in paintScreen, such
 * as 1 or 7, show only the black fill.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    /**
     * selectedItem indexes this array; resetMenu rewrites the label of item 0.
     */
    String[] menuItems;
    int pendingMode;
    Image[] images;
    int screenState;
    int screenWidth;
    int screenHeight;
    /**
     * Kept between 0 and lastItemIndex by the wrapping in handleKey.
     */
    int selectedItem;
    /**
     * One of 2, 4 or 8. paintDifficulty shows 8 as easy, 4 as normal and 2 as hard.
     */
    int difficulty;
    /**
     * 1 while the music is off, 0 while it is on.
     */
    int musicOff;
    int lastItemIndex;
    Progress progress;
    public MenuScreen(int width, int height, Image[] menuImages) {
        this.menuItems = new String[]{
                "Start", "Level", "Load", "Option", "Help", "About", "Exit"
        };
        pendingMode = 0;
        screenState = 0;
        lastItemIndex = 6;
        selectedItem = 0;
        difficulty = 4;
        musicOff = 0;
        screenWidth = width;
        screenHeight = height;
        progress = new Progress();
        images = menuImages;
    }

    /**
     * Clears to black and sets the small font before every screen; paintMainMenu switches to the
     * medium font for its label.
     */
    protected void paintScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (screenState) {
            case 0: {
                paintMainMenu(g);
                break;
            }
            case 2: {
                paintDifficulty(g);
                break;
            }
            case 3: {
                g.setColor(255, 255, 0);
                g.drawString("no record", 50, screenHeight / 2,
                        Graphics.TOP|Graphics.LEFT);
                break;
            }
            case 4: {
                paintMusic(g);
                break;
            }
            case 5: {
                paintHelp(g);
                break;
            }
            case 6: {
                paintAbout(g);
                break;
            }
        }
    }

    public void paintMainMenu(Graphics g) {
        // Positions are fixed pixels, and images needs at least six entries.
        g.drawImage(images[0], 6, 18,
                Graphics.TOP|Graphics.LEFT);
        g.drawImage(images[1], 74, 115,
                Graphics.TOP|Graphics.LEFT);
        g.drawImage(images[2], 0, 138,
                Graphics.TOP|Graphics.LEFT);
        g.drawImage(images[3], 18, 190,
                Graphics.TOP|Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        GameUtil.drawText(g, menuItems[selectedItem], screenWidth/2, 163, Graphics.TOP|Graphics.HCENTER);
        // Image 5 is drawn left of the label and image 4 to the right; they are hidden at the
        // first item and at index 6 respectively.
        if (selectedItem != 0) {
            g.drawImage(images[5], 30, 167,
                    Graphics.TOP|Graphics.LEFT);
        }
        if (selectedItem != 6) {
            g.drawImage(images[4], 132, 167,
                    Graphics.TOP|Graphics.LEFT);
        }
    }

    public void paintDifficulty(Graphics g) {
        g.setColor(160, 160, 0);
        g.drawString("easy", 88, 50, Graphics.TOP|Graphics.HCENTER);
        g.drawString("normal", 88, 90, Graphics.TOP|Graphics.HCENTER);
        g.drawString("hard", 88, 130, Graphics.TOP|Graphics.HCENTER);
        g.setColor(255, 255, 0);
        // The chosen level is redrawn in a brighter color over its dim copy. Any value other than
        // 8 or 4 highlights hard.
        if (difficulty == 8) {
            g.drawString("easy", 88, 50, Graphics.TOP|Graphics.HCENTER);
        } else if (difficulty == 4) {
            g.drawString("normal", 88, 90, Graphics.TOP|Graphics.HCENTER);
        } else {
            g.drawString("hard", 88, 130, Graphics.TOP|Graphics.HCENTER);
        }
    }

    public void paintMusic(Graphics g) {
        g.setColor(255, 255, 0);
        g.drawString("Music:", 30, 50, Graphics.TOP|Graphics.LEFT);
        g.drawString("On", 40, 80, Graphics.TOP|Graphics.LEFT);
        g.drawString("Off", screenWidth - 80, 80,
                Graphics.TOP|Graphics.LEFT);
        // A box around On or Off marks the current setting.
        if (musicOff == 0) {
            g.drawRect(38, 78, 20, 20);
        } else {
            g.drawRect(screenWidth - 82, 78, 20, 20);
        }
    }

    public void paintHelp(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawString("Button 2----Up", 30, 30, Graphics.TOP|Graphics.LEFT);
        g.drawString("Button 4----Left", 30, 50, Graphics.TOP|Graphics.LEFT);
        g.drawString("Button 6----Right", 30, 70, Graphics.TOP|Graphics.LEFT);
        g.drawString("Button 8----Down", 30, 90, Graphics.TOP|Graphics.LEFT);
        g.drawString("Button 5----Fight", 30, 110, Graphics.TOP|Graphics.LEFT);
        g.drawString("Button #----Fast Move", 30, 130, Graphics.TOP|Graphics.LEFT);
        g.drawString("Right softkey----Return", 30, 150, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Fixed contact lines drawn at set positions.
     */
    public void paintAbout(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawString("Developer:Pixel Works", 15, 40, Graphics.TOP|Graphics.LEFT);
        g.drawString("www.pixelworks.example", 15, 60, Graphics.TOP|Graphics.LEFT);
        g.drawString("telephone:", 15, 80, Graphics.TOP|Graphics.LEFT);
        g.drawString("000-00000000", 15, 110, Graphics.TOP|Graphics.LEFT);
        g.drawString("service@", 15, 150, Graphics.TOP|Graphics.LEFT);
        g.drawString("pixelworks.example", 25, 180, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Keys 13 and -13 move the main-menu selection with wraparound. On the difficulty screen they
     * double or halve the value instead: 13 goes 2, 4, 8, then 16 wraps to 2; -13 goes 8, 4, 2,
     * then 1 wraps to 8. Keys 14 and -14 both toggle music, and only on screen 4.
     */
    public void handleKey(int keyCode) {
        if (keyCode == 13) {
            if (screenState == 0) {
                if (--selectedItem < 0) {
                    selectedItem = lastItemIndex;
                }
            } else if (screenState == 2) {
                difficulty *= 2;
                if (difficulty > 8) {
                    difficulty = 2;
                }
            }
        } else if (keyCode == -13) {
            if (screenState == 0) {
                if (++selectedItem > lastItemIndex) {
                    selectedItem = 0;
                }
            } else if (screenState == 2) {
                difficulty /= 2;
                if (difficulty < 2) {
                    difficulty = 8;
                }
            }
        } else if (keyCode == -14 || keyCode == 14) {
            if (screenState == 4){
                if (musicOff == 1) {
                    musicOff = 0;
                    // Turning music on sets the shared GameUtil flag and also starts the menu
                    // tune.
                    GameUtil.musicEnabled = true;
                    GameUtil.playMusic("menu", -1);
                } else {
                    musicOff = 1;
                    GameUtil.musicEnabled = false;
                    GameUtil.stopMusic();
                }
            }
        }
    }

    /**
     * Opens the highlighted item's screen. Load (index 2, screen 3) without a saved record returns
     * -3 while screenState stays 3 and paints "no record". Every other case returns the screen
     * number.
     */
    public int selectMenuItem() {
        screenState = selectedItem + 1;
        if (screenState == 3) {
            if (!progress.hasRecord()) {
                return -screenState;
            }
        }
        return screenState;
    }

    /**
     * Returns to the first main-menu item. Phase 5 labels it Start and phase 6 labels it Continue;
     * any other phase keeps the current label.
     */
    public void resetMenu(int currentPhase) {
        selectedItem = 0;
        screenState = 0;
        if (currentPhase == 5) {
            menuItems[0] = "Start";
        } else if (currentPhase == 6) {
            menuItems[0] = "Continue";
        }
    }
}
