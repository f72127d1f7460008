/*
 * Draws a full-width rounded menu button and sends both its default command and touch presses to
 * the U5 context. The screen size is read once, when the button is built, from the screen shown at
 * that moment, and every size and paint calculation uses it afterwards.
 */
package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Custom button to customize the look and feel of
 * the menu items
 * 
 */
public class CustomButton extends CustomItem {

	String label = "";
	U5 context = null;
	int width = 0;
	int height = 0;

	int backgroundCol = 0xfebe73;
	int foregroundCol = 0x39383a;

	Command buttonCmd = null;

	/**
	 * Constructor
	 * @param _label Menu Item Name
	 * @param _context U5 context
	 * @param _cmd Command to be added to the button
	 */
	public CustomButton(String _label, U5 _context, Command _cmd) {
		super("");
		context = _context;
		label = _label;
		setLayout(LAYOUT_CENTER | LAYOUT_EXPAND);
		addCommand(_cmd);
		setDefaultCommand(_cmd);
		// The context must also implement ItemCommandListener, or this cast throws
		// ClassCastException.
		setItemCommandListener((ItemCommandListener) context);
		buttonCmd = _cmd;
		// A screen must already be current here. The stored size is never refreshed, since
		// sizeChanged below does nothing.
		width = Display.getDisplay(context).getCurrent().getWidth();
		height = Display.getDisplay(context).getCurrent().getHeight();
	}

	protected int Max(int _a, int _b) {
		if (_a > _b)
			return _a;
		else
			return _b;
	}

	protected int getMinContentHeight() {
		// A sixth of the screen height, but at least 40 pixels: height 320 gives 53 and height 180
		// gives 40.
		return Max(height / 6, 40);
	}

	protected int getMinContentWidth() {
		return width;
	}

	protected int getPrefContentHeight(int _width) {
		return getMinContentHeight();
	}

	protected int getPrefContentWidth(int _height) {
		return getMinContentWidth();
	}

	protected void sizeChanged(int _width, int _height) {

	}

	protected void pointerPressed(int x, int y) {
		// A touch runs the context's executeCommand with this button's command, the same command
		// the default command path uses.
		context.executeCommand(buttonCmd, this);
	}

	/**
	 * method to draw the menu item buttons
	 */
	protected void paint(Graphics g, int w, int h) {

		// The size passed in is discarded, and the button is drawn 20 pixels in from each side of
		// the stored screen width.
		w = 0;
		h = 0;
		int wid = width;
		int hei = Max(height / 6, 40);
		g.setColor(backgroundCol);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM));
		g.fillRoundRect(w + 20, h, wid - 40, hei, 10, 15);
		g.setColor(foregroundCol);
		g.drawRoundRect(w + 20, h, wid - 40, hei, 10, 15);
		// The label is centred horizontally, with its baseline 5 pixels below the vertical middle.
		g.drawString(label, w + (wid / 2), h + hei / 2 + 5, g.HCENTER
				| g.BASELINE);
	}

}
