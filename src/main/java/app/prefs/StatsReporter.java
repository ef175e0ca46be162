package app.prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.ads.AdStats;
import app.game.GameBoard;
import app.game.screen.GameScreen;
import app.log.Logger;

/**
 * The player's stats report: report() (every 60 s, from GLView) writes the install id, play times
 * and round results as a query string to the game log; toQuery builds that form-encoded string,
 * which the promo reports also post.
 */
public final class StatsReporter {
	public static GameBoard board;

	public static void init(GameScreen screen, GameBoard stats) {
		board = stats;
	}

	public static void report() {
		HashMap<String, String> data = new HashMap<>();
		data.put("instId2", AppSettings.installId);
		data.put("globSec", (AdStats.globalTime / 1000L) + "");
		data.put("gameSec", (AdStats.statGameTime / 1000L) + "");
		data.put("diff", GameBoard.difficulty + "");
		data.put("stars", board.totalStars + "");
		data.put("lvlWin", board.levelLevelWins + "");
		data.put("lvlLos", board.levelLevelLosses + "");
		data.put("lvlBrk", board.levelLevelBreaks + "");
		Logger.info("Stats", toQuery(data));
	}

	public static String toQuery(HashMap<String, String> data) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
