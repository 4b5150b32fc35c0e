/*
 * Draws and drives the screens shown before a match: splash, main menu, match setup and scrolling
 * help text. The state field selects what paint draws and how keyPressed reacts, and keyPressed
 * moves between states or hands the display to other screens. showNotify starts a thread that
 * shifts a checkerboard background every 200 ms and repaints. hideNotify, or starting a match,
 * ends that loop. pointerPressed turns taps in the bottom strip into the same key codes, so touch
 * and keys share one path. The constructor also writes screen size and font metrics into
 * GameConstants, and all drawing here reads them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet0.DDZ;

// 游戏封面
public final class MenuCanvas extends Canvas implements Runnable {

	/**
	 * -1 means the canvas has not been shown yet; showNotify turns it into 0 (splash) on the first
	 * show and 1 (menu) on every later show.
	 */
	private int state = -1;             // 当前状态
	/**
	 * In state 1 this ranges over the five menu rows 0-4. In state 2 it is only 0 or 1 and picks
	 * which opponent seat is highlighted and toggled.
	 */
	private int selectedIndex = 0;      // 选中项
	/**
	 * Static score printed on the setup screen next to the player's role; nothing in this class
	 * writes it.
	 */
	public static int playerScore;
	DoudizhuGame connection = null;
	DDZ midlet = null;

	/**
	 * These flags choose the "<<蓝牙>>" or "<<电脑>>" label for each opponent seat, and the connection
	 * mode passed to DoudizhuGame.
	 */
	private boolean player1Bluetooth = false;  // 玩家1蓝牙
	private boolean player2Bluetooth = false;  // 玩家2蓝牙

	private int titleHeight;
	/**
	 * Offset of the checkerboard. run steps it from -waveRange up to 0 and then wraps. A diagonal
	 * shift of one square maps the pattern onto itself, so the wrap shows no jump.
	 */
	private int waveX;
	private int waveY;
	/**
	 * Square size of the checkerboard and also its wrap distance: 40 after showNotify, 30 on the
	 * setup screen and after returning from it.
	 */
	private int waveRange;
	/**
	 * Height of one row of menuImage; the highlight bar, the heading bands and the row positions
	 * are all multiples of it.
	 */
	int itemHeight;
	private Image manImage;
	private Image titleImage;
	Image menuImage;
	Image[] roleImages = new Image[3];
	Image[] actImages = new Image[4];
	private boolean soundOn = false;
	/**
	 * Cleared for the duration of keyPressed so a nested or overlapping call returns at once;
	 * pointerPressed reaches the menu only through keyPressed.
	 */
	private boolean inputReady = true;
	private int scrollOffset = 0;
	private Vector helpLines = new Vector();
	private String notice = "游戏中如果为联机对战每局游戏分数会翻4倍;如果您使用蓝牙联机,请确保您的手机蓝牙已开启.";

	private SoundPlayer audioPlayer = null;
	private boolean running = true;
	/**
	 * The current animation thread; run exits once this field points at a newer thread.
	 */
	private Thread animation;

	public MenuCanvas(DDZ gameMidlet) {
		this.midlet = gameMidlet;
		setFullScreenMode(true);

		// 初始化屏幕尺寸
		GameConstants.screenWidth = getWidth();
		GameConstants.screenHeight = getHeight();
		// A 176-wide screen reporting less than 200 pixels of height is laid out as if it were 208
		// tall.
		if (GameConstants.screenWidth == 176 && GameConstants.screenHeight < 200) {
			GameConstants.screenHeight = 208;
		}

		// 设置字体
		GameConstants.font = Font.getDefaultFont();
		// Steps down from the default font to medium and then to small while the height exceeds
		// 20; the small font is kept even if it is still taller.
		if (GameConstants.font.getHeight() > 20) {
			GameConstants.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		if (GameConstants.font.getHeight() > 20) {
			GameConstants.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}

		GameConstants.fontHeight = GameConstants.font.getHeight();
		// Width of one CJK character. Two of these size the corner labels "开始" and "返回" and the
		// matching tap zones in pointerPressed.
		GameConstants.charWidth = GameConstants.font.stringWidth("呵");

		try {
			titleImage = Image.createImage("/res/menu/title.png");
			menuImage = Image.createImage("/res/menu/menu.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 计算菜单项高度
		titleHeight = titleImage.getHeight();
		// The row height follows the menu image height: above 130 gives 32, 119-130 gives 24,
		// anything lower gives 12; for example, a 150-pixel image gives 32-pixel rows.
		if (menuImage.getHeight() > 130) {
			itemHeight = 32;
		} else if (menuImage.getHeight() > 118) {
			itemHeight = 24;
		} else {
			itemHeight = 12;
		}
		
		waveX = -30;
		waveY = -30;
		waveRange = 30;
		// The notice is wrapped to the screen width less 16 pixels, and the credit lines are
		// appended unwrapped as separate help lines.
		helpLines = TextWrapper.wrapText(notice, GameConstants.screenWidth - 16, GameConstants.font);
		helpLines.addElement("晨曦团队");
		helpLines.addElement("荣誉出品");
		helpLines.addElement("程序:晨曦");
		helpLines.addElement("美术:青禾设计");
		
		try {
			manImage = Image.createImage("/res/menu/man.png");
			Image.createImage("/res/border1.png");
			
			roleImages[0] = Image.createImage("/res/player/hou.png");
			roleImages[1] = Image.createImage("/res/player/zhu.png");
			roleImages[2] = Image.createImage("/res/player/sha.png");
			
			// Loads q1.png through q4.png into slots 0-3.
			for (int i = 0; i < 4; i++) {
				actImages[i] = Image.createImage("/res/act/q" + (i + 1) + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The player is loaded once here; keyPressed later starts it on a new thread or stops it
		// as sound is toggled.
		audioPlayer = new SoundPlayer("/res/bg.mid", "audio/midi");
		audioPlayer.load();
	}

	public final void paint(Graphics g) {
		int fgColor = 0xff0808;
		int bgColor = 0x80f080;

		g.setColor(bgColor);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		g.setColor(0xff00);

		// The squares use the green set just above, drawn over the light background.
		drawCheckerboard(g, waveX, waveY, waveRange);

		if (state == 0) {
			// 绘制欢迎界面
			if (manImage != null) {
				// The man image's top edge is placed so its centre sits 28 pixels above the screen
				// middle, leaving room for the title and prompt below.
				g.drawImage(manImage, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2 - manImage.getHeight() / 2 - 24 - 4, Graphics.TOP | Graphics.HCENTER);
			}

			if (titleImage != null) {
				g.drawImage(titleImage, GameConstants.screenWidth / 2, GameConstants.screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
			}

			g.setColor(0xff4000);
			g.drawString("按任意键继续", GameConstants.screenWidth / 2, GameConstants.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (state == 1) {
			// 绘制主菜单
			if (titleImage != null) {
				g.drawImage(titleImage, GameConstants.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
			}

			// Row 2 is the sound toggle, so its bar is 15 pixels wider to cover the ":开" or ":关"
			// suffix drawn right of the menu image.
			int selectionWidthAdjust = 40;
			if (selectedIndex == 2) {
				selectionWidthAdjust = 55;
			}

			// Layering order: a darker shadow 2 pixels lower, the yellow fill, then a double
			// outline. The menu image is drawn last so its labels sit on top of the bar.
			g.setColor(0xfa0808);
			g.fillRoundRect(GameConstants.screenWidth / 2 - menuImage.getWidth() / 2 - 20, titleHeight + 2 + selectedIndex * itemHeight, menuImage.getWidth() + selectionWidthAdjust, itemHeight, 8, 8);
			g.setColor(0xffbd00);
			g.fillRoundRect(GameConstants.screenWidth / 2 - menuImage.getWidth() / 2 - 20, titleHeight + selectedIndex * itemHeight, menuImage.getWidth() + selectionWidthAdjust, itemHeight, 8, 8);
			g.setColor(fgColor);
			g.drawRoundRect(GameConstants.screenWidth / 2 - menuImage.getWidth() / 2 - 20, titleHeight + selectedIndex * itemHeight, menuImage.getWidth() + selectionWidthAdjust, itemHeight, 8, 8);
			g.drawRoundRect(GameConstants.screenWidth / 2 - menuImage.getWidth() / 2 - 19, titleHeight + 1 + selectedIndex * itemHeight, menuImage.getWidth() + selectionWidthAdjust - 2, itemHeight - 2, 6, 6);
			g.drawImage(menuImage, GameConstants.screenWidth / 2, titleHeight, Graphics.TOP | Graphics.HCENTER);

			if (selectedIndex == 2) {
				g.setColor(0xffffff);
				if (soundOn) {
					drawOutlinedText(g, GameConstants.screenWidth / 2 + menuImage.getWidth() / 2 + 4, titleHeight + selectedIndex * itemHeight + itemHeight / 2 - GameConstants.fontHeight / 2, ":开");
				} else {
					drawOutlinedText(g, GameConstants.screenWidth / 2 + menuImage.getWidth() / 2 + 4, titleHeight + selectedIndex * itemHeight + itemHeight / 2 - GameConstants.fontHeight / 2, ":关");
				}
			}

			g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
			g.setColor(fgColor);
		} else if (state == 2) {
			// 绘制对战设置界面
			g.setClip(0, 10, GameConstants.screenWidth, itemHeight);
			g.drawImage(menuImage, GameConstants.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
			g.setFont(GameConstants.font);

			// Rows start 3/8 of the menu image height below the heading.
			int startY = 10 + (menuImage.getHeight() >> 2) + (menuImage.getHeight() >> 3);
			int startX = GameConstants.screenWidth / 4 - roleImages[0].getWidth() / 2;

			// Row 0 is the local player and rows 1-2 are the opponent seats. A row is highlighted
			// when i - 1 equals selectedIndex, so the player's own row never is. Its colour flips
			// between two shades because waveX advances by 2 each tick, alternating between
			// multiples of 4 and not.
			for (int i = 0; i < 3; i++) {
				if ((i - 1) == selectedIndex) {
					if (waveX % 4 == 0) {
						g.setColor(0xff40ff);
					} else {
						g.setColor(0xa000a0);
					}
				} else {
					g.setColor(0xff, 0xbd, 0);
				}

				// Rows are spaced 1.5 role-image heights apart: with 40-pixel images they start at
				// startY, startY + 60 and startY + 120.
				g.fillRect(startX, startY + i * roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2 + roleImages[0].getWidth(), roleImages[0].getHeight());
				g.drawImage(roleImages[i], startX, startY + i * roleImages[0].getHeight() / 2 * 3, Graphics.TOP | Graphics.LEFT);
				drawRoundBox(g, startX, startY + i * roleImages[0].getHeight() / 2 * 3, roleImages[0].getWidth(), roleImages[0].getHeight());
				drawRoundBox(g, startX + roleImages[0].getWidth(), startY + i * roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2, roleImages[0].getHeight());

				g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

				if (i == 0) {
					// (3i + 1) * h / 2 is the row's top plus half its height, so the label is
					// vertically centred in the row.
					drawOutlinedText(g, startX + roleImages[0].getWidth() + 8, startY + (i * 3 + 1) * roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "玩家:" + playerScore);
				} else if (i == 1) {
					if (!player1Bluetooth) {
						drawOutlinedText(g, startX + roleImages[0].getWidth() + 8, startY + (i * 3 + 1) * roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "<<电脑>>");
					} else {
						drawOutlinedText(g, startX + roleImages[0].getWidth() + 8, startY + (i * 3 + 1) * roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "<<蓝牙>>");
					}
				} else if (i == 2) {
					if (!player2Bluetooth) {
						drawOutlinedText(g, startX + roleImages[0].getWidth() + 8, startY + (i * 3 + 1) * roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "<<电脑>>");
					} else {
						drawOutlinedText(g, startX + roleImages[0].getWidth() + 8, startY + (i * 3 + 1) * roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "<<蓝牙>>");
					}
				}
			}

			// These corner labels line up with the tap zones in pointerPressed, where a
			// left-corner tap sends keySoftLeft, which starts the match.
			drawOutlinedText(g, 10, GameConstants.screenHeight - GameConstants.fontHeight, "开始");
			drawOutlinedText(g, GameConstants.screenWidth - 10 - (GameConstants.charWidth << 1), GameConstants.screenHeight - GameConstants.fontHeight, "返回");
		} else if (state == 3) {
			// 绘制帮助界面
			paintHelp(g);
		}

		if (state != 0) {
			drawNavBar(g);
		}
	}

	static void drawNavBar(Graphics g) {
		g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

		// Only screens at least 240 wide show the bar. It has five fontHeight boxes spaced
		// fontHeight + 2 apart and centred: up, down, a square for fire, left and right. This
		// matches buttonIndex 0-4 in pointerPressed, which maps taps without checking the width.
		if (GameConstants.screenWidth >= 240) {
			g.setColor(0xffbd00);

			// For example, with fontHeight 16 on a 240-wide screen, left = 120 - 18 * 5 / 2 = 75,
			// so the boxes span x 75 to 163.
			int left = GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2;
			int top = GameConstants.screenHeight - GameConstants.fontHeight - 2;
			g.fillTriangle(left + GameConstants.fontHeight / 2 + 1, top, left, top + GameConstants.fontHeight, left + GameConstants.fontHeight, top + GameConstants.fontHeight);
			g.fillTriangle(left + GameConstants.fontHeight / 2 + 1 + GameConstants.fontHeight + 2, top + GameConstants.fontHeight, left + GameConstants.fontHeight + 2, top, left + GameConstants.fontHeight + 2 + GameConstants.fontHeight, top);
			g.fillRect(left + (GameConstants.fontHeight + 2 << 1) + 2, top + 2, GameConstants.fontHeight - 4, GameConstants.fontHeight - 4);
			g.fillTriangle(left + (GameConstants.fontHeight + 2) * 3, top + GameConstants.fontHeight / 2, left + GameConstants.fontHeight + (GameConstants.fontHeight + 2) * 3, top, left + GameConstants.fontHeight + (GameConstants.fontHeight + 2) * 3, top + GameConstants.fontHeight);
			g.fillTriangle(left + GameConstants.fontHeight + (GameConstants.fontHeight + 2 << 2), top + GameConstants.fontHeight / 2, left + (GameConstants.fontHeight + 2 << 2), top, left + (GameConstants.fontHeight + 2 << 2), top + GameConstants.fontHeight);
			g.setColor(0xff0808);

			for (int i = 0; i < 5; i++) {
				g.drawRect(left + i * (GameConstants.fontHeight + 2), top, GameConstants.fontHeight, GameConstants.fontHeight);
			}
		}
	}

	private void paintHelp(Graphics g) {
		// Shifting the image up three row heights inside the band shows the fourth row of
		// menuImage as the heading.
		g.setClip(0, 10, GameConstants.screenWidth, itemHeight);
		g.drawImage(menuImage, GameConstants.screenWidth / 2, 10 - itemHeight * 3, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xff0000);
		// The clip stops above the bottom strip so scrolled text never covers the "返回" label;
		// lines past it are clipped, not skipped.
		g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight - GameConstants.fontHeight - 2);

		for (int i = scrollOffset; i < helpLines.size(); i++) {
			g.drawString(helpLines.elementAt(i).toString(), GameConstants.screenWidth / 2, menuImage.getHeight() / 5 + 18 + (i - scrollOffset) * GameConstants.fontHeight, Graphics.TOP | Graphics.HCENTER);
		}

		g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		drawOutlinedText(g, GameConstants.screenWidth - 2 - (GameConstants.charWidth << 1), GameConstants.screenHeight - GameConstants.fontHeight, "返回");
	}

	public static void fillRoundBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xff, 0xbd, 0);
		g.fillRoundRect(x, y, w, h, 8, 8);
	}

	/**
	 * The second outline is inset one pixel with a smaller arc, giving a two-pixel border.
	 */
	public static void drawRoundBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xfb, 0x08, 0x08);
		g.drawRoundRect(x, y, w, h, 8, 8);
		g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
	}

	public static void drawCheckerboard(Graphics g, int startX, int startY, int squareSize) {
		int rowShift = 0;

		// Each row fills every other square (columns step 2 * size), and rowShift alternates 0 and
		// -size to offset odd rows. With size 30 and startX -30, row 0 starts squares at -30, 30,
		// 90 and row 1 at -60, 0, 60.
		for (int y = startY; y < GameConstants.screenHeight; y += squareSize) {
			for (int x = startX + rowShift; x < GameConstants.screenWidth; x += squareSize << 1) {
				g.fillRect(x, y, squareSize, squareSize);
			}

			// 每行交替错开一格
			if (rowShift == 0) {
				rowShift = -squareSize;
			} else if (rowShift == -squareSize) {
				rowShift = 0;
			}
		}
	}

	/**
	 * Four copies offset one pixel in each direction form the red outline, then the white copy on
	 * top fills it; anchor 0 is treated as TOP | LEFT.
	 */
	public static void drawOutlinedText(Graphics g, int x, int y, String text) {
		g.setColor(0xff2000);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.setColor(0xffffff);
		g.drawString(text, x, y, 0);
	}

	// 动画效果线程
	public final void run() {
		while (running && animation == Thread.currentThread()) {
			// Moving 2 pixels per 200 ms tick, an offset starting at -40 reaches 0 after 20 ticks
			// (4 seconds) and then wraps back.
			if (waveX < 0) {
				waveX += 2;
				waveY += 2;
			} else {
				waveX = -waveRange;
				waveY = -waveRange;
			}

			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Loop ends when running is cleared by hideNotify or when a match starts, or when a
			// later showNotify has started a new thread.
			repaint();
		}
	}

	// 显示时启动动画
	public final void showNotify() {
		running = true;
		waveX = -40;
		waveY = -40;
		waveRange = 40;

		if (state < 0) {
			state = 0;
		} else {
			state = 1;
		}

		// Clearing the midlet's game canvas drops any match canvas from before, since returning
		// here leaves the match.
		selectedIndex = 0;
		midlet.dizhuCanvas = null;
		animation = new Thread(this);
		animation.start();
	}

	// 隐藏时停止动画
	public final void hideNotify() {
		running = false;
	}   

	// 键盘事件处理
	public final void keyPressed(int keyCode) {
		if (!inputReady) {
			return;
		}

		inputReady = false;

		// Any key leaves the splash, and the man image is released because only the splash draws
		// it.
		if (state == 0) {
			state = 1;
			manImage = null;
		} else if (state == 1) {
			// 主菜单交互
			if (keyCode == GameConstants.keyUp || keyCode == GameConstants.keyUpAlt) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = 4;
				}
			} else if (keyCode == GameConstants.keyDown || keyCode == GameConstants.keyDownAlt) {
				if (selectedIndex < 4) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
			} else if (keyCode == GameConstants.keyFire || keyCode == GameConstants.keyFireAlt) {
				if (selectedIndex == 0) {
					// 联机对战
					if (GameCanvas.sentCount < 0 || GameCanvas.sentCount >= GameCanvas.targetCount) {
						state = 2;
						selectedIndex = 0;
						waveRange = 30;
					} else {
						midlet.display.setCurrent(midlet.gameCanvas);
					}
				} else if (selectedIndex == 1) {
					// 本机游戏
					if (GameCanvas.sentCount < 0 || GameCanvas.sentCount >= GameCanvas.targetCount) {
						// For a local game the new DizhuCanvas gets a Deck as its relay, and
						// PlayScreen is built on that same relay object and shown in place of the
						// canvas.
						midlet.dizhuCanvas = new DizhuCanvas(midlet);
						midlet.dizhuCanvas.relay = new Deck();
						
						PlayScreen playScreen = new PlayScreen(midlet, midlet.dizhuCanvas.relay);
						midlet.display.setCurrent(playScreen);
					} else {
						midlet.display.setCurrent(midlet.gameCanvas);
					}
				} else if (selectedIndex == 2) {
					// 音效开关
					soundOn = !soundOn;
					// Each switch to on starts the player on a fresh thread; switching off calls
					// stop on the same player.
					if (soundOn) {
						(new Thread(audioPlayer)).start();
					} else {
						audioPlayer.stop();
					}
				} else if (selectedIndex == 3) {
					// 帮助界面
					state = 3;
					scrollOffset = 0;
				} else if (selectedIndex == 4) {
					// Row 3 shows the help text inside this canvas (state 3), while row 4 replaces
					// the display with a HelpScreen.
					midlet.display.setCurrent(new HelpScreen(midlet));
				}
			}
		} else if (state == 2) {
			// 对战设置界面交互
			if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.keyRight || keyCode == GameConstants.keyLeftAlt || keyCode == GameConstants.keyRightAlt) {
				// 选择玩家蓝牙
				if (selectedIndex == 0) {
					// selectedIndex 0 toggles the first opponent seat, 1 the second.
					player1Bluetooth = !player1Bluetooth;
				} else {
					player2Bluetooth = !player2Bluetooth;
				}
			} else if (keyCode == GameConstants.keyUp || keyCode == GameConstants.keyDown || keyCode == GameConstants.keyUpAlt || keyCode == GameConstants.keyDownAlt) {
				// 切换选项
				selectedIndex = 1 - selectedIndex;
			} else if (keyCode == GameConstants.keyFire || keyCode == GameConstants.keySoftLeft || keyCode == GameConstants.keyFireAlt) {
				// 开始游戏
				int connectionMode = 0;
				if (player1Bluetooth & player2Bluetooth) {
					connectionMode = 20;
				} else if (player1Bluetooth) {
					connectionMode = 11;
				} else if (player2Bluetooth) {
					connectionMode = 12;
				}

				// The match canvas becomes current and the animation loop is stopped before the
				// connection gets a ping packet and startGame. The DoudizhuGame is kept in this
				// class's connection field.
				connection = new DoudizhuGame(connectionMode, midlet);
				midlet.dizhuCanvas = new DizhuCanvas(midlet);
				midlet.display.setCurrent(midlet.dizhuCanvas);
				running = false;
				byte[] pingPacket = PacketBuilder.pingPacket();
				connection.onMessage(pingPacket);
				connection.startGame();
				inputReady = true;
			} else if (keyCode == GameConstants.keySoftRight) {
				// 返回主菜单
				waveRange = 30;
				state = 1;
				selectedIndex = 0;
			}
		} else if (state == 3) {
			// 帮助界面交互
			if (keyCode == GameConstants.keyUp || keyCode == GameConstants.keyUpAlt) {
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			} else if (keyCode == GameConstants.keyDown || keyCode == GameConstants.keyDownAlt) {
				// The offset stops at size - 2, so at least the last two help lines stay on
				// screen.
				if (scrollOffset < helpLines.size() - 2) {
					scrollOffset++;
				}
			} else if (keyCode == GameConstants.keySoftRight) {
				state = 1;
			}
		}

		inputReady = true;
		repaint();
	}

	// 触屏事件处理
	public final void pointerPressed(int x, int y) {
		// Only taps inside the bottom strip, one font height plus 2 pixels tall, are handled; taps
		// elsewhere do nothing.
		if (y > GameConstants.screenHeight - GameConstants.fontHeight - 2) {
			if (x < GameConstants.charWidth << 1) {
				// 左下角区域点击
				keyPressed(GameConstants.keySoftLeft);
				return;
			}

			if (x > GameConstants.screenWidth - (GameConstants.charWidth << 1)) {
				// 右下角区域点击
				keyPressed(GameConstants.keySoftRight);
				return;
			}

			// 中间导航区域点击
			if (x > GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2 && x < GameConstants.screenWidth / 2 + (GameConstants.fontHeight + 2) * 5 / 2) {
				int buttonIndex;
				if ((buttonIndex = (x - (GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2)) / (GameConstants.fontHeight + 2)) < 0) {
					buttonIndex = 0;
				}

				if (buttonIndex > 4) {
					buttonIndex = 4;
				}

				if (buttonIndex == 0) {
					keyPressed(GameConstants.keyUp);
					return;
				}

				if (buttonIndex == 1) {
					keyPressed(GameConstants.keyDown);
					return;
				}

				if (buttonIndex == 2) {
					keyPressed(GameConstants.keyFire);
					return;
				}

				if (buttonIndex == 3) {
					keyPressed(GameConstants.keyLeft);
					return;
				}

				if (buttonIndex == 4) {
					keyPressed(GameConstants.keyRight);
				}
			}
		}
	}
}
