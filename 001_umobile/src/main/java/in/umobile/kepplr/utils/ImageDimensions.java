/*
 * Computes image sizes from a screen height iSH and width iSW and stores them in public fields
 * read by getWidth and getHeight. Each method resets both to zero before setting them, so only the
 * last call's result remains.
 */
package in.umobile.kepplr.utils;

import in.umobile.u5.utils.log.ULog;

public class ImageDimensions 
{
	public static final int SPACER_WIDTH = 40;
	
	public static final int SPACER_HEIGHT = 5;

	public int m_iHeight = 0;
	
	public int m_iWidth = 0;

	public void resetDimensions ()
	{
		m_iHeight = 0;
		m_iWidth = 0;
	}

	public void LogoDimensions (int iSH, int iSW ) 
	{
		// reset dimensions
		resetDimensions();
		
		// update image dimensions
		if(iSW > iSH){ 
			// With iSH 240 and iSW 320, width is 200 and height is (320-25)/5 = 59.
			m_iWidth = iSH - SPACER_WIDTH;
			m_iHeight = (iSW - 25)/SPACER_HEIGHT;
		}else{
			m_iWidth = (iSW - 25)/SPACER_HEIGHT;
			m_iHeight = iSH - SPACER_WIDTH;
		}
	}

	public void HomeScreenDimensions ( int iSH, int iSW )
	{
		// reset dimensions
		resetDimensions();
		
		// update image dimensions
		m_iWidth = iSH;
		// Integer division truncates: iSW 320 gives 295/8 = 36.
		m_iHeight = (iSW-25)/8;
		
		ULog.debugLog( "SH: " + iSW + " SW: " + iSH + "H: " + m_iHeight + " W: " + m_iWidth);
	}

	public void SplashScreenDimensions (int iSH, int iSW)
	{
		// reset dimensions
		resetDimensions();
		
		// update image dimensions
		if(iSW > iSH){
			// The larger side always goes to the height.
			m_iWidth = iSH;
			m_iHeight = iSW;
		}else{
			m_iWidth = iSW;
			m_iHeight = iSH;
		}
	}
	
	public void ProgressDialogDimensions(int iScreenh, int iScreenw)
	{
		// reset dimensions
		resetDimensions();
		
		// update image dimensions
		if(iScreenw > iScreenh){
			m_iWidth=iScreenh - SPACER_WIDTH;
			m_iHeight = SPACER_HEIGHT;
		}else{
			m_iWidth=SPACER_HEIGHT;
			m_iHeight = iScreenh - SPACER_WIDTH;
		}

	}
	
	public int getWidth ()
	{
		return this.m_iWidth;
	}
	
	public int getHeight ()
	{
		return this.m_iHeight;
	}
}
