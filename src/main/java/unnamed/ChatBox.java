/*
 * Collects up to 8 characters of chat text for the owner canvas. On the send command, non-empty
 * text is built into a chat packet for the owner's seat and passed to the owner's relay when it
 * has no connection, otherwise to the connection; the text is also appended locally as
 * "name:text". Either command then hands the display back to the owner in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// 聊天输入框
final class ChatBox extends TextBox implements CommandListener {

	private Command startCommand;
	private Command backCommand;
	private final DizhuCanvas owner;

	// 命令处理
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.startCommand) {
			if (!"".equals(this.getString())) {
				if (this.getString() != null) {
					// 创建聊天消息数据包
					byte[] chatPacket = PacketBuilder.chatPacket(this.owner.mySeat, this.getString());
					
					// 发送消息
					if (this.owner.connection == null) {
						this.owner.relay.send(chatPacket);
					} else {
						this.owner.connection.onMessage(chatPacket);
					}
					
					// 添加到消息列表
					if (this.owner.messages.size() == 0) {
						// An empty list means the new line is the first one shown, so
						// messageOffset restarts at screenWidth - 20 (220 on a 240-wide screen).
						this.owner.messageOffset = GameConstants.screenWidth - 20;
					}
					
					this.owner.messages.addElement(this.owner.playerNames[this.owner.mySeat] + ":" + this.getString());
				}
			}
		}
		
		// 恢复全屏模式并返回游戏界面
		this.owner.setFullScreenMode(true);
		this.owner.app.display.setCurrent(this.owner);
	}

	// 构造方法
	public ChatBox(DizhuCanvas owner) {
		// Maximum size 8 with constraint 0 (TextField.ANY) allows any characters.
		super("聊天(<8字符)", "", 8, 0);
		this.owner = owner;
		// Types 4 and 2 are Command.OK and Command.BACK, so the device places them as the usual
		// confirm and back soft keys.
		this.startCommand = new Command("发送", 4, 0);
		this.backCommand = new Command("返回", 2, 0);
		this.addCommand(this.startCommand);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}
}
