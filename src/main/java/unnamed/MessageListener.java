package unnamed;

/**
 * Receives the game's packets and the Bluetooth link's events (see DizhuCanvas.onError).
 */
public interface MessageListener {
    /**
     * packet starts with its type byte, in the layouts PacketBuilder writes.
     */
    void onMessage(byte[] packet);

    void onError(int code);
}
