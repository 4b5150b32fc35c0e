/*
 * Runs the pay-by-SMS purchase screen: a byte state picks what paint draws and how keyPressed
 * reacts, and taps in the bottom corners are mapped to the two soft keys. From the prompt, the
 * left soft key switches to the sending state and starts a GameThread, which calls sendMessages
 * off the event thread. That method stores the sender's outcome in state and messages and
 * repaints. Successful sends are counted in the static sentCount and saved through the midlet's
 * storage, and reaching targetCount shows the main menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import midlet0.DDZ;

public final class GameCanvas extends Canvas implements Runnable {
    private Font font;
    private DDZ midlet;
    private String[] lines;
    /**
     * Static, so the count is shared by every instance; it drives both the prompt text and the
     * return to the menu.
     */
    public static int sentCount = 0;
    public static int targetCount = 4;
    private int pageSize = 8;
    private int scrollOffset = 0;
    private String[] messages;
    private int screenHeight = 208;
    private int screenWidth = 176;
    private int cancelKey = -7;
    private int fireKey = -6;
    /**
     * Selects the page: 1 prompt, 0 sending, 27 failure list, 28 scrollable help, 29 and 30
     * one-line notices; paint and keyPressed both switch on it.
     */
    private byte state = 1;
    private SmsSender sender;

    public GameCanvas(DDZ midlet) {
        this.sender = new SmsSender(midlet);
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // Short screens are drawn with a fixed layout height, e.g. a 128 by 116 screen is laid out
        // as 128 by 128, and a 128-wide screen taller than 130 as 160 high.
        if (this.screenWidth == 176) {
            if (this.screenHeight < 208) {
                this.screenHeight = 208;
            }
        }
        if (this.screenWidth == 128) {
            if (this.screenHeight < 120) {
                this.screenHeight = 128;
            } else if (this.screenHeight > 130) {
                this.screenHeight = 160;
            }
        }
        this.midlet = midlet;
        // Soft-key codes are read from GameConstants once here, replacing the -6 and -7 defaults,
        // so they must be set before this canvas is built.
        this.fireKey = GameConstants.keySoftLeft;
        this.cancelKey = GameConstants.keySoftRight;
        // The price text is built from targetCount and wrapped once here, so a later change to
        // targetCount does not alter it.
        this.lines = splitLines(new StringBuffer().append("本游戏收费").append(targetCount).append("元,一次付费后永久免费使用.(连续发送").append(targetCount).append("条短信,每条1元,不含通讯费);客服电话:02155550123").toString());
        this.font = Font.getFont(0, 0, 0);
        if (this.font.getHeight() > 18) {
            this.font = Font.getFont(0, 0, 8);
        }
    }

    public final void paint(Graphics g) {
        int i;
        g.setFont(this.font);
        switch (this.state) {
            case 27:
                drawFailure(g);
                return;
            case 28:
                drawMorePage(g);
                return;
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // 16711680 is 0xFF0000, red; anchor 17 is HCENTER | TOP, so text is centred on x.
                g.setColor(16711680);
                g.drawString("正在发送..", this.screenWidth / 2, 40, 17);
                return;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16711680);
                // Before any send the wrapped price text is listed; after one to three sends a
                // progress summary replaces it; from four sends on only the back label is drawn.
                if (sentCount == 0) {
                    for (i = 0; i < this.lines.length; i++) {
                        g.drawString(this.lines[i], this.screenWidth / 2, 10 + (i << 4), 17);
                    }
                    // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the soft-key labels
                    // in the corners that pointerPressed maps to the keys.
                    g.drawString("发送", 2, this.screenHeight - 2, 36);
                } else if (sentCount < 4) {
                    g.drawString(new StringBuffer().append("您以发送").append(sentCount).append("条短信").toString(), this.screenWidth / 2, 10, 17);
                    g.drawString(new StringBuffer().append("还需发送").append(targetCount - sentCount).append("条").toString(), this.screenWidth / 2, 30, 17);
                    g.drawString("(每条1元,不含通讯费)", this.screenWidth / 2, 50, 17);
                    g.drawString("客服电话:", this.screenWidth / 2, 70, 17);
                    g.drawString("02155550123", this.screenWidth / 2, 90, 17);
                    g.drawString("继续发送", 2, this.screenHeight - 2, 36);
                }
                g.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, 40);
                return;
            case 29:
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16711680);
                g.drawString("用户取消发送", this.screenWidth / 2, this.screenHeight / 2, 17);
                g.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, 40);
                return;
            case 30:
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16711680);
                g.drawString("发送成功", this.screenWidth / 2, this.screenHeight / 2, 17);
                g.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, 40);
                break;
        }
    }

    public final void run() {
    }

    protected final void keyPressed(int keyCode) {
        switch (this.state) {
            case 27:
                // The fire key opens the help page, wrapped to nine-character lines; scrollOffset
                // keeps the zero that sendMessages set before the failure page.
                if (keyCode == this.fireKey) {
                    this.state = 28;
                    this.messages = splitLines("如果按支付后,直接转到用户取消页面,请到程序管理中设置该游戏的信息功能权限");
                    repaint();
                }
                if (keyCode == this.cancelKey) {
                    this.state = 1;
                    repaint();
                    return;
                }
                return;
            case 28:
                // Game actions 1 and 6 are UP and DOWN; scrolling stops at the first line and when
                // the last page is full, e.g. 10 lines with pageSize 8 allow offsets 0 to 2.
                switch (getGameAction(keyCode)) {
                    case 1:
                        if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                            repaint();
                            break;
                        }
                        break;
                    case 6:
                        if (this.scrollOffset + this.pageSize < this.messages.length) {
                            this.scrollOffset++;
                            repaint();
                            break;
                        }
                        break;
                }
                if (keyCode == this.cancelKey) {
                    this.state = 1;
                    repaint();
                    return;
                }
                return;
            case 1:
                if (keyCode == this.fireKey) {
                    // Repainting before starting the thread shows the sending text; state 0 has no
                    // key case, so presses are ignored until sendMessages sets a new state.
                    this.state = 0;
                    repaint();
                    new GameThread(this).start();
                    return;
                } else if (keyCode == this.cancelKey) {
                    this.midlet.display.setCurrent(this.midlet.mainMenu);
                    return;
                } else {
                    return;
                }
            case 29:
                if (keyCode == this.cancelKey) {
                    this.state = 1;
                    repaint();
                    return;
                }
                return;
            case 30:
                if (keyCode == this.cancelKey) {
                    this.state = 1;
                    repaint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawFailure(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16711680);
        g.drawString("发送失败", this.screenWidth / 2, 10, 17);
        for (int i = 0; i < this.messages.length; i++) {
            g.drawString(this.messages[i], 10, 26 + (i << 4), 0);
        }
        g.drawString("更多", 2, this.screenHeight - 2, 36);
        g.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, 40);
    }

    private void drawMorePage(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16711680);
        g.drawString("发送更多", this.screenWidth / 2, 10, 17);
        // Draws up to pageSize lines from scrollOffset, stopping early on a short last page.
        for (int i = 0; i < this.pageSize && this.scrollOffset + i < this.messages.length; i++) {
            g.drawString(this.messages[this.scrollOffset + i], 10, 26 + (i << 4), 0);
        }
        g.drawString("上/下", 2, this.screenHeight - 2, 36);
        g.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, 40);
    }

    // splits text into lines of at most 9 characters
    private static String[] splitLines(String text) {
        int end;
        int totalLength = text.length();
        int chunkEnd = 0;
        Vector chunks = new Vector();
        // Each pass takes the next nine characters and clips the last chunk to the text end, so 20
        // characters give [0,9), [9,18) and [18,20), and empty text gives an empty array.
        while (chunkEnd < totalLength) {
            chunkEnd += 9;
            if (chunkEnd > totalLength) {
                end = totalLength;
            } else {
                end = chunkEnd;
            }
            chunks.addElement(text.substring(chunkEnd - 9, end));
        }
        String[] result = new String[chunks.size()];
        int count = chunks.size();
        for (int i = 0; i < count; i++) {
            result[i] = (String) chunks.elementAt(i);
        }
        return result;
    }

    public final void pointerPressed(int x, int y) {
        // Only taps in the bottom 30 pixels count; the outer 40 pixels on each side act as the
        // soft keys, e.g. on a 176-wide screen x above 136 is the right key, and the middle does
        // nothing.
        if (y > this.screenHeight - 30) {
            if (x < 40) {
                keyPressed(GameConstants.keySoftLeft);
            } else if (x > this.screenWidth - 40) {
                keyPressed(GameConstants.keySoftRight);
            }
        }
    }

    /**
     * Runs on a GameThread, so a blocking send does not hold up the event thread.
     */
    static void sendMessages(GameCanvas owner) {
        owner.state = 0;
        System.out.println("in run");
        switch (owner.sender.send((byte)12)) {
            // Results -1 and 2 both show the failure page from its first line; any result outside
            // -1 to 2 leaves state 0 and the sending text on screen.
            case -1:
                owner.scrollOffset = 0;
                owner.state = 27;
                owner.messages = SmsSender.failureMessages;
                break;
            case 0:
                // A success returns to the prompt, which then shows the new count; the count is
                // saved before the target check, and reaching targetCount switches to the main
                // menu.
                owner.state = 1;
                sentCount++;
                owner.midlet.storage.save(false);
                if (sentCount >= targetCount) {
                    owner.midlet.display.setCurrent(owner.midlet.mainMenu);
                    break;
                }
                break;
            case 1:
                owner.state = 29;
                break;
            case 2:
                owner.scrollOffset = 0;
                owner.state = 27;
                owner.messages = SmsSender.failureMessages;
                break;
        }
        owner.repaint();
    }
}
