package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import midlet0.DDZ;

/**
 * The host of a game. This phone's player is seat 0; seats 1 and 2 are computer players or, by
 * mode (11 seat 1, 12 seat 2, 20 both), phones over Bluetooth. Every packet goes to the local game
 * canvas and to each joined phone as DizhuCanvas.onMessage reads it. The host's own thread takes
 * the incoming packets in turn and moves the computer players, with a pause a move.
 */
public final class DoudizhuGame implements Runnable {
    /**
     * Joined phones look for this service in Deck.connect.
     */
    static final String SERVICE_UUID = "0ddd2e5a61c111e0b0d40800200c9a66";
    /**
     * Packets longer than this are cut short by frame.
     */
    static final int FRAME = 30;
    private static final long PAUSE = 1000L;

    private int mode;
    private DDZ midlet;
    private DizhuCanvas canvas = null;
    private PlayerState[] players = new PlayerState[3];
    /**
     * Parallel to each player's handCards: entry i holds the suit of card i.
     */
    private Vector[] suits = new Vector[3];
    private boolean[] bluetooth = new boolean[3];
    private boolean[] ready = new boolean[3];
    private StreamConnectionNotifier notifier = null;
    private StreamConnection[] links = new StreamConnection[3];
    private DataOutputStream[] outputs = new DataOutputStream[3];
    private DataInputStream[] inputs = new DataInputStream[3];
    private Vector inbox = new Vector();
    private Vector senders = new Vector();
    private boolean running = true;
    private boolean restart = false;
    /**
     * 0 before a deal, 2 bidding, 3 playing, 4 the result.
     */
    private int phase = 0;
    /**
     * -1 marks a seat that has not bid yet.
     */
    private byte[] bids = new byte[3];
    private int bidsMade;
    private int turn;
    private int landlord;
    private int lastSeat;
    private int stake;
    private HandEval lastPlay = null;
    /**
     * The three bottom cards, as suit * 100 + rank.
     */
    private Vector bottom = new Vector();
    private Random random = new Random();

    public DoudizhuGame(int mode, DDZ midlet) {
        this.mode = mode;
        this.midlet = midlet;
        this.bluetooth[1] = mode == 11 || mode == 20;
        this.bluetooth[2] = mode == 12 || mode == 20;
        // Computer players are ready at once; Bluetooth seats once their phone's ping is in.
        this.ready[1] = !this.bluetooth[1];
        this.ready[2] = !this.bluetooth[2];
        for (int i = 0; i < 3; i++) {
            this.players[i] = new PlayerState(i);
            this.suits[i] = new Vector();
        }
    }

    /**
     * Takes a packet of the local player's (seat 0).
     */
    public final void onMessage(byte[] packet) {
        // Seat 0's packets use the same queue as the phones', so the host thread handles every
        // packet in turn.
        enqueue(0, packet);
    }

    /**
     * inbox and senders are parallel lists and change together under the inbox lock, so each
     * packet keeps its seat.
     */
    private void enqueue(int seat, byte[] packet) {
        synchronized (this.inbox) {
            this.inbox.addElement(packet);
            this.senders.addElement(new Integer(seat));
            this.inbox.notify();
        }
    }

