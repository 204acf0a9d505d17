package ljh.opengl.command;

import android.graphics.Paint;

public class GLFont {
	/** {width, height} of the text drawn at size, or {0, 0} for a size of 0 or less. */
	public static int[] getTextWidthHeight(String text, int size) {
		if (size <= 0) {
			return new int[] { 0, 0 };
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return new int[] { (int) Math.ceil(paint.measureText(text)),
				(int) Math.ceil(fm.descent - fm.ascent) };
	}
}
