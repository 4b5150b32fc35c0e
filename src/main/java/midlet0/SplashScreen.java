package midlet0;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the logo while DDZ opens the store and builds the menu; DDZ drops logo afterwards.
 */
public class SplashScreen extends Canvas {
    public Image logo;

    public SplashScreen(DDZ midlet) {
        setFullScreenMode(true);
        try {
            // When the image cannot be loaded, logo stays null and paint shows only the white
            // screen.
            this.logo = Image.createImage("/res/logo.png");
        } catch (IOException e) {
            System.out.println("load logo error");
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // A missing logo leaves just the fill.
        if (this.logo != null) {
            g.drawImage(this.logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