    /**
     * Packets sent before the canvas is set are dropped. If the service cannot open, no host
     * thread starts.
     */
    public final void startGame() {
        this.canvas = this.midlet.dizhuCanvas;
        if (this.mode != 0) {
            try {
                LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                this.notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE_UUID + ";name=DDZ");
            } catch (BluetoothStateException e) {
                this.canvas.onError(0);
                return;
            } catch (Throwable e) {
                this.canvas.onError(2);
                return;
            }
            new Thread(new Link(-1)).start();
        }
        new Thread(this).start();
    }

    /**
     * Phase 0 is set on the host thread, which deals again once every seat is ready.
     */
    public final void restartGame() {
        synchronized (this.inbox) {
            this.restart = true;
            this.inbox.notify();
        }
    }

    /**
     * Ends the host's thread, closes the service and the links, and leaves no host behind.
     */
    public final void stopGame() {
        // The notify wakes the host thread so it exits now rather than after its pause.
        this.running = false;
        synchronized (this.inbox) {
            this.inbox.notify();
        }
        try {
            if (this.notifier != null) {
                this.notifier.close();
            }
            // a link stays up while any of its streams is open
            for (int i = 0; i < 3; i++) {
                if (this.links[i] != null) {
                    this.outputs[i].close();
                    this.inputs[i].close();
                    this.links[i].close();
                }
            }
        } catch (IOException e) {
            System.out.println("close links error");
        }
        // The menu's reference is cleared only while it still points to this game.
        if (this.midlet.mainMenu.connection == this) {
            this.midlet.mainMenu.connection = null;
        }
    }

    public final void run() {
        while (this.running) {
            byte[] packet = null;
            int from = 0;
            synchronized (this.inbox) {
                // The wait lasts at most PAUSE, so with no packet the loop moves a computer player
                // about once a second.
                if (this.inbox.size() == 0 && !this.restart) {
                    try {
                        this.inbox.wait(PAUSE);
                    } catch (InterruptedException e) {
                        System.out.println("host interrupted");
                    }
                }
                if (this.restart) {
                    this.restart = false;
                    this.phase = 0;
                }
                if (this.inbox.size() > 0) {
                    packet = (byte[]) this.inbox.elementAt(0);
                    from = ((Integer) this.senders.elementAt(0)).intValue();
                    this.inbox.removeElementAt(0);
                    this.senders.removeElementAt(0);
                }
            }
            if (!this.running) {
                break;
            }
            // Each pass of the loop handles one packet or makes one computer move, never both.
            if (packet != null) {
                handle(from, packet);
            } else if (this.phase == 0 && this.ready[0] && this.ready[1] && this.ready[2]) {
                deal();
            } else if (this.phase == 2 && isComputer(this.turn)) {
                bid(this.turn, strength(this.players[this.turn].handCards));
            } else if (this.phase == 3 && isComputer(this.turn)) {
                computerPlay(this.turn);
            }
        }
    }

    private boolean isComputer(int seat) {
        return seat != 0 && !this.bluetooth[seat];
    }

    private void handle(int from, byte[] packet) {
        // Kinds: 0 ready, 1 joined, 10 bid (value in byte 2), 41 play or pass, 70 passed on
        // unchanged to the other seats.
        switch (packet[0]) {
            case 0:
                this.ready[from] = true;
                sendReady();
                break;
            case 1:
                // a phone has joined: every phone learns its seat and who is ready
                sendReady();
                break;
            case 10:
                // Bids out of turn or outside the bidding phase are ignored.
                if (this.phase == 2 && from == this.turn) {
                    bid(from, packet[2]);
                }
                break;
            case 41:
                if (this.phase == 2 && from == this.turn && packet[2] == 0) {
                    // a pass during bidding counts as no bid
                    bid(from, 0);
                } else if (this.phase == 3 && from == this.turn) {
                    play(from, packet);
                }
                break;
            case 70:
                sendOthers(from, packet);
                break;
        }
    }

    private void sendReady() {
        for (int seat = 0; seat < 3; seat++) {
            // Each seat receives its own seat number, then the ready flags of seats 0 to 2.
            send(seat, new byte[]{1, (byte) seat, (byte) (this.ready[0] ? 1 : 0), (byte) (this.ready[1] ? 1 : 0), (byte) (this.ready[2] ? 1 : 0)});
        }
    }

    /**
     * Shuffles and deals 17 cards a seat in descending order, then starts the bidding from a
     * random seat.
     */
    void deal() {
        // Every seat gets these before the new hand.
        sendOthers(-1, new byte[]{60});
        sendOthers(-1, new byte[]{20});
        Vector deck = new Vector();
        // 52 cards of suits 0 to 3 and ranks 3 to 15, then the jokers as suit 4 with ranks 16 and
        // 17: 54 in all.
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 3; rank <= 15; rank++) {
                deck.addElement(new Integer(suit * 100 + rank));
            }
        }
        deck.addElement(new Integer(416));
        deck.addElement(new Integer(417));
        // Fisher-Yates shuffle: each position swaps with a random one at or before it.
        for (int i = deck.size() - 1; i > 0; i--) {
            int j = Math.abs(this.random.nextInt()) % (i + 1);
            Object card = deck.elementAt(i);
            deck.setElementAt(deck.elementAt(j), i);
            deck.setElementAt(card, j);
        }
        pause();
        for (int seat = 0; seat < 3; seat++) {
            this.players[seat] = new PlayerState(seat);
            this.suits[seat] = new Vector();
            // Seat s takes deck cards 17s to 17s+16; cards 51 to 53 become the bottom.
            for (int i = 0; i < 17; i++) {
                addCard(seat, CardUtil.valueAt(deck, seat * 17 + i));
            }
            send(seat, handPacket(seat));
        }
        this.bottom.removeAllElements();
        for (int i = 51; i < 54; i++) {
            this.bottom.addElement(deck.elementAt(i));
        }
        this.bids = new byte[]{-1, -1, -1};
        this.bidsMade = 0;
        this.landlord = -1;
        this.phase = 2;
        // The first bidder is random; the bid packet shows no bids yet.
        this.turn = Math.abs(this.random.nextInt()) % 3;
        sendOthers(-1, new byte[]{10, (byte) this.turn, -1, -1, -1});
    }

    /**
     * Puts a card (suit * 100 + rank) into the seat's hand, keeping it in descending order.
     */
    private void addCard(int seat, int card) {
        Vector hand = this.players[seat].handCards;
        int pos = 0;
        // A card goes after every card of equal or higher rank, so in hand 15,9,9,4 a new 9 lands
        // at position 3. Suits shift in step.
        while (pos < hand.size() && CardUtil.valueAt(hand, pos) >= card % 100) {
            pos++;
        }
        hand.insertElementAt(new Integer(card % 100), pos);
        this.suits[seat].insertElementAt(new Integer(card / 100), pos);
    }

    /**
     * The seat's hand packet: [2, seat, 17, cards].
     */
    private byte[] handPacket(int seat) {
        // Assumes a 17-card hand, as right after the deal.
        byte[] packet = new byte[20];
        packet[0] = 2;
        packet[1] = (byte) seat;
        packet[2] = 17;
        for (int i = 0; i < 17; i++) {
            packet[i + 3] = PacketBuilder.cardByte(CardUtil.valueAt(this.suits[seat], i), CardUtil.valueAt(this.players[seat].handCards, i));
        }
        return packet;
    }

    /**
     * A bid not above the highest counts as no bid; a bid of 3 or the third bid ends the bidding.
     * With no bid at all the cards are dealt again.
     */
    void bid(int seat, int value) {
        // With no landlord yet, any bid of 1 to 3 is the highest.
        int highest = this.landlord < 0 ? 0 : this.bids[this.landlord];
        if (value > highest && value <= 3) {
            this.landlord = seat;
        } else {
            value = 0;
        }
        this.bids[seat] = (byte) value;
        this.bidsMade++;
        this.turn = (seat + 1) % 3;
        sendOthers(-1, new byte[]{10, (byte) seat, this.bids[0], this.bids[1], this.bids[2]});
        if (value == 3 || this.bidsMade == 3) {
            // With no bid at all, phase 0 makes the host loop deal again.
            if (this.landlord < 0) {
                this.phase = 0;
                return;
            }
            this.stake = this.bids[this.landlord];
            if (this.bluetooth[1] || this.bluetooth[2]) {
                // Any Bluetooth seat multiplies the stake by four: a bid of 2 gives 8.
                this.stake *= 4;
            }
            // [3, landlord, stake, three bottom cards].
            byte[] packet = new byte[]{3, (byte) this.landlord, (byte) this.stake, 0, 0, 0};
            for (int i = 0; i < 3; i++) {
                int card = CardUtil.valueAt(this.bottom, i);
                packet[i + 3] = PacketBuilder.cardByte(card / 100, card % 100);
                // The bottom cards join the landlord's hand, giving it 20.
                addCard(this.landlord, card);
            }
            sendOthers(-1, packet);
            this.phase = 3;
            this.turn = this.landlord;
            this.lastSeat = this.landlord;
            this.lastPlay = null;
        }
    }

    /**
     * Bids by the strength of the hand: twos and jokers count one each, bombs two.
     */
    static int strength(Vector hand) {
        HandAnalyzer analyzer = new HandAnalyzer();
        analyzer.classify(hand);
        // Four of one rank counts two more; four twos thus count 2 plus 4 as twos. 5 or more bids
        // 3, 3 or 4 bids 2, 2 bids 1.
        int points = analyzer.cardsByCount[4].size() * 2;
        for (int i = 0; i < hand.size(); i++) {
            if (CardUtil.valueAt(hand, i) >= 15) {
                points++;
            }
        }
        return points >= 5 ? 3 : points >= 3 ? 2 : points >= 2 ? 1 : 0;
    }

    /**
     * A play or pass of seat's: its cards leave the hand, it goes to every other phone, and an
     * empty hand ends the round.
     */
    void play(int seat, byte[] packet) {
        // Byte 2 is the card count; 0 is a pass, which leaves lastPlay as it is.
        int n = packet[2];
        if (n > 0) {
            Vector ranks = new Vector();
            // Read in reverse, so a packet listing cards high to low gives evaluate the ascending
            // ranks it needs.
            for (int i = n - 1; i >= 0; i--) {
                // Suit in the high four bits, rank in the low four; jokers are suit 4 with their
                // rank less 16 in the low bits.
                int suit = packet[i + 3] / 16;
                int rank = suit == 4 ? packet[i + 3] % 16 + 16 : packet[i + 3] % 16;
                ranks.addElement(new Integer(rank));
                Vector hand = this.players[seat].handCards;
                // Removes only the first card of matching rank and suit.
                for (int j = 0; j < hand.size(); j++) {
                    if (CardUtil.valueAt(hand, j) == rank && CardUtil.valueAt(this.suits[seat], j) == suit) {
                        hand.removeElementAt(j);
                        this.suits[seat].removeElementAt(j);
                        break;
                    }
                }
            }
            this.lastPlay = CardUtil.evaluate(ranks);
            this.lastSeat = seat;
            // each bomb or jokers doubles the stake
            if (packet.length > n + 3 && packet[n + 3] == 1) {
                this.stake *= 2;
            }
        }
        // The sender does not get its own packet back.
        sendOthers(seat, packet);
        if (this.players[seat].handCards.size() == 0) {
            finish(seat);
            return;
        }
        this.turn = (seat + 1) % 3;
        // Play has come round to the last player, so both others passed: it may lead anything.
        if (this.turn == this.lastSeat) {
            this.lastPlay = null;
        }
    }

    /**
     * The landlord wins or loses twice the stake, each other seat the stake.
     */
    private void finish(int winner) {
        byte[] packet = new byte[4];
        packet[0] = 50;
        int sign = winner == this.landlord ? 1 : -1;
        for (int seat = 0; seat < 3; seat++) {
            // The changes sum to zero: with stake 3 and the landlord winning, the landlord gets +6
            // and each other seat -3.
            int change = seat == this.landlord ? 2 * this.stake * sign : -this.stake * sign;
            this.players[seat].score += change;
            packet[seat + 1] = (byte) change;
        }
        this.phase = 4;
        sendOthers(-1, packet);
    }

    private void computerPlay(int seat) {
        // A partner is a non-landlord following the other non-landlord.
        boolean partner = seat != this.landlord && this.lastSeat != this.landlord;
        HandEval choice = choose(this.players[seat].handCards, this.lastPlay, partner);
        if (choice == null) {
            play(seat, PacketBuilder.passPacket(seat));
            return;
        }
        // the cards the play takes are those that arrange does not leave in the hand
        HandAnalyzer analyzer = new HandAnalyzer(choice, this.players[seat].handCards);
        analyzer.arrange();
        Vector ranks = new Vector();
        Vector cardSuits = new Vector();
        Vector hand = this.players[seat].handCards;
        int kept = 0;
        for (int i = 0; i < hand.size(); i++) {
            // result is the hand without the play, both descending, so stepping through them
            // together picks out the played cards.
            if (kept < analyzer.result.size() && CardUtil.valueAt(analyzer.result, kept) == CardUtil.valueAt(hand, i)) {
                kept++;
            } else {
                ranks.addElement(hand.elementAt(i));
                cardSuits.addElement(this.suits[seat].elementAt(i));
            }
        }
        // The flag after the cards makes play double the stake for bombs and jokers.
        play(seat, PacketBuilder.playPacket(seat, cardSuits, ranks, choice.type >= 5 ? 1 : 0));
    }

    /**
     * A computer player's move over its hand (descending): with no play to follow it leads its
     * lowest combination, else it follows with the lowest play that beats the table, a bomb or the
     * jokers only when no other play does; it never plays over its partner. Null passes.
     */
    static HandEval choose(Vector hand, HandEval last, boolean partner) {
        // Never plays over a partner's cards.
        if (last != null && partner) {
            return null;
        }
        Vector options = options(hand);
        HandEval best = null;
        HandEval strong = null;
        for (int i = 0; i < options.size(); i++) {
            HandEval option = (HandEval) options.elementAt(i);
            if (!CardUtil.beats(last, option)) {
                continue;
            }
            // Types 4 to 6 are held back unless they follow the same type.
            if (option.type >= 4 && (last == null || option.type != last.type)) {
                // bombs, jokers and four with two are kept back while another play will do
                if (strong == null || option.type < strong.type || (option.type == strong.type && option.baseRank < strong.baseRank)) {
                    strong = option;
                }
            } else if (best == null || option.baseRank < best.baseRank
                    || (option.baseRank == best.baseRank && size(option) > size(best))) {
                best = option;
            }
        }
        return best != null ? best : strong;
    }

    private static int size(HandEval play) {
        return play.count + (play.kickers == null ? 0 : play.kickers.length);
    }

    /**
     * Every play the hand can make, found with HandAnalyzer.
     */
    private static Vector options(Vector hand) {
        HandAnalyzer analyzer = new HandAnalyzer();
        analyzer.classify(hand);
        Vector options = new Vector();
        // The code uses cardsByCount[c] for ranks with at least c cards, so a held pair is also
        // offered as a single.
        for (int c = 1; c <= 4; c++) {
            for (int i = 0; i < analyzer.cardsByCount[c].size(); i++) {
                int rank = CardUtil.valueAt(analyzer.cardsByCount[c], i);
                options.addElement(new HandEval(1, rank, 1));
                if (c >= 2) {
                    options.addElement(new HandEval(2, rank, 2));
                }
                if (c >= 3) {
                    addWithKickers(options, new HandEval(3, rank, 3), 1, hand);
                }
                if (c == 4) {
                    options.addElement(new HandEval(5, rank, 4));
                    addWithKickers(options, new HandEval(4, rank, 4), 2, hand);
                }
            }
        }
        // Index i holds the base ranks of straights of i+5 cards and pair runs of i+3 pairs.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < analyzer.straightRuns[i].size(); j++) {
                options.addElement(new HandEval(1, CardUtil.valueAt(analyzer.straightRuns[i], j), i + 5));
            }
            for (int j = 0; j < analyzer.pairRuns[i].size(); j++) {
                options.addElement(new HandEval(2, CardUtil.valueAt(analyzer.pairRuns[i], j), (i + 3) * 2));
            }
        }
        // Index i holds triple runs of i+2 triples, each with i+2 kicker groups.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < analyzer.tripleRuns[i].size(); j++) {
                addWithKickers(options, new HandEval(3, CardUtil.valueAt(analyzer.tripleRuns[i], j), (i + 2) * 3), i + 2, hand);
            }
        }
        if (analyzer.cardsByCount[5].size() > 0) {
            options.addElement(new HandEval(6, 16, 2));
        }
        return options;
    }

    /**
     * Adds the play itself (but for four with two), and the play with the lowest groups singles
     * and with the lowest groups pairs of other ranks left in the hand without it.
     */
    private static void addWithKickers(Vector options, HandEval main, int groups, Vector hand) {
        // Four alone is offered as a bomb instead.
        if (main.type != 4) {
            options.addElement(main);
        }
        // rest is the hand without the main cards.
        HandAnalyzer rest = new HandAnalyzer(main, hand);
        rest.arrange();
        for (int mode = 1; mode <= 2; mode++) {
            Vector kinds = new Vector();
            for (int i = 0; i < rest.cardsByCount[mode].size(); i++) {
                int rank = CardUtil.valueAt(rest.cardsByCount[mode], i);
                // a kicker of the main cards' own rank would make four of a kind
                if (rank < main.baseRank || rank >= main.baseRank + main.count / 3) {
                    kinds.addElement(new Integer(rank));
                }
            }
            // Too few other ranks: no play in this mode.
            if (kinds.size() < groups) {
                continue;
            }
            HandEval play = new HandEval(main.type, main.baseRank, main.count);
            play.kickerMode = mode;
            play.kickers = new int[groups * mode];
            for (int i = 0; i < groups * mode; i++) {
                // the lowest ranks stand last in the descending lists
                play.kickers[i] = CardUtil.valueAt(kinds, kinds.size() - 1 - i / mode);
            }
            options.addElement(play);
        }
    }

    private void pause() {
        try {
            Thread.sleep(PAUSE);
        } catch (InterruptedException e) {
            System.out.println("host interrupted");
        }
    }

    /**
     * Sends to each seat's phone but from's (-1: all): the local canvas and the Bluetooth seats.
     */
    private void sendOthers(int from, byte[] packet) {
        for (int seat = 0; seat < 3; seat++) {
            if (seat != from) {
                send(seat, packet);
            }
        }
    }

    /**
     * Seat 0 goes straight to the canvas; computer seats have no output and receive nothing.
     */
    private void send(int seat, byte[] packet) {
        if (seat == 0) {
            if (this.canvas != null) {
                this.canvas.onMessage(packet);
            }
        } else if (this.outputs[seat] != null) {
            try {
                this.outputs[seat].write(frame(packet));
                this.outputs[seat].flush();
            } catch (IOException e) {
                System.out.println("send frame error");
            }
        }
    }

    /**
     * A packet as it travels over Bluetooth: padded with zeros to 30 bytes.
     */
    static byte[] frame(byte[] packet) {
        // A 5-byte ready packet becomes those 5 bytes and 25 zeros.
        byte[] frame = new byte[FRAME];
        System.arraycopy(packet, 0, frame, 0, Math.min(packet.length, FRAME));
        return frame;
    }

    /**
     * Seat -1 accepts the phones for the Bluetooth seats in turn; a seat reads its phone's frames
     * and hands each on as that seat's packet.
     */
    private final class Link implements Runnable {
        private int seat;

        Link(int seat) {
            this.seat = seat;
        }

        public final void run() {
            DoudizhuGame game = DoudizhuGame.this;
            try {
                if (this.seat < 0) {
                    for (int i = 1; i < 3; i++) {
                        if (game.bluetooth[i]) {
                            // Blocks until a phone connects; seat 1 is filled before seat 2.
                            game.links[i] = game.notifier.acceptAndOpen();
                            game.outputs[i] = game.links[i].openDataOutputStream();
                            game.inputs[i] = game.links[i].openDataInputStream();
                            new Thread(new Link(i)).start();
                        }
                    }
                    return;
                }
                // The first packet from a seat is a join, so every phone learns its seat and who
                // is ready.
                game.enqueue(this.seat, new byte[]{1});
                while (game.running) {
                    byte[] frame = new byte[FRAME];
                    game.inputs[this.seat].readFully(frame);
                    game.enqueue(this.seat, frame);
                }
            } catch (IOException e) {
                // Errors while accepting, or after stopGame, are not reported.
                if (game.running && this.seat >= 0) {
                    game.canvas.onError(4);
                }
            }
        }
    }
}
