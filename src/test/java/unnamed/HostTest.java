package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The host's rules without a phone: the computer players' choices, the bidding and the scoring.
 */
public class HostTest {

    /**
     * hand and last are ranks. A null last means leading, and partner means last came from a
     * partner. A null result is a pass.
     */
    private static HandEval choose(int[] hand, int[] last, boolean partner) {
        return DoudizhuGame.choose(RulesTest.ranks(hand), last == null ? null : RulesTest.eval(last), partner);
    }

    private static void assertPlay(int type, int base, int count, HandEval play) {
        assertEquals(type, play.type);
        assertEquals(base, play.baseRank);
        assertEquals(count, play.count);
    }

    @Test
    public void computerPlayersLeadFollowPassAndBomb() {
        // lead: the lowest combination, the longest from the lowest rank
        assertPlay(1, 3, 5, choose(new int[]{14, 7, 6, 5, 4, 3, 3}, null, false));
        // Four 15s are a bomb, so the triple of 4s is led instead of them.
        assertPlay(3, 4, 3, choose(new int[]{15, 15, 15, 15, 9, 4, 4, 4}, null, false));
        // follow with the lowest play that beats the table, the same kickers
        assertPlay(2, 7, 2, choose(new int[]{13, 13, 9, 9, 7, 7, 3}, new int[]{5, 5}, false));
        // To follow 9-9-9 with a 3, three 12s take the lowest single, 8, as their kicker.
        HandEval kicked = choose(new int[]{12, 12, 12, 8, 6, 6}, new int[]{3, 9, 9, 9}, false);
        assertPlay(3, 12, 3, kicked);
        assertEquals(8, kicked.kickers[0]);
        // never the fourth card of the triple's rank as its kicker: that is a bomb
        assertEquals(9, choose(new int[]{14, 13, 11, 9, 3, 3, 3, 3}, null, false).kickers[0]);
        // Following 4-4-4 with a 3, four 6s play three of the 6s with 13 as the kicker, not the
        // spare 6.
        assertEquals(13, choose(new int[]{13, 6, 6, 6, 6}, new int[]{3, 4, 4, 4}, false).kickers[0]);
        // bombs only when nothing else beats the other side, never over the partner
        assertPlay(1, 12, 1, choose(new int[]{12, 6, 6, 6, 6, 3}, new int[]{10}, false));
        // Only the bomb beats 15 here.
        assertPlay(5, 6, 4, choose(new int[]{14, 6, 6, 6, 6, 3}, new int[]{15}, false));
        // a straight may run through the rank of four of a kind
        assertPlay(1, 4, 5, choose(new int[]{8, 7, 6, 6, 6, 6, 5, 4}, new int[]{3, 4, 5, 6, 7}, false));
        // The two jokers (type 6, base 16) beat a bomb.
        assertPlay(6, 16, 2, choose(new int[]{17, 16, 3}, new int[]{9, 9, 9, 9}, false));
        // These are the same hands as above, but with partner set, so the computer passes.
        assertNull(choose(new int[]{14, 6, 6, 6, 6, 3}, new int[]{15}, true));
        assertNull(choose(new int[]{13, 13, 7, 7}, new int[]{5, 5}, true));
        assertNull(choose(new int[]{14, 10, 3}, new int[]{15}, false));
        // the play leaves the hand whichever way the hand is sorted
        HandAnalyzer rest = new HandAnalyzer(new HandEval(1, 3, 5), RulesTest.ranks(new int[]{3, 4, 5, 6, 7, 9}));
        rest.arrange();
        assertEquals(RulesTest.ranks(new int[]{9}), rest.result);
    }

    private static int getInt(DoudizhuGame game, String name) {
        return Phone.getInt(game, name);
    }

