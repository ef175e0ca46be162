package mobi.nullkm.logoquiz;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host's text measure (robolectric.properties): Robolectric's legacy graphics, the mode that runs on
 * every machine, measures each character as one pixel wide, which leaves every fitted label as tall as its
 * box allows. Here a character is 0.6 of the text size wide, a space half that, and a line rises 0.93 and
 * falls 0.24 of it, as a common font's do.
 */
@Implements(Paint.class)
public class MeasuringPaint extends ShadowPaint {
	@RealObject Paint paint;

	@Implementation
	protected float measureText(String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += text.charAt(i) == ' ' ? 0.3f : 0.6f;
		return width * paint.getTextSize();
	}

	@Implementation
	protected Paint.FontMetricsInt getFontMetricsInt() {
		Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
		metrics.top = metrics.ascent = -Math.round(0.93f * paint.getTextSize());
		metrics.bottom = metrics.descent = Math.round(0.24f * paint.getTextSize());
		return metrics;
	}
}
