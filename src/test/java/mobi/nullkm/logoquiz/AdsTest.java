package mobi.nullkm.logoquiz;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdStats;
import app.game.GameBoard;
import app.game.screen.MainMenu;
import app.game2.Screen;
import app.prefs.Labels;
import app.ui.widget.MenuLayout;
import app.ui.widget.TouchItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mobi.teldebex.gamelib.GLView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 (rate), 14 (skip a level through a rewarded ad), 15 (interstitial and banner ads) and 17 (other games).
 * The game's web requests reach a fake https handler that each test answers for (replyCode -1: no connection).
 */
public class AdsTest extends GameTestBase {
	static boolean webSet;
	static volatile int replyCode;
	static volatile String reply;
	static final List<String> requests = new CopyOnWriteArrayList<>();

	@Before
	public void fakeWeb() {
		replyCode = -1;
		reply = "";
		requests.clear();
		RewardedAd.noFill = false;
		AdStats.ready = false;
		if (webSet)
			return;
		webSet = true;
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpURLConnection(url) {
					final ByteArrayOutputStream sent = new ByteArrayOutputStream();

					@Override public void connect() throws IOException {
						if (replyCode == -1) throw new UnknownHostException(url.getHost());
					}
					@Override public OutputStream getOutputStream() { return sent; }
					@Override public int getResponseCode() throws IOException {
						connect();
						requests.add(method + " " + url + " " + sent);
						return replyCode;
					}
					@Override public InputStream getInputStream() throws IOException {
						if (replyCode >= 400) throw new IOException("HTTP " + replyCode);
						return new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
					}
					@Override public int getContentLength() { return reply.length(); }
					@Override public void disconnect() {}
					@Override public boolean usingProxy() { return false; }
				};
			}
		});
	}

	@Test
	public void rateAfterTheFourthWinOpensTheStorePage() {
		prefs("qz_prg20").edit().putInt("lvlWin", 3).commit();
		startToMenu();
		toGrid(4);
		game().pendingStep = 1;			// the bot (job 18) answers each question right
		openCell(0, 0);
		MenuLayout rate = waitForDialog(2, 4000);
		replyCode = 200;
		reply = "<html></html>";
		tap(rate.leftWidget, rate.bounds.left, rate.bounds.top);
		assertEquals("market://details?id=mobi.nullkm.logoquiz", waitForActivity().getDataString());
		assertEquals("GET https://play.google.com ", requests.get(0));
		assertTrue(AdStats.ready);
		assertTrue(prefs("settings").getBoolean("rateDSOk", false));
	}

	@Test
	public void rateRequestRules() {
		startToMenu();
		// "Later" sends nothing
		tap(rateDialog().rightWidget, dialog().bounds.left, dialog().bounds.top);
		waitFor(() -> dialog() == null, 100);
		assertTrue(requests.isEmpty());
		// offline, or an error status: the no-internet dialog and no store page
		for (int code : new int[] {-1, 500}) {
			replyCode = code;
			tap(rateDialog().leftWidget, dialog().bounds.left, dialog().bounds.top);
			MenuLayout noInternet = waitForDialog(0, 1000);
			assertFalse(AdStats.ready);
			assertNull(startedActivity());
			tap(noInternet.leftWidget, noInternet.bounds.left, noInternet.bounds.top);
			waitFor(() -> dialog() == null, 100);
		}
		// a redirect counts as being online
		replyCode = 302;
		tap(rateDialog().leftWidget, dialog().bounds.left, dialog().bounds.top);
		assertEquals("market://details?id=mobi.nullkm.logoquiz", waitForActivity().getDataString());
	}

	@Test
	public void otherGamesStartOrOfferTheStoreAndPromosReport() {
		StartRunner.install("com.example.carsquiz");
		startToMenu();
		MainMenu menu = game().levelController;
		tapMenu(menu.buttons[0][1]);		// Play
		TouchItem earth = menu.buttons[2][2], cars = menu.buttons[2][3], puzzle = menu.buttons[2][4];
		// installed: started with the install id and the sound flag
		tapMenu(cars);
		Intent started = waitForActivity();
		assertEquals("com.example.carsquiz", started.getPackage());
		assertEquals("", started.getStringExtra("instId2"));
		assertEquals("1", started.getStringExtra("sndOk"));
		// not installed: the dialog's store icon opens the store page
		tapMenu(puzzle);
		MenuLayout notInstalled = waitForDialog(10, 300);
		tap(notInstalled.leftWidget, notInstalled.bounds.left, notInstalled.bounds.top);
		assertEquals("market://details?id=mobi.nullkm.logopuzzle", waitForActivity().getDataString());
		waitFor(() -> dialog() == null, 100);
		// not installed with a promo: the close box closes it without a report
		tapMenu(earth);
		assertTrue(game().menuItems[game().selectedMenuIndex].isOpen());
		tap(WIDTH - 10, 10);
		assertFalse(game().menuItems[game().selectedMenuIndex].isOpen());
		// a report with an "OK" reply opens the store page; an error reply says no internet
		replyCode = 200;
		reply = "OK";
		tapMenu(earth);
		tap(WIDTH / 2f, HEIGHT / 2f);
		assertEquals("market://details?id=com.example.earth3d", waitForActivity().getDataString());
		String report = requests.get(0);
		assertTrue(report, report.startsWith("POST https://games.example/earth3d/clq.php "));
		for (String field : new String[] {"instId2=", "pkgNam=logoquiz", "pkgVrsC=1", "locLng=", "globSec=",
				"plId=com.example.earth3d", "splId=com.example.earth3d1"})
			assertTrue(field, report.contains(field));
		replyCode = 400;
		tapMenu(earth);
		tap(WIDTH / 2f, HEIGHT / 2f);
		waitForDialog(0, 1000);
		assertNull(startedActivity());
	}

	@Test
	public void otherGamesFollowWhatIsInstalledWhenTheScreenIsMadeAgain() {
		startToMenu();		// no game installed: a promo for each
		StartRunner.install("com.example.earth3d");
		GLView.gameState = null;
		startToMenu();
		tapMenu(menu().buttons[0][1]);		// Play
		TouchItem earth = menu().buttons[2][2];
		tapMenu(earth);
		assertEquals("com.example.earth3d", waitForActivity().getPackage());
		// removed since: the store dialog
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.removeActivity(new ComponentName("com.example.earth3d", "com.example.earth3d.Main"));
		pm.removePackage("com.example.earth3d");
		tapMenu(earth);
		waitForDialog(10, 300);
	}

	@Test
	public void skipALevelThroughARewardedAd() {
		startToMenu();
		toGrid(7);
		loseOnTimeWithTwoRightAnswers();
		MenuLayout offer = waitForDialog(15, 5000);
		tap(offer.leftWidget, offer.bounds.left, offer.bounds.top);
		MenuLayout ad = waitForDialog(12, 300);
		tap(ad.leftWidget, ad.bounds.left, ad.bounds.top);
		waitForDialog(13, 300);
		GameBoard board = game().gameState.stats;
		assertEquals(3, board.cellAt(0, 0).stars);
		assertTrue(board.cellAt(1, 0).opened && board.cellAt(0, 1).opened);
		assertEquals(3, prefs("qz_prg20").getInt("rec0_star", 0));
	}

	@Test
	public void skipWithoutALoadedAdSaysWhy() {
		RewardedAd.noFill = true;
		startToMenu();
		toGrid(7);
		// not online as far as the game knows (no connectivity request went through): no internet
		loseOnTimeWithTwoRightAnswers();
		assertEquals(Labels.skipLevelNoInetTitle, skipWithoutAd());
		// online: no video to show
		AdStats.ready = true;
		loseOnTimeWithTwoRightAnswers();
		assertEquals(Labels.skipLevelNoAdTitle, skipWithoutAd());
		assertEquals(0, game().gameState.stats.cellAt(0, 0).stars);
	}

	@Test
	public void interstitialAfterEveryThirdRoundAndBannerBelowTheGame() {
		startToMenu();
		View banner = ((ViewGroup) controller.get().findViewById(R.id.adView)).getChildAt(0);
		assertTrue(banner instanceof AdView && banner.isShown());
		assertEquals(100, banner.getHeight());
		assertEquals(HEIGHT - 100, Screen.screenBottom);
		toGrid(7);
		for (int round = 1; round <= 3; round++) {
			openCell(0, 0);
			waitFor(() -> game().currentMode == 151, 1000);
			back();
			waitFor(() -> game().currentMode == 21, 1000);
			frames(60);
			boolean promo = game().menuItems[game().selectedMenuIndex].isOpen();
			assertEquals("promo after round " + round, round < 3, promo);
			assertEquals("ads after round " + round, round / 3, ShadowLog.getLogsForTag("Ads").size());
			if (promo)
				back();
			waitFor(() -> game().gameState.inputHandler.isFinished(true), 300);
		}
		assertEquals(3, prefs("qz_prg20").getInt("lvlBrk", 0));
	}

	/** Frames with a pause each, so that the GL thread's queued events and the web requests run between them. */
	void waitFor(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("condition not reached in " + maxFrames + " frames", i < maxFrames);
			frames(1);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	MenuLayout waitForDialog(int type, int maxFrames) {
		waitFor(() -> dialog() != null && dialog().type == type && dialog().isActive(), maxFrames);
		return (MenuLayout) dialog();
	}

	Intent waitForActivity() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = startedActivity()) != null, 1000);
		return started[0];
	}

	/** The next activity that the game started, through the activity or the application. */
	Intent startedActivity() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started != null ? started : shadowOf(controller.get()).getNextStartedActivity();
	}

	/** The rate dialog as the level grid makes it after every 4th won level. */
	MenuLayout rateDialog() {
		MenuLayout rate = new MenuLayout(2);
		rate.addLabelScaled(Labels.rateItTitle, 9.0f, -14614752);
		rate.setLeftLabel(Labels.rateItButtons[0]);
		rate.setRightLabel(Labels.rateItButtons[1]);
		game().sceneManager.add(rate);
		return waitForDialog(2, 300);
	}

	/** From the main menu: Play, New game, the difficulty (action 3 to 7: very easy to very hard), the level grid. */
	void toGrid(int difficulty) {
		tapMenu(game().levelController.buttons[0][1]);
		tapMenu(game().levelController.buttons[2][0]);
		waitForDialog(20, 300).findSpriteItem(difficulty).widget.performClick();
		waitFor(() -> game().currentMode == 21 && game().gameState.inputHandler.isFinished(true), 1000);
	}

	void openCell(int column, int row) {
		TouchItem cell = game().gameState.inputHandler.cells[column][row];
		game().onEvent(cell, cell.eventIndex);
	}

	void loseOnTimeWithTwoRightAnswers() {
		openCell(0, 0);
		for (int i = 0; i < 2; i++) {
			waitFor(() -> game().currentMode == 151, 1000);
			tap(game().gameState.findCorrectButton(), 0, 0);
		}
	}

	/** Takes the skip offer when no rewarded ad is loaded; returns the title of the dialog that says why. */
	String skipWithoutAd() {
		MenuLayout offer = waitForDialog(15, 5000);
		tap(offer.leftWidget, offer.bounds.left, offer.bounds.top);
		MenuLayout why = waitForDialog(14, 300);
		String title = ((MenuLayout.LabelItem) why.items.get(0)).text;
		tap(why.leftWidget, why.bounds.left, why.bounds.top);
		waitFor(() -> game().currentMode == 21, 1000);
		frames(60);
		assertTrue("a promo scene follows the round", game().menuItems[game().selectedMenuIndex].isOpen());
		back();
		waitFor(() -> game().gameState.inputHandler.isFinished(true), 300);
		return title;
	}
}
