package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The host's rules without a phone: the computer players' choices, the bidding and the scoring.
 */
public class HostTest {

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
        assertPlay(3, 4, 3, choose(new int[]{15, 15, 15, 15, 9, 4, 4, 4}, null, false));
        // follow with the lowest play that beats the table, the same kickers
        assertPlay(2, 7, 2, choose(new int[]{13, 13, 9, 9, 7, 7, 3}, new int[]{5, 5}, false));
        HandEval kicked = choose(new int[]{12, 12, 12, 8, 6, 6}, new int[]{3, 9, 9, 9}, false);
        assertPlay(3, 12, 3, kicked);
        assertEquals(8, kicked.kickers[0]);
        // bombs only when nothing else beats the other side, never over the partner
        assertPlay(1, 12, 1, choose(new int[]{12, 6, 6, 6, 6, 3}, new int[]{10}, false));
        assertPlay(5, 6, 4, choose(new int[]{14, 6, 6, 6, 6, 3}, new int[]{15}, false));
        assertPlay(6, 16, 2, choose(new int[]{17, 16, 3}, new int[]{9, 9, 9, 9}, false));
        assertNull(choose(new int[]{14, 6, 6, 6, 6, 3}, new int[]{15}, true));
        assertNull(choose(new int[]{13, 13, 7, 7}, new int[]{5, 5}, true));
        assertNull(choose(new int[]{14, 10, 3}, new int[]{15}, false));
    }

    private static int getInt(DoudizhuGame game, String name) {
        return Phone.getInt(game, name);
    }

    @Test
    public void biddingEndsAtThreeOrAfterEachSeatOnce() {
        DoudizhuGame game = new DoudizhuGame(0, null);
        game.deal();
        int first = getInt(game, "turn");
        game.bid(first, 3);
        assertEquals(3, getInt(game, "phase"));
        assertEquals(first, getInt(game, "landlord"));
        assertEquals(first, getInt(game, "turn"));
        assertEquals(20, ((PlayerState[]) Phone.get(game, "players"))[first].handCards.size());

        game.deal();
        first = getInt(game, "turn");
        game.bid(first, 2);
        game.bid((first + 1) % 3, 1);
        assertEquals(0, ((byte[]) Phone.get(game, "bids"))[(first + 1) % 3]);
        assertEquals(2, getInt(game, "phase"));
        game.bid((first + 2) % 3, 0);
        assertEquals(3, getInt(game, "phase"));
        assertEquals(first, getInt(game, "landlord"));
        assertEquals(2, getInt(game, "stake"));

        // nobody bids: back to be dealt again
        game.deal();
        first = getInt(game, "turn");
        for (int i = 0; i < 3; i++) {
            game.bid((first + i) % 3, 0);
        }
        assertEquals(0, getInt(game, "phase"));
    }

    /**
     * Deals, lets the first seat bid 3, and gives seat the cards of its last play.
     */
    private static DoudizhuGame round(int mode, int winnerFromLandlord, int[] cards) {
        DoudizhuGame game = new DoudizhuGame(mode, null);
        game.deal();
        int landlord = getInt(game, "turn");
        game.bid(landlord, 3);
        int seat = (landlord + winnerFromLandlord) % 3;
        PlayerState player = ((PlayerState[]) Phone.get(game, "players"))[seat];
        Vector suits = ((Vector[]) Phone.get(game, "suits"))[seat];
        player.handCards = new Vector();
        suits.removeAllElements();
        byte[] packet = new byte[cards.length + 4];
        packet[0] = 41;
        packet[1] = (byte) seat;
        packet[2] = (byte) cards.length;
        for (int i = 0; i < cards.length; i++) {
            player.handCards.addElement(new Integer(cards[i]));
            suits.addElement(new Integer(i));
            packet[i + 3] = PacketBuilder.cardByte(i, cards[i]);
        }
        packet[cards.length + 3] = (byte) (cards.length == 4 ? 1 : 0);
        game.play(seat, packet);
        return game;
    }

    private static int score(DoudizhuGame game, int fromLandlord) {
        return ((PlayerState[]) Phone.get(game, "players"))[(getInt(game, "landlord") + fromLandlord) % 3].score;
    }

    @Test
    public void scoringDoublesOnBombsAndQuadruplesOverBluetooth() {
        // the landlord goes out with a bomb: stake 3 doubled, twice that for the landlord
        DoudizhuGame game = round(0, 0, new int[]{9, 9, 9, 9});
        assertEquals(4, getInt(game, "phase"));
        assertEquals(12, score(game, 0));
        assertEquals(-6, score(game, 1));
        assertEquals(-6, score(game, 2));
        // a farmer goes out in a game with a Bluetooth seat
        game = round(11, 1, new int[]{5});
        assertEquals(-24, score(game, 0));
        assertEquals(12, score(game, 1));
        assertEquals(12, score(game, 2));
    }
}
