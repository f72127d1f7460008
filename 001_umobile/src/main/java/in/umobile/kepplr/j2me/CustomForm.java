/*
 * Form that reports width changes to the U5 context and keeps the last width it reported.
 */
package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5;
import in.umobile.u5.utils.log.ULog;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * Form that passes width changes on to the U5 context
 * 
 */
public class CustomForm extends Form {

	int width = 0;
	int height = 0;
	
	String label = "";
	
	U5 context = null;
	
	public CustomForm(String _label,Item[] _item,U5 _context) {
		super(_label,_item);
		label = _label;
		context = _context;
	}

	public CustomForm(String _label,U5 _context) {
		super(_label);
		label = _label;
		context = _context;
	}
	
	protected void sizeChanged(int _width, int _height) {
		ULog.debugLog(label+" H "+ _height + " W " + _width);
		// Only width changes reach the context, and a change of height alone is just logged. Width
		// starts at 0, so the first nonzero width is always passed on.
		if(width != _width){
			ULog.debugLog(label+" Invalidated");
			width = _width;
			context.sizeChanged(width, _height);
		}
	}

}
