package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import midlet0.DDZ;

/**
 * This phone hosts with seat 1 over Bluetooth; a joined phone, on a stack of its own in BlueCove's
 * in-process emulator, answers as a game canvas does.
 */
public class BluetoothTest {

    static final class JoinedPhone implements MessageListener, Runnable {
        final Deck relay = new Deck();
        final Vector packets = new Vector();
        int code = -1;
        private boolean go = false;
        private Thread thread;

        /**
         * The phone's thread takes a stack of its own, so it is made before the host has one.
         */
        JoinedPhone() throws Exception {
            this.thread = EmulatorTestsHelper.runNewEmulatorStack(this);
        }

        public void run() {
            synchronized (this) {
                while (!this.go) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            this.code = this.relay.connect(this);
            onError(this.code);
        }

        JoinedPhone join() throws Exception {
            synchronized (this) {
                this.go = true;
                notifyAll();
            }
            this.thread.join();
            return this;
        }

        public void onMessage(byte[] packet) {
            this.packets.addElement(packet);
        }

        public synchronized void onError(int code) {
            this.code = code;
            if (code == 1) {
                this.relay.send(PacketBuilder.pingPacket());
            }
        }

        boolean has(int type) {
            for (int i = 0; i < this.packets.size(); i++) {
                if (((byte[]) this.packets.elementAt(i))[0] == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * BlueCove keeps a stack a thread; here the threads a phone starts take the stack of the
     * thread that starts them, as they share the one stack of a phone's own JVM.
     */
    private static void inheritStacks() throws Exception {
        Class wrapper = Class.forName("com.intel.bluetooth.ThreadLocalWrapper");
        Constructor make = wrapper.getDeclaredConstructor();
        make.setAccessible(true);
        Object stacks = make.newInstance();
        Field local = wrapper.getDeclaredField("threadLocal");
        local.setAccessible(true);
        local.set(stacks, new InheritableThreadLocal());
        Field field = BlueCoveImpl.class.getDeclaredField("threadStack");
        field.setAccessible(true);
        field.set(null, stacks);
    }

    @Test
    public void roundOverFramesThenTheJoinedPhoneLeavesAndNoServiceIsLeft() throws Exception {
        DDZ midlet = Phone.start();
        EmulatorTestsHelper.startInProcessServer();
        inheritStacks();
        final JoinedPhone phone = new JoinedPhone();
        JoinedPhone late = new JoinedPhone();
        EmulatorTestsHelper.useThreadLocalEmulator();
        Phone.keys(new int[]{'1', GameConstants.keyFire, GameConstants.keyRight, GameConstants.keyFire});
        final DizhuCanvas host = (DizhuCanvas) Phone.shows(DizhuCanvas.class);
        assertEquals(1, phone.join().code);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return phone.has(10) && Phone.getInt(host, "state") == 2;
            }
        });
        for (int i = 0; i < phone.packets.size(); i++) {
            byte[] frame = (byte[]) phone.packets.elementAt(i);
            assertEquals(30, frame.length);
            if (frame[0] == 1) {
                assertEquals(1, frame[1]);
            } else if (frame[0] == 2) {
                assertEquals(1, frame[1]);
                assertEquals(17, frame[2]);
            }
        }
        phone.relay.send(PacketBuilder.chatPacket(1, "hi"));
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return host.messages.contains("猪八戒:hi");
            }
        });
        phone.relay.close();
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return "对方逃跑".equals(Phone.get(host, "errorMessage"));
            }
        });
        Phone.key(GameConstants.keyFire);
        Phone.shows(MenuCanvas.class);
        assertNull(midlet.mainMenu.connection);
        assertEquals(5, late.join().code);
    }
}
