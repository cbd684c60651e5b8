/*
 * Checks that MenuScreen ignores keys outside the screen that handles them, and that selecting an
 * item or resetting the menu sets screenState and the first item's label.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MenuScreen's keys and selection.
 */
public class MenuTest {

    @Test
    public void keysActOnlyOnTheScreenThatUsesThem() {
        MenuScreen menu = new MenuScreen(176, 208, null);
        // In state 5, up and left change neither the selection, the difficulty (still 4) nor the
        // music flag.
        menu.screenState = 5;
        menu.handleKey(GameConstants.DIR_UP);
        menu.handleKey(GameConstants.DIR_LEFT);
        assertEquals(0, menu.selectedItem);
        assertEquals(4, menu.difficulty);
        assertEquals(0, menu.musicOff);
    }

    @Test
    public void selectionOpensTheItemAndOnlyPhasesFiveAndSixRelabelStart() {
        MenuScreen menu = new MenuScreen(176, 208, null);
        menu.selectedItem = 4;
        assertEquals(5, menu.selectMenuItem());
        assertEquals(5, menu.screenState);
        menu.resetMenu(6);
        assertEquals("Continue", menu.menuItems[0]);
        // Phase 3 leaves the label set by the previous call, so it still reads Continue.
        menu.resetMenu(3);
        assertEquals("Continue", menu.menuItems[0]);
        menu.resetMenu(5);
        assertEquals("Start", menu.menuItems[0]);
        assertEquals(0, menu.screenState);
    }
}
