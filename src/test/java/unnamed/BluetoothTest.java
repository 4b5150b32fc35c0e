package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import midlet0.DDZ;

/**
 * This phone joins a game through its menu (row 1), on a stack of its own in BlueCove's in-process
 * emulator; the host is a DoudizhuGame with seat 1 over Bluetooth on another stack, whose seat 0
 * the test makes ready as the menu does.
 */
public class BluetoothTest {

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
        // A child thread sees its starter's value only through InheritableThreadLocal; a plain
        // ThreadLocal would leave a new thread with no stack.
        local.set(stacks, new InheritableThreadLocal());
        Field field = BlueCoveImpl.class.getDeclaredField("threadStack");
        field.setAccessible(true);
        // The static field itself is replaced, so this holds for every BlueCove call in this JVM
        // from here on.
        field.set(null, stacks);
    }

    @Test
    public void joinedCanvasGetsItsSeatAndHandThenTheHostLeavesAndNoServiceIsLeft() throws Exception {
        DDZ midlet = Phone.start();
        EmulatorTestsHelper.startInProcessServer();
        // This must be done before the stacks below are made, so the threads started on them are
        // covered.
        inheritStacks();
        final Semaphore joins = new Semaphore(0);
        // the joined phone's keys are pressed on a thread of its own stack, made before the host's
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                // There are two joins: one for the first game, and one after the host has left.
                for (int i = 0; i < 2; i++) {
                    joins.acquireUninterruptibly();
                    // '1' leaves the title, down moves to row 1, and fire joins.
                    Phone.keys(new int[]{'1', GameConstants.keyDown, GameConstants.keyFire});
                }
            }
        });
        // The host uses this thread's own stack, which is a different one from the joined phone's.
        EmulatorTestsHelper.useThreadLocalEmulator();
        final DoudizhuGame host = new DoudizhuGame(11, midlet);
        host.startGame();
        host.onMessage(PacketBuilder.pingPacket());
        // The joined phone presses its keys only once the host has started and seat 0 is ready.
        joins.release();
        // the host deals once the joined canvas's ping is in; a frame other than 30 bytes on
        // either side would leave no deal or a shifted hand
        final DizhuCanvas joined = (DizhuCanvas) Phone.shows(DizhuCanvas.class);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(joined, "state") == 2;
            }
        });
        // The joined phone must get seat 1, the host's Bluetooth seat.
        assertEquals(1, joined.mySeat);
        // The hand the host dealt to seat 1 must arrive rank for rank and in the same order.
        assertEquals(((PlayerState[]) Phone.get(host, "players"))[1].handCards, Phone.get(joined, "rankValues"));
        // the host leaves: the link drops (code 4)
        host.stopGame();
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return "对方逃跑".equals(Phone.get(joined, "errorMessage"));
            }
        });
        // Fire dismisses the error page and goes back to the menu.
        Phone.key(GameConstants.keyFire);
        Phone.shows(MenuCanvas.class);
        // joined again, the host's phone has no service left (code 5)
        joins.release();
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                // The check asks for a different canvas, so the first one's error text cannot pass
                // it.
                return Phone.current() instanceof DizhuCanvas && Phone.current() != joined
                        && "没有找到相关服务".equals(Phone.get(Phone.current(), "errorMessage"));
            }
        });
    }
}
