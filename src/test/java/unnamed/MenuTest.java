/*
 * Checks the main menu's keys, taps and rows on the one MenuCanvas the midlet holds. Tests run in
 * name order. Each calls toMenu, which leaves the title screen if it still shows and walks the
 * selection back to row 0, so every test starts from the first row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import midlet0.DDZ;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private final DDZ midlet = Phone.start();
    private final MenuCanvas menu = midlet.mainMenu;

    private void toMenu() {
        if (Phone.getInt(menu, "state") == 0) {
            Phone.key('1');
        }
        assertEquals(1, Phone.getInt(menu, "state"));
        // Down wraps at the last row, so repeating it reaches row 0 from any row.
        while (Phone.getInt(menu, "selectedIndex") != 0) {
            Phone.key(GameConstants.keyDown);
        }
    }

    @Test
    public void firstTheTitleThenMenuRowsThatWrapAndTaps() {
        assertSame(menu, Phone.current());
        assertEquals(0, Phone.getInt(menu, "state"));
        toMenu();
        // Up from row 0 wraps to row 4, the last of five. 8 moves down like keyDown, back to 0.
        // Then 2 and down cancel out.
        Phone.key(GameConstants.keyUp);
        assertEquals(4, Phone.getInt(menu, "selectedIndex"));
        Phone.key(GameConstants.keyDownAlt);
        assertEquals(0, Phone.getInt(menu, "selectedIndex"));
        Phone.key(GameConstants.keyUpAlt);
        Phone.key(GameConstants.keyDown);
        assertEquals(0, Phone.getInt(menu, "selectedIndex"));
        // the nav bar's second button is down
        int y = GameConstants.screenHeight - 1;
        // The nav bar starts half of five buttons, each fontHeight + 2 wide, left of centre.
        // Adding fontHeight + 3 lands one pixel inside the second button.
        int x = GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2 + GameConstants.fontHeight + 3;
        Phone.tap(x, y);
        assertEquals(1, Phone.getInt(menu, "selectedIndex"));
    }

    @Test
    public void musicRowStartsAndStopsTheLoopingPlayer() {
        toMenu();
        // Row 2 is music. Fire starts the player, which may reach STARTED only later, hence the
        // wait.
        Phone.keys(new int[]{GameConstants.keyDown, GameConstants.keyDown, GameConstants.keyFire});
        final Player player = (Player) Phone.get(Phone.get(menu, "audioPlayer"), "player");
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return player.getState() == Player.STARTED;
            }
        });
        // A second fire turns sound off and the player leaves STARTED.
        Phone.key(GameConstants.keyFire);
        assertFalse(((Boolean) Phone.get(menu, "soundOn")).booleanValue());
        assertTrue(player.getState() != Player.STARTED);
    }

    @Test
    public void noticeScrollsAndReturns() {
        toMenu();
        // Two ups from row 0 wrap to row 3, the notice page, shown as menu state 3.
        Phone.keys(new int[]{GameConstants.keyUp, GameConstants.keyUp, GameConstants.keyFire});
        assertEquals(3, Phone.getInt(menu, "state"));
        assertTrue(((java.util.Vector) Phone.get(menu, "helpLines")).contains("晨曦团队"));
        // Down twice then up leaves the scroll offset at 1; the right soft key returns to the menu
        // rows.
        Phone.keys(new int[]{GameConstants.keyDown, GameConstants.keyDown, GameConstants.keyUp});
        assertEquals(1, Phone.getInt(menu, "scrollOffset"));
        Phone.key(GameConstants.keySoftRight);
        assertEquals(1, Phone.getInt(menu, "state"));
    }

    @Test
    public void helpPageBackReturnsToMenu() {
        toMenu();
        // Up from row 0 is row 4, which opens the help form.
        Phone.keys(new int[]{GameConstants.keyUp, GameConstants.keyFire});
        HelpScreen help = (HelpScreen) Phone.shows(HelpScreen.class);
        Phone.command((Command) Phone.get(help, "backCommand"));
        Phone.shows(MenuCanvas.class);
    }
}
