package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * A joined phone's Bluetooth link to the host: finds the phones around, looks for the game's
 * service on them, connects to the first that offers it, then hands every 30-byte frame it reads
 * to the game canvas and sends the canvas's packets as frames.
 */
public final class Deck implements DiscoveryListener, Runnable {
    private MessageListener listener = null;
    private StreamConnection link = null;
    private DataOutputStream output = null;
    private DataInputStream input = null;
    private Vector devices = new Vector();
    private String url = null;
    private int searchCode;
    private boolean searching;
    private boolean open = true;

    /**
     * Finds a host and connects to it, then reads its frames on a thread of its own. Returns 1 when
     * the link is up, else the failure's onError code.
     */
    final int connect(MessageListener canvas) {
        this.listener = canvas;
        DiscoveryAgent agent;
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        } catch (BluetoothStateException e) {
            return 0;
        } catch (Throwable e) {
            return 2;
        }
        try {
            // Set before the search starts, so a callback that arrives before waitSearch cannot be
            // lost.
            this.searching = true;
            agent.startInquiry(DiscoveryAgent.GIAC, this);
            waitSearch();
            if (this.devices.size() == 0) {
                return 6;
            }
            UUID[] service = new UUID[]{new UUID(DoudizhuGame.SERVICE_UUID, false)};
            // Stops at the first phone that yields an address.
            for (int i = 0; i < this.devices.size() && this.url == null; i++) {
                this.searching = true;
                agent.searchServices(null, service, (RemoteDevice) this.devices.elementAt(i), this);
                waitSearch();
                if (this.searchCode == SERVICE_SEARCH_ERROR) {
                    return 3;
                }
            }
        } catch (BluetoothStateException e) {
            return 3;
        }
        if (this.url == null) {
            // a service found without an address, or none found
            return this.searchCode == SERVICE_SEARCH_COMPLETED ? 7 : 5;
        }
        try {
            this.link = (StreamConnection) Connector.open(this.url);
            this.output = this.link.openDataOutputStream();
            this.input = this.link.openDataInputStream();
        } catch (IOException e) {
            return 4;
        }
        new Thread(this).start();
        return 1;
    }

    /**
     * Waits on this object until searchDone clears the flag. An interrupt does not end the wait.
     */
    private synchronized void waitSearch() {
        while (this.searching) {
            try {
                wait();
            } catch (InterruptedException e) {
                System.out.println("search interrupted");
            }
        }
    }

    private synchronized void searchDone() {
        this.searching = false;
        notifyAll();
    }

    public final void run() {
        try {
            while (this.open) {
                // A fresh array for each frame, so an array handed to the listener is never
                // overwritten by the next read.
                byte[] frame = new byte[DoudizhuGame.FRAME];
                // Blocks until all 30 bytes are in; a closed stream throws.
                this.input.readFully(frame);
                this.listener.onMessage(frame);
            }
        } catch (IOException e) {
            // After close, open is false, so the exception it causes is not reported as an error.
            if (this.open) {
                this.listener.onError(4);
            }
        }
    }

    public final void send(byte[] packet) {
        if (this.output == null) {
            return;
        }
        try {
            // Locked so that frames from two threads are never interleaved on the link.
            synchronized (this.output) {
                this.output.write(DoudizhuGame.frame(packet));
                this.output.flush();
            }
        } catch (IOException e) {
            System.out.println("send frame error");
        }
    }

    /**
     * Closes the streams as well, since a link stays up while any of them is open.
     */
    public final void close() {
        this.open = false;
        try {
            if (this.link != null) {
                this.output.close();
                this.input.close();
                this.link.close();
            }
        } catch (IOException e) {
            System.out.println("close link error");
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        this.devices.addElement(device);
    }

    public final void inquiryCompleted(int discType) {
        searchDone();
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        // Only the first record's address is kept; later callbacks leave it unchanged.
        if (records.length > 0 && this.url == null) {
            this.url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        this.searchCode = respCode;
        searchDone();
    }
}