    @Test
    public void biddingEndsAtThreeOrAfterEachSeatOnce() {
        DoudizhuGame game = new DoudizhuGame(0, null);
        game.deal();
        int first = getInt(game, "turn");
        // A bid of 3 ends the bidding at once. That seat becomes landlord, plays first, and holds
        // 17 + 3 bottom cards = 20.
        game.bid(first, 3);
        assertEquals(3, getInt(game, "phase"));
        assertEquals(first, getInt(game, "landlord"));
        assertEquals(first, getInt(game, "turn"));
        assertEquals(20, ((PlayerState[]) Phone.get(game, "players"))[first].handCards.size());

        game.deal();
        first = getInt(game, "turn");
        game.bid(first, 2);
        game.bid((first + 1) % 3, 1);
        // A bid no higher than the best so far is stored as 0.
        assertEquals(0, ((byte[]) Phone.get(game, "bids"))[(first + 1) % 3]);
        assertEquals(2, getInt(game, "phase"));
        game.bid((first + 2) % 3, 0);
        assertEquals(3, getInt(game, "phase"));
        assertEquals(first, getInt(game, "landlord"));
        // The stake is the winning bid, 2.
        assertEquals(2, getInt(game, "stake"));

        // nobody bids: back to be dealt again
        game.deal();
        first = getInt(game, "turn");
        for (int i = 0; i < 3; i++) {
            game.bid((first + i) % 3, 0);
        }
        // When all three pass, the phase returns to 0 and waits for a new deal.
        assertEquals(0, getInt(game, "phase"));
    }

    /**
     * Deals a game with seat 1 over Bluetooth, whose frames go to frames, and lets seat 2 bid 3.
     */
    private static DoudizhuGame round(ByteArrayOutputStream frames) {
        DoudizhuGame game = new DoudizhuGame(11, null);
        ((DataOutputStream[]) Phone.get(game, "outputs"))[1] = new DataOutputStream(frames);
        game.deal();
        // Seats ahead of 2 pass, so that seat 2 bids 3 and becomes landlord.
        while (getInt(game, "turn") != 2) {
            game.bid(getInt(game, "turn"), 0);
        }
        game.bid(2, 3);
        return game;
    }

    /**
     * Gives seat the cards of its last play, and its packet.
     */
    private static byte[] lastCards(DoudizhuGame game, int seat, int[] cards) {
        ((PlayerState[]) Phone.get(game, "players"))[seat].handCards = RulesTest.ranks(cards);
        Vector suits = ((Vector[]) Phone.get(game, "suits"))[seat];
        suits.removeAllElements();
        for (int i = 0; i < cards.length; i++) {
            // The suits are just 0, 1, 2…, so every card gets its own byte.
            suits.addElement(new Integer(i));
        }
        return PacketBuilder.playPacket(seat, suits, RulesTest.ranks(cards), 0);
    }

    /**
     * The score changes of the last result packet (50) that the Bluetooth seat's phone received.
     */
    private static byte[] result(ByteArrayOutputStream frames) {
        byte[] bytes = frames.toByteArray();
        // Stepping back whole frames from the end finds the newest type-50 frame first.
        for (int i = bytes.length - DoudizhuGame.FRAME; i >= 0; i -= DoudizhuGame.FRAME) {
            if (bytes[i] == 50) {
                return new byte[]{bytes[i + 1], bytes[i + 2], bytes[i + 3]};
            }
        }
        return null;
    }

    @Test
    public void scoringDoublesOnAComputersBombAndQuadruplesOverBluetooth() {
        // seat 1 leads three with one; the landlord, a computer, goes out with four sixes: stake 3,
        // four times over Bluetooth, doubled by the bomb, twice that for the landlord
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DoudizhuGame game = round(frames);
        game.play(1, lastCards(game, 1, new int[]{4, 4, 4, 3}));
        lastCards(game, 2, new int[]{6, 6, 6, 6});
        Phone.call(game, "computerPlay", new Class[]{int.class}, new Object[]{new Integer(2)});
        assertEquals(4, getInt(game, "phase"));
        // Each farmer loses 3 × 4 × 2 = 24, written as a byte -24, and the landlord gains 2 × 24 =
        // 48.
        assertArrayEquals(new byte[]{-24, -24, 48}, result(frames));
        // a farmer goes out with a single
        frames.reset();
        game = round(frames);
        game.play(0, lastCards(game, 0, new int[]{5}));
        // With no bomb, each farmer gains 3 × 4 = 12 and the landlord, seat 2, loses 24.
        assertArrayEquals(new byte[]{12, 12, -24}, result(frames));
    }
}
