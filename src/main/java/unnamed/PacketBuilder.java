package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds the packets that a phone sends to the host, in the layouts DizhuCanvas.onMessage reads.
 * A card travels as one byte, suit * 16 + rank, the jokers 4 * 16 + (rank - 16).
 */
public final class PacketBuilder {

    /**
     * Type 0: this seat is ready.
     */
    public static byte[] pingPacket() {
        return new byte[]{0};
    }

    /**
     * Type 10: the seat, then the bid, one byte each.
     */
    public static byte[] bidPacket(int seat, int bid) {
        return new byte[]{10, (byte) seat, (byte) bid};
    }

    /**
     * A pass is a play of no cards.
     */
    public static byte[] passPacket(int seat) {
        return playPacket(seat, new Vector(), new Vector(), 0);
    }

    public static byte[] playPacket(int seat, Vector suits, Vector ranks, int strong) {
        // The layout is type, seat, card count, one byte a card, then strong. A pass is the four
        // bytes {41, seat, 0, 0}.
        byte[] packet = new byte[ranks.size() + 4];
        packet[0] = 41;
        packet[1] = (byte) seat;
        packet[2] = (byte) ranks.size();
        for (int i = 0; i < ranks.size(); i++) {
            packet[i + 3] = cardByte(CardUtil.valueAt(suits, i), CardUtil.valueAt(ranks, i));
        }
        packet[packet.length - 1] = (byte) strong;
        return packet;
    }

    public static byte cardByte(int suit, int rank) {
        // For example, suit 2 rank 9 gives 41, and the joker with rank 17 (suit 4) gives 64 + 1 =
        // 65.
        return (byte) (suit == 4 ? 64 + rank - 16 : suit * 16 + rank);
    }

    /**
     * The seat, then the text as writeUTF writes it.
     */
    public static byte[] chatPacket(int seat, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(70);
            out.writeByte(seat);
            // writeUTF puts a two-byte length in front of modified UTF-8.
            out.writeUTF(text);
            out.close();
        } catch (IOException e) {
            System.out.println("chat packet error");
        }
        return bytes.toByteArray();
    }
}
