package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen size, font metrics and key codes shared by every screen. MenuCanvas sets the screen and
 * font values when it is built; initVersion sets the soft keys for the phone it runs on.
 */
public final class GameConstants {
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int fontHeight;
    /**
     * Width of one CJK glyph.
     */
    public static int charWidth;

    /**
     * Arrow and fire keys arrive as these negative codes; the Alt keys below are the characters'
     * own codes, so either kind can be matched against the same keyCode.
     */
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keyFire = -5;
    /**
     * Not final, because initVersion overwrites both soft keys. Read them only after it has run.
     */
    public static int keySoftLeft = -6;
    public static int keySoftRight = -7;
    public static final int keyUpAlt = '2';
    public static final int keyDownAlt = '8';
    public static final int keyLeftAlt = '4';
    public static final int keyRightAlt = '6';
    public static final int keyFireAlt = '5';
    public static final int digit0 = '0';

    /**
     * Motorola phones report their soft keys as -21 and -22; the others as -6 and -7.
     */
    public static void initVersion() {
        String platform = System.getProperty("microedition.platform");
        // A missing platform property counts as a phone that is not Motorola.
        if (platform != null && platform.toLowerCase().indexOf("moto") >= 0) {
            keySoftLeft = -21;
            keySoftRight = -22;
        } else {
            keySoftLeft = -6;
            keySoftRight = -7;
        }
    }
}
