package mobi.nullkm.logoquiz;

import android.content.Intent;

import app.ads.AdManager;
import app.game.Mark;
import app.game2.GameActivity;
import app.prefs.AppSettings;
import app.sprite.GLState;
import app.ui.widget.AgeDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the start up to the main menu, and the age gate on the first start. */
public class StartTest extends GameTestBase {

	@Test
	public void startLoadsAndShowsTheMainMenu() {
		prefs("stats").edit().putInt("lastAppV", 0).commit();	// an older version ran before
		startToMenu();
		assertTrue(AppSettings.upgraded);
		assertEquals(5, game().currentMode);
		assertTrue("atlases loaded", GLState.findAtlasIndex("Gui/btns") >= 0);
		assertTrue("logo data loaded", Mark.levelCount > 0);
		assertNotNull(game().levelController.buttons);
		assertEquals(null, dialog());
	}

	@Test
	public void ageGateSavesTheAgeAndRatesTheAds() {
		start(new Intent());
		AgeDialog gate = (AgeDialog) untilDialog(1111);
		float x = WIDTH / 2f, y = gate.bounds.top;
		tap(gate.buttons[11], x, y);		// OK with nothing typed: the gate stays
		assertEquals(1111, dialog().type);
		tap(gate.buttons[10], x, y);		// a leading 0 is dropped
		tap(gate.buttons[1], x, y);
		tap(gate.buttons[5], x, y);
		tap(gate.buttons[9], x, y);			// a third digit is dropped
		tap(gate.buttons[0], x, y);			// the backspace icon: "1"
		tap(gate.buttons[5], x, y);
		tap(gate.buttons[11], x, y);
		until(() -> game().currentMode == 5, 1000);
		assertEquals(15, game().adCounter);
		assertEquals(15, prefs("ads").getInt("UAA", -1));
		assertEquals("T", MobileAds.getRequestConfiguration().getMaxAdContentRating());
	}

	@Test
	public void ageTiersSetTheAdRating() {
		startToMenu();
		AdManager ads = GameActivity.activeInstance.adController;
		int[] ages = {6, 7, 12, 13, 18};
		String[] ratings = {"G", "PG", "T", "T", "MA"};
		int[] childTags = {1, 1, 1, -1, -1};	// under 13: child-directed; 13 and over: unspecified
		for (int i = 0; i < ages.length; i++) {
			ads.initializeAds(ages[i]);
			RequestConfiguration rc = MobileAds.getRequestConfiguration();
			assertEquals("age " + ages[i], ratings[i], rc.getMaxAdContentRating());
			assertEquals("age " + ages[i], childTags[i], rc.getTagForChildDirectedTreatment());
			assertEquals(ages[i], prefs("ads").getInt("UAA", -1));
		}
	}
}
