/*
 * Checks that a record store the phone cannot open leads to the error form, and that the form's
 * exit command ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import midlet0.DDZ;

public class StoreFailTest {

    @Test
    public void storeThatCannotBeOpenedShowsTheErrorFormWhoseExitEndsTheMidlet() throws Exception {
        // the phone keeps its stores under user.home/.microemulator: a file there leaves no room
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        new File(home, ".microemulator").createNewFile();
        System.setProperty("user.home", home.getPath());
        // Phone keeps the first MIDlet it starts, so this file store takes effect only if no
        // earlier test in the JVM started the phone.
        final DDZ midlet = Phone.startAt("file");
        Form form = (Form) midlet.display.getCurrent();
        assertEquals("错误", form.getTitle());
        Phone.command((Command) Phone.get(midlet, "exitCommand"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
