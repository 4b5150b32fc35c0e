/*
 * Carries one send attempt off the UI thread by calling GameCanvas.sendMessages.
 */
package unnamed;

final class GameThread extends Thread {
    private final GameCanvas owner;

    GameThread(GameCanvas canvas) {
        this.owner = canvas;
    }

    public final void run() {
        GameCanvas.sendMessages(this.owner);
    }
}
