/*
 * A waiting screen, painted while the thread that the constructor starts asks the relay Deck to
 * connect the midlet's DizhuCanvas. When connect returns, the display switches to that canvas and
 * the result code goes to its onError, which then shows the game or an error.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import midlet0.DDZ;

// 查找主机界面
public final class PlayScreen extends Canvas implements Runnable {

	private DDZ midlet;
	private Deck relay;

	public PlayScreen(DDZ midlet, Deck relay) {
		this.midlet = midlet;
		this.relay = relay;
		setFullScreenMode(true);
		(new Thread(this)).start();
	}

	public final void paint(Graphics g) {
		g.setColor(0x80f080);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		g.setColor(0xff00);
		MenuCanvas.drawCheckerboard(g, 0, 0, 40);
		g.setFont(GameConstants.font);
		// The text starts three glyph widths left of centre.
		MenuCanvas.drawOutlinedText(g, GameConstants.screenWidth / 2 - GameConstants.charWidth * 3, GameConstants.screenHeight / 2, "正在查找主机..");
	}

	// 连接成功或失败后转到游戏界面, 由它显示游戏或错误
	public final void run() {
		DizhuCanvas canvas = this.midlet.dizhuCanvas;
		// connect runs on this thread, not on the thread that paints.
		int code = this.relay.connect(canvas);
		this.midlet.display.setCurrent(canvas);
		canvas.onError(code);
	}
}
