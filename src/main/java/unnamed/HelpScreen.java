/*
 * A form that shows three paragraphs of rules, card types and keys, each wrapped into lines by
 * TextWrapper. Its one command, back, returns the display to the main menu that the midlet holds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import midlet0.DDZ;

// 帮助界面
public final class HelpScreen extends Form implements CommandListener {

	private final DDZ midlet;
	private Command backCommand = new Command("返回", Command.BACK, 0);

	public HelpScreen(DDZ midlet) {
		super("帮助");
		this.midlet = midlet;
		String[] paragraphs = new String[]{
				"玩法:三人斗地主,每人17张牌,留3张底牌.叫分最高者当地主,拿走底牌先出牌;另两家联手对抗地主.先出完手中牌的一方获胜.",
				"牌型:单张,对子,三张,三带一,三带一对,顺子(5张以上),连对(3对以上),飞机,四带二,炸弹,王炸.炸弹和王炸每出一次分数翻倍.",
				"按键:上/2选牌,下/8取消选牌,左/4右/6移动光标或选叫分,中/5出牌或叫分,右软键不出,左软键主菜单,0键发言."};
		// Lines are broken here, since Chinese has no spaces for the form to break at.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < paragraphs.length; i++) {
			// The wrap width is 10 pixels under the form's width and is measured in the default
			// font. Each wrapped line then ends in a newline, so the breaks are the ones computed
			// here.
			Vector lines = TextWrapper.wrapText(paragraphs[i], this.getWidth() - 10, Font.getDefaultFont());
			for (int j = 0; j < lines.size(); j++) {
				text.append(lines.elementAt(j)).append('\n');
			}
		}
		// All paragraphs go in as one string item.
		this.append(text.toString());
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	// 返回主菜单
	public final void commandAction(Command command, Displayable displayable) {
		// Only the back command is added, but the check keeps any other command from leaving the
		// form.
		if (command == this.backCommand) {
			this.midlet.display.setCurrent(this.midlet.mainMenu);
		}
	}
}
