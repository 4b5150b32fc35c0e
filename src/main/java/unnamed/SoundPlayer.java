/*
 * Plays a bundled audio resource in an endless loop. load opens the resource and creates the
 * Player; run, usable as a thread body, realizes, prefetches, sets looping, halves the volume and
 * starts it; stop halts it. load must come before run, and if player creation fails player stays
 * null, so run and stop do nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {
    private Player player;
    private InputStream stream = null;
    private String resourceName;
    private String mimeType;

    public SoundPlayer(String soundFile, String type) {
        this.resourceName = soundFile;
        this.mimeType = type;
    }

    public final void load() {
        try {
            this.stream = getClass().getResourceAsStream(this.resourceName);
            this.player = Manager.createPlayer(this.stream, this.mimeType);
        } catch (Exception e) {
            System.out.print("load soud error");
        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
                System.out.print("can not stop");
            }
        }
    }

    public final void run() {
        if (this.player != null) {
            try {
                this.player.realize();
                this.player.prefetch();
                if (this.player != null) {
                    // A loop count of -1 repeats playback until stop.
                    this.player.setLoopCount(-1);
                }
                if (this.player != null) {
                    VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
                    if (vc != null) {
                        // Integer halving of the current level, e.g. 75 becomes 37.
                        vc.setLevel(vc.getLevel() / 2);
                    }
                }
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
