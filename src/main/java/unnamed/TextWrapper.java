package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines no wider than a given width. Chinese has no spaces, so lines break
 * between any two characters.
 */
public final class TextWrapper {

    public static Vector wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        for (int end = 1; end <= text.length(); end++) {
            // The line closes before the character that would make it too wide.
            if (end - start > 1 && font.substringWidth(text, start, end - start) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        // Empty text gives no lines at all.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }
}
