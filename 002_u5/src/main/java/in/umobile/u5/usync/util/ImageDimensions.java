/*
 * Computes width and height for a few screen elements from the screen size, storing them in public
 * fields read back through getWidth and getHeight. Each method resets both to zero first. Most of
 * them choose a formula by orientation, taking portrait only when height exceeds width, so a
 * square screen counts as landscape.
 */
package in.umobile.u5.usync.util;

import in.umobile.u5.utils.log.ULog;

public class ImageDimensions {
	
	// Static Specific Constants
	public final static int SPACER_WIDTH = 40;
	public final static int SPACER_HEIGHT = 5;
	
	// Computed dimensions
	public int m_iHeight = 0;
	public int m_iWidth = 0;

	public ImageDimensions() {
	}
	
	public void resetDimensions() {
		m_iHeight = 0;
		m_iWidth = 0;
	}
	
	/**
	 * For example, a 240x320 portrait screen gives width 240 - 40 = 200 and height (320 - 25) / 5
	 * = 59.
	 */
	public void LogoDimensions(int screenWidth, int screenHeight) {
		resetDimensions();
		if (screenHeight > screenWidth) {
			// Portrait Orientation.
			m_iWidth = screenWidth - SPACER_WIDTH;
			m_iHeight = (screenHeight - 25) / SPACER_HEIGHT;  
		} else {
			// Land Scape Orientation.
			m_iWidth = (screenHeight - 25) / 5;
			m_iHeight = screenWidth - SPACER_WIDTH;
		}
	}
	
	public void HomeScreenDimensions(int screenWidth, int screenHeight) {
		resetDimensions();
		m_iWidth = screenWidth;   
		// Integer division, e.g. height 320 gives (320 - 25) / 8 = 36.
		m_iHeight = (screenHeight - 25) / 8;
		ULog.debugLog("SH: " + screenHeight + " SW: " + screenWidth + "H: " + m_iHeight + " W: " + m_iWidth );
	}
	
	public void SplashScreenDimensions(int screenWidth, int screenHeight) {
		resetDimensions();
		if (screenHeight > screenWidth) {
			// Portrait Orientation.
			m_iWidth = screenWidth;
			m_iHeight = screenHeight;
		} else {
			// Land Scape Orientation.
			m_iWidth = screenHeight;
			m_iHeight = screenWidth;
		}
	}
	
	public void ProgressDialogDimensions(int screenWidth, int screenHeight) {
		resetDimensions();
		if (screenHeight > screenWidth) {
			// Portrait Orientation.
			m_iWidth = screenWidth - SPACER_WIDTH;
			m_iHeight = SPACER_HEIGHT;
		} else {
			// Land Scape Orientation.
			m_iWidth = SPACER_HEIGHT;
			m_iHeight = screenWidth - SPACER_WIDTH;
		}
	}
	
	public int getWidth() {
		return m_iWidth;
	}
	
	public int getHeight() {
		return m_iHeight;
	}

}
