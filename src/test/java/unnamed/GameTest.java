/*
 * Games hosted on this phone, driven through menu keys, with fields read through Phone's
 * reflection helpers. The tests run in name order and share one phone and one record store. The
 * chat test leaves a game in play, and the quit test picks up that canvas from Phone.current. The
 * rounds test then starts a fresh game on the trial. stored reads the record that RecordStorage
 * writes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import midlet0.DDZ;

/**
 * Games hosted on this phone against two computer players, through the menu, on a new store whose
 * trial allows one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private final DDZ midlet = Phone.start();

    /**
     * From the title screen (state 0), '1' shows the menu. Fire on the selected row reaches state
     * 2, and a second fire opens the game canvas.
     */
    private DizhuCanvas startGame() {
        MenuCanvas menu = (MenuCanvas) Phone.shows(MenuCanvas.class);
        if (Phone.getInt(menu, "state") == 0) {
            Phone.key('1');
        }
        Phone.key(GameConstants.keyFire);
        assertEquals(2, Phone.getInt(menu, "state"));
        Phone.key(GameConstants.keyFire);
        return (DizhuCanvas) Phone.shows(DizhuCanvas.class);
    }

    /**
     * Plays as a player would until the canvas is in state: bids nothing; with play, leads its
     * lowest card, follows with its highest card when that beats the table, else passes.
     */
    private static void playUntil(DizhuCanvas canvas, int state, boolean play) {
        // A three-minute limit; the assert fails the test if the wanted state never comes.
        long end = System.currentTimeMillis() + 180000;
        while (Phone.getInt(canvas, "state") != state) {
            assertTrue(System.currentTimeMillis() < end);
            boolean myTurn = Phone.getInt(canvas, "currentTurn") == canvas.mySeat;
            // State 2 is bidding: fire takes the default choice, which the javadoc counts as no
            // bid.
            if (myTurn && Phone.getInt(canvas, "state") == 2) {
                Phone.key(GameConstants.keyFire);
            } else if (myTurn && play && Phone.getInt(canvas, "state") == 3) {
                // When this seat played last, the table is its own. Up selects the card under the
                // cursor, the lowest, and fire leads it.
                if (Phone.getInt(canvas, "lastPlayed") == canvas.mySeat) {
                    Phone.keys(new int[]{GameConstants.keyUp, GameConstants.keyFire});
                } else {
                    // When following, right then up selects the highest card. If the turn is still
                    // this seat's after fire, the play was refused and the right soft key passes.
                    Phone.keys(new int[]{GameConstants.keyRight, GameConstants.keyUp, GameConstants.keyFire});
                    if (Phone.getInt(canvas, "currentTurn") == canvas.mySeat) {
                        Phone.key(GameConstants.keySoftRight);
                    }
                }
            }
            // Polls every 100 ms while the host's threads move the game on.
            Phone.sleep(100);
        }
    }

    /**
     * The two ints in the order RecordStorage.save writes them: sent count, then score.
     */
    private static int[] stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("ddzBT9", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        return new int[]{in.readInt(), in.readInt()};
    }

    @Test
    public void chatLineGoesToTheTickerAndAnEmptyOneSendsNothing() {
        DizhuCanvas canvas = startGame();
        playUntil(canvas, 3, false);
        // 0 opens the chat box, and its start command sends the line to the canvas's ticker.
        Phone.key(GameConstants.digit0);
        ChatBox box = (ChatBox) Phone.shows(ChatBox.class);
        box.setString("你好");
        Phone.command((Command) Phone.get(box, "startCommand"));
        Phone.shows(DizhuCanvas.class);
        assertTrue(canvas.messages.contains("孙悟空:你好"));
        int lines = canvas.messages.size();
        Phone.key(GameConstants.digit0);
        Phone.shows(ChatBox.class);
        Phone.command((Command) Phone.get(box, "startCommand"));
        Phone.shows(DizhuCanvas.class);
        // An empty line sends nothing, so the ticker must not grow.
        assertTrue(canvas.messages.size() <= lines);
    }

    @Test
    public void quitDialogTakesTheStakeOffAndLeavesNoHost() throws Exception {
        // Relies on the chat test having left the game canvas showing.
        DizhuCanvas canvas = (DizhuCanvas) Phone.current();
        int score = MenuCanvas.playerScore;
        // The left soft key opens the quit dialog (state 5) and the right one cancels back to play
        // (state 3). Two left presses then open it and confirm.
        Phone.key(GameConstants.keySoftLeft);
        assertEquals(5, Phone.getInt(canvas, "state"));
        Phone.key(GameConstants.keySoftRight);
        assertEquals(3, Phone.getInt(canvas, "state"));
        Phone.keys(new int[]{GameConstants.keySoftLeft, GameConstants.keySoftLeft});
        Phone.shows(MenuCanvas.class);
        // The stake is read after leaving; the score drops by it both in memory and in the store.
        int stake = Phone.getInt(canvas, "stake");
        assertTrue(stake > 0);
        assertEquals(score - stake, MenuCanvas.playerScore);
        assertEquals(score - stake, stored()[1]);
        assertNull(midlet.mainMenu.connection);
    }

    @Test
    public void roundsPlayToTheResultDealAgainAndLeaveTheTrialEnded() throws Exception {
        // The quit test left the trial unplayed, so sentCount is still the new store's -1.
        assertEquals(-1, GameCanvas.sentCount);
        DizhuCanvas canvas = startGame();
        int score = MenuCanvas.playerScore;
        playUntil(canvas, 4, true);
        // Ending the trial game writes sentCount 0.
        assertEquals(0, stored()[0]);
        byte[] changes = (byte[]) Phone.get(canvas, "bidValues");
        // bidValues holds each seat's score change at the result. They sum to zero, and seat 0's
        // change goes to this player's score.
        assertEquals(0, changes[0] + changes[1] + changes[2]);
        assertEquals(score + changes[0], MenuCanvas.playerScore);
        assertEquals(MenuCanvas.playerScore, stored()[1]);
        // 继续 deals again
        Phone.key(GameConstants.keyFire);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                // A hand of 17 cards again means the redeal is in.
                return ((java.util.Vector) Phone.get(Phone.current(), "rankValues")).size() == 17;
            }
        });
        playUntil(canvas, 4, true);
        // 退出 returns to the menu, whose game rows now open the pay screen
        Phone.key(GameConstants.keySoftRight);
        MenuCanvas menu = (MenuCanvas) Phone.shows(MenuCanvas.class);
        assertNull(menu.connection);
        Phone.key(GameConstants.keyFire);
        assertSame(midlet.gameCanvas, Phone.shows(GameCanvas.class));
    }
}
