/*
 * Boots the game: on its first start it shows a splash screen, creates the record store, version
 * constants and the payment canvas, then opens storage. If opening fails it shows an error form
 * whose only command exits, and stops there. Otherwise it builds the main menu, holds the splash
 * for two seconds and switches to the menu.
 */
package midlet0;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.DizhuCanvas;
import unnamed.GameCanvas;
import unnamed.GameConstants;
import unnamed.MenuCanvas;
import unnamed.RecordStorage;

public class DDZ extends MIDlet implements CommandListener {
    public Display display;
    public DizhuCanvas dizhuCanvas = null;
    public MenuCanvas mainMenu = null;
    public GameCanvas gameCanvas;
    private Command exitCommand = new Command("退出", 7, 0);
    public RecordStorage storage = null;

    public void commandAction(Command c, Displayable s) {
        if (c == this.exitCommand) {
            notifyDestroyed();
        }
    }

    public DDZ() {
        new Random();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // The null check on display makes setup run only on the first start, so a resume after
        // pauseApp keeps the current screen.
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            SplashScreen splash = new SplashScreen(this);
            this.display.setCurrent(splash);
            splash.repaint();
            this.storage = new RecordStorage("ddzBT9");
            GameConstants.initVersion();
            this.gameCanvas = new GameCanvas(this);
            if (!this.storage.open()) {
                Form f = new Form("错误");
                f.append("数据存储失败,请确保您的手机有足够的空间");
                f.addCommand(this.exitCommand);
                f.setCommandListener(this);
                Display.getDisplay(this).setCurrent(f);
                return;
            }
            this.mainMenu = new MenuCanvas(this);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the logo reference before System.gc lets the splash image be collected once
            // the menu replaces it.
            splash.logo = null;
            System.gc();
            this.display.setCurrent(this.mainMenu);
        }
    }
}
