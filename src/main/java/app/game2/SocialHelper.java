package app.game2;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the game's store page through the system's share chooser (the settings page's share button).
 */
public class SocialHelper {
	public void open(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(send, null));
	}
}
