package in.umobile.u5.usync.j2me;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Methods for scaling an image.
 * 
 */
public class ImageScaling {

	/**
	 * Scales an image to the given size, first horizontally, then
	 * vertically, one column or row at a time.
	 * 
	 * @param image
	 *            the source image
	 * @param dstWidth
	 *            width of the result
	 * @param dstHeight
	 *            height of the result
	 * @return resized image
	 */
	public static Image scaleImage(Image image, int dstWidth, int dstHeight) {
		int srcWidth = image.getWidth();
		int srcHeight = image.getHeight();
		Image image1 = Image.createImage(dstWidth, srcHeight);
		Graphics g = image1.getGraphics();
		// 16.16 fixed point step through the source columns
		int step = (srcWidth << 16) / dstWidth;
		int sx = step / 2;
		for (int x = 0; x < dstWidth; x++) {
			g.setClip(x, 0, 1, srcHeight);
			g.drawImage(image, x - (sx >> 16), 0, Graphics.LEFT
					| Graphics.TOP);
			sx += step;
		}

		Image image2 = Image.createImage(dstWidth, dstHeight);
		g = image2.getGraphics();
		// 16.16 fixed point step through the source rows
		step = (srcHeight << 16) / dstHeight;
		int sy = step / 2;
		for (int y = 0; y < dstHeight; y++) {
			g.setClip(0, y, dstWidth, 1);
			g.drawImage(image1, 0, y - (sy >> 16), Graphics.LEFT
					| Graphics.TOP);
			sy += step;
		}

		return image2;
	}
}
