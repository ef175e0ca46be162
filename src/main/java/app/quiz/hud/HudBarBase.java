/*
 * Base for the quiz bar touch item: press and release both feed the elapsed time into
 * QuizHud.applyFade by casting this to QuizHud, so any other subclass throws ClassCastException
 * there.
 */
package app.quiz.hud;

import app.game2.DeviceUtil;
import app.ui.widget.TouchItem;

public abstract class HudBarBase extends TouchItem {

	public HudBarBase(float drawW, float drawH, float padMm) {
		super(drawW, drawH, false, false, null);
		DeviceUtil.mmToPx(padMm);
	}

	@Override
	public final void onPressing(int accumulatedDt, boolean updated) {
		currentAnim.getValue(3);
		((QuizHud) this).applyFade(accumulatedDt);
	}

	@Override
	public final void onReleasing(int accumulatedDt, boolean stillAnimating) {
		currentAnim.getValue(3);
		((QuizHud) this).applyFade(accumulatedDt);
	}

	public abstract void restart();

}
