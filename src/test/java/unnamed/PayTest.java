/*
 * Sets sentCount to 0 as if the trial game were played, then opens a game row to reach the pay
 * canvas. Sends by tapping, waits for the failure page (state 27) that the emulator's SMS gives,
 * then walks that page's soft keys back to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import midlet0.DDZ;

public class PayTest {

    @Test
    public void afterTheTrialSendingFailsWithTheEmulatorsSmsAndThePageScrollsBack() {
        DDZ midlet = Phone.start();
        // the one-game trial has been played
        GameCanvas.sentCount = 0;
        Phone.key('1');
        Phone.key(GameConstants.keyDown);
        Phone.key(GameConstants.keyFire);
        final GameCanvas pay = (GameCanvas) Phone.shows(GameCanvas.class);
        assertSame(midlet.gameCanvas, pay);
        // a tap on the left soft-key corner sends
        Phone.tap(5, pay.getHeight() - 5);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return ((Byte) Phone.get(pay, "state")).byteValue() == 27;
            }
        });
        assertSame(SmsSender.failureMessages, Phone.get(pay, "messages"));
        for (int i = 0; i < SmsSender.failureMessages.length; i++) {
            assertTrue(SmsSender.failureMessages[i].length() <= 9);
        }
        // Nothing was sent, so the count is unchanged.
        assertEquals(0, GameCanvas.sentCount);
        // The left soft key moves to state 28, where down keeps the scroll at 0. The right soft
        // key goes to state 1, and once more returns to the menu.
        Phone.key(GameConstants.keySoftLeft);
        assertEquals(28, ((Byte) Phone.get(pay, "state")).byteValue());
        Phone.key(GameConstants.keyDown);
        assertEquals(0, Phone.getInt(pay, "scrollOffset"));
        Phone.key(GameConstants.keySoftRight);
        assertEquals(1, ((Byte) Phone.get(pay, "state")).byteValue());
        Phone.key(GameConstants.keySoftRight);
        Phone.shows(MenuCanvas.class);
    }
}
