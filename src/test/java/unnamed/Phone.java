/*
 * Drives one MIDlet for the tests. The first start call launches MicroEmulator's headless runner
 * with the chosen store mode and keeps the current MIDlet in a static field, which every later
 * call reuses, so the first call's store mode holds for the whole JVM. Helpers poll the display
 * until a condition holds, and they call the shown screen's own key, pointer and command handlers
 * directly through reflection. Field readers pull private state out of any object for assertions.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import midlet0.DDZ;
import midlet0.SplashScreen;

/**
 * Starts the MIDlet once under MicroEmulator's headless phone, with a store in memory, and lets the
 * tests press keys and read the screens' state.
 */
final class Phone {
    private static DDZ midlet;

    /**
     * Reuses a MIDlet that is already running as it is; on a first start it also waits past the
     * splash screen until the main menu shows, which startAt alone does not do.
     */
    static synchronized DDZ start() {
        if (midlet != null) {
            return midlet;
        }
        startAt("memory");
        waitFor(new Check() {
            public boolean ok() {
                return midlet.display.getCurrent() == midlet.mainMenu;
            }
        });
        return midlet;
    }

    /**
     * Starts the phone with its stores in memory or in files, and waits until the start is done.
     */
    static synchronized DDZ startAt(String rms) {
        if (midlet == null) {
            Headless.main(new String[]{"--rms", rms, "--usesystemclassloader", "midlet0.DDZ"});
            midlet = (DDZ) MIDletBridge.getCurrentMIDlet();
            waitFor(new Check() {
                public boolean ok() {
                    return !(midlet.display.getCurrent() instanceof SplashScreen);
                }
            });
        }
        return midlet;
    }

    interface Check {
        boolean ok();
    }

    /**
     * Polls every 50 ms and throws AssertionError once 60 s have passed; the check runs before the
     * deadline test, so a condition already met passes even late.
     */
    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 60000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /**
     * Waits until the phone shows a screen of the class, and returns it.
     */
    static Displayable shows(final Class screen) {
        waitFor(new Check() {
            public boolean ok() {
                return screen.isInstance(current());
            }
        });
        return current();
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /**
     * Presses a key on the screen shown, as the phone's keypad does.
     */
    static void key(int code) {
        // getDeclaredMethod searches only the screen's own class, so the shown screen must declare
        // keyPressed itself; an inherited one ends in a RuntimeException.
        call(current(), "keyPressed", new Class[]{int.class}, new Object[]{new Integer(code)});
    }

    static void tap(int x, int y) {
        call(current(), "pointerPressed", new Class[]{int.class, int.class}, new Object[]{new Integer(x), new Integer(y)});
    }

    static void command(Command command) {
        // Hands the command to the listener held in Displayable's private listener field, passing
        // the current screen, as a soft key press would.
        Displayable screen = current();
        ((CommandListener) get(screen, Displayable.class, "listener")).commandAction(command, screen);
    }

    static void call(Object target, String name, Class[] types, Object[] args) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, String name) {
        return get(target, target.getClass(), name);
    }

    /**
     * Searches owner alone and not its superclasses, so a field declared on a base class such as
     * Displayable needs that base as the owner.
     */
    static Object get(Object target, Class owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Casting through Number lets byte, short, int and long fields all read.
     */
    static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }
}
