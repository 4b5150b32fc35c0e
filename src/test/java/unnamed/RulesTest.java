/*
 * Checks the card rules and how the canvas handles messages. Rank lists become Vectors of Integer
 * and go through CardUtil.evaluate, and the type, base rank, count and kicker mode of the
 * resulting HandEval are compared. CardUtil.beats takes the play on the table first and the answer
 * second. The canvas tests need the emulator started through Phone, feed byte messages to
 * onMessage, and read private fields back by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class RulesTest {

    static Vector ranks(int[] values) {
        Vector v = new Vector();
        for (int i = 0; i < values.length; i++) {
            v.addElement(new Integer(values[i]));
        }
        return v;
    }

    static HandEval eval(int[] values) {
        return CardUtil.evaluate(ranks(values));
    }

    /**
     * The count covers only the main cards, so {3, 7, 7, 7, 8, 8, 8, 16} gives count 6 with kicker
     * mode 1.
     */
    private static void assertPlay(int type, int base, int count, int kickerMode, int[] values) {
        HandEval play = eval(values);
        assertEquals(type, play.type);
        assertEquals(base, play.baseRank);
        assertEquals(count, play.count);
        assertEquals(kickerMode, play.kickerMode);
    }

    @Test
    public void eachTypeIsRecognized() {
        assertPlay(1, 5, 1, 0, new int[]{5});
        assertPlay(2, 15, 2, 0, new int[]{15, 15});
        assertPlay(3, 9, 3, 0, new int[]{9, 9, 9});
        assertPlay(3, 9, 3, 1, new int[]{4, 9, 9, 9});
        assertPlay(3, 9, 3, 2, new int[]{9, 9, 9, 13, 13});
        assertPlay(1, 10, 5, 0, new int[]{10, 11, 12, 13, 14});
        assertPlay(2, 3, 6, 0, new int[]{3, 3, 4, 4, 5, 5});
        assertPlay(3, 3, 6, 0, new int[]{3, 3, 3, 4, 4, 4});
        assertPlay(3, 7, 6, 1, new int[]{3, 7, 7, 7, 8, 8, 8, 16});
        assertPlay(3, 7, 6, 2, new int[]{3, 3, 7, 7, 7, 8, 8, 8, 9, 9});
        assertPlay(4, 5, 4, 1, new int[]{3, 5, 5, 5, 5, 17});
        assertPlay(4, 5, 4, 2, new int[]{3, 3, 5, 5, 5, 5, 6, 6});
        assertPlay(5, 7, 4, 0, new int[]{7, 7, 7, 7});
        assertPlay(6, 16, 2, 0, new int[]{16, 17});
    }

    @Test
    public void nearMissesAreRefused() {
        // Each case is one step from a valid play: a four-card run, a run up to 15, two pairs
        // alone, two unmatched cards, a triple with two unequal kickers, a triple chain through
        // 15, four of a kind with one kicker, and the jokers with an extra card.
        assertNull(eval(new int[]{3, 4, 5, 6}));
        assertNull(eval(new int[]{11, 12, 13, 14, 15}));
        assertNull(eval(new int[]{3, 3, 4, 4}));
        assertNull(eval(new int[]{3, 4}));
        assertNull(eval(new int[]{3, 3, 3, 4, 5}));
        assertNull(eval(new int[]{13, 13, 13, 14, 14, 14, 15, 15, 15}));
        assertNull(eval(new int[]{5, 5, 5, 5, 6}));
        assertNull(eval(new int[]{3, 16, 17}));
    }

    @Test
    public void whichPlayBeatsWhich() {
        HandEval single9 = eval(new int[]{9});
        assertTrue(CardUtil.beats(new HandEval(0, 0, 0), single9));
        assertTrue(CardUtil.beats(single9, eval(new int[]{15})));
        assertFalse(CardUtil.beats(single9, eval(new int[]{8})));
        assertFalse(CardUtil.beats(single9, eval(new int[]{10, 10})));
        // straights must match in length, triples in their kickers
        assertFalse(CardUtil.beats(eval(new int[]{3, 4, 5, 6, 7}), eval(new int[]{4, 5, 6, 7, 8, 9})));
        assertTrue(CardUtil.beats(eval(new int[]{3, 4, 5, 6, 7}), eval(new int[]{4, 5, 6, 7, 8})));
        assertFalse(CardUtil.beats(eval(new int[]{3, 9, 9, 9}), eval(new int[]{4, 4, 10, 10, 10})));
        assertTrue(CardUtil.beats(eval(new int[]{3, 9, 9, 9}), eval(new int[]{4, 10, 10, 10})));
        // bombs over all but a higher bomb and the jokers
        HandEval bomb6 = eval(new int[]{6, 6, 6, 6});
        // Consecutive pairs lose to a bomb, while four 3s with two pairs evaluate as type 4 and do
        // not beat one.
        assertTrue(CardUtil.beats(eval(new int[]{3, 3, 4, 4, 5, 5}), bomb6));
        assertTrue(CardUtil.beats(bomb6, eval(new int[]{7, 7, 7, 7})));
        assertFalse(CardUtil.beats(bomb6, eval(new int[]{5, 5, 5, 5})));
        assertFalse(CardUtil.beats(bomb6, eval(new int[]{3, 3, 3, 3, 15, 15, 16, 16})));
        HandEval jokers = eval(new int[]{16, 17});
        assertTrue(CardUtil.beats(bomb6, jokers));
        assertFalse(CardUtil.beats(jokers, eval(new int[]{15, 15, 15, 15})));
    }

    @Test
    public void packetsAsTheCanvasReadsThemBack() {
        // DizhuCanvas is built on the running MIDlet, so Phone.start must bring it to the main
        // menu first.
        DizhuCanvas canvas = new DizhuCanvas(Phone.start());
        assertEquals(0, PacketBuilder.pingPacket()[0]);
        byte[] bid = PacketBuilder.bidPacket(2, 3);
        assertEquals(10, bid[0]);
        assertEquals(2, bid[1]);
        assertEquals(3, bid[2]);
        canvas.onMessage(new byte[]{1, 0, 1, 1, 1});
        assertEquals(0, canvas.mySeat);
        // a pair of nines of seat 1, then the two jokers of seat 2
        canvas.onMessage(PacketBuilder.playPacket(1, ranks(new int[]{3, 0}), ranks(new int[]{9, 9}), 0));
        assertEquals(ranks(new int[]{9, 9}), ((Vector[]) Phone.get(canvas, "playedRanks"))[1]);
        assertEquals(ranks(new int[]{3, 0}), ((Vector[]) Phone.get(canvas, "playedSuits"))[1]);
        // No hand was dealt to this canvas, and the two-card play is expected to leave seat 1's
        // count at -2.
        assertEquals(-2, ((int[]) Phone.get(canvas, "cardCounts"))[1]);
        byte[] jokers = PacketBuilder.playPacket(2, ranks(new int[]{4, 4}), ranks(new int[]{17, 16}), 1);
        // The last playPacket argument lands at byte 5 of the packet.
        assertEquals(1, jokers[5]);
        canvas.onMessage(jokers);
        assertEquals(ranks(new int[]{17, 16}), ((Vector[]) Phone.get(canvas, "playedRanks"))[2]);
        assertEquals(6, ((HandEval) Phone.get(canvas, "lastPlay")).type);
        canvas.onMessage(PacketBuilder.passPacket(1));
        // A pass clears the cards shown for its seat and sets that seat's bid value to 1.
        assertEquals(0, ((Vector[]) Phone.get(canvas, "playedRanks"))[1].size());
        assertEquals(1, ((byte[]) Phone.get(canvas, "bidValues"))[1]);
        canvas.onMessage(PacketBuilder.chatPacket(1, "你好"));
        // Chat text is stored with the sender's seat name and a colon in front.
        assertTrue(canvas.messages.contains("猪八戒:你好"));
    }

    /**
     * Deals seat 0 17 cards, descending from low + 4 to low, after the reset that comes first.
     */
    private static void deal(DizhuCanvas canvas, int low) {
        canvas.onMessage(new byte[]{60});
        canvas.onMessage(new byte[]{20});
        byte[] hand = new byte[20];
        hand[0] = 2;
        hand[2] = 17;
        for (int i = 0; i < 17; i++) {
            // Card i gets suit i % 4 and rank low + (16 - i) / 4. With low 3, i = 0 gives 7, i = 1
            // to 4 give 6, and so on down to i = 13 to 16, which give 3, so the lowest card comes
            // last.
            hand[i + 3] = PacketBuilder.cardByte(i % 4, low + (16 - i) / 4);
        }
        canvas.onMessage(hand);
    }

    @Test
    public void aNewDealPutsTheCursorOnItsHand() {
        DizhuCanvas canvas = new DizhuCanvas(Phone.start());
        // The game set as the connection collects what the canvas sends, so the played packet can
        // be read from its inbox.
        DoudizhuGame host = new DoudizhuGame(0, null);
        canvas.connection = host;
        canvas.onMessage(new byte[]{1, 0, 1, 1, 1});
        // a round that this seat, the landlord, ends with 20 cards
        deal(canvas, 3);
        canvas.onMessage(new byte[]{3, 0, 3, PacketBuilder.cardByte(0, 15), PacketBuilder.cardByte(1, 15), PacketBuilder.cardByte(2, 15)});
        canvas.onMessage(new byte[]{50, -6, 3, 3});
        // the next deal: Up during the bidding picks the lowest card, which follows seat 1's 3
        deal(canvas, 5);
        canvas.onMessage(new byte[]{10, 1, -1, -1, -1});
        canvas.keyPressed(GameConstants.keyUp);
        canvas.onMessage(new byte[]{3, 1, 3, PacketBuilder.cardByte(0, 3), PacketBuilder.cardByte(1, 3), PacketBuilder.cardByte(2, 3)});
        canvas.onMessage(PacketBuilder.playPacket(1, ranks(new int[]{3}), ranks(new int[]{3}), 0));
        canvas.onMessage(PacketBuilder.passPacket(2));
        canvas.keyPressed(GameConstants.keyFire);
        byte[] play = (byte[]) ((Vector) Phone.get(host, "inbox")).lastElement();
        assertEquals(41, play[0]);
        assertEquals(1, play[2]);
        // The lowest card of the second deal is card 16, with suit 16 % 4 = 0 and rank 5 + 0 = 5.
        // Up must therefore have picked it within the new 17-card hand and not at a place left
        // from the previous 20 cards.
        assertEquals(PacketBuilder.cardByte(0, 5), play[3]);
    }
}
