package mobi.nullkm.logogame;

import android.content.Context;
import android.util.AttributeSet;

import app.game2.GameActivity;
import mobi.teldebex.gamelib.GLView;

/**
 * The game's GL view, inflated from layout main (id glSurface) inside its GameActivity.
 */
public class MyGLView extends GLView {
	public MyGLView(Context context, AttributeSet attrs) {
		super((GameActivity) context, attrs);
	}
}
