/*
 * Loads a catalogue of marks from an encrypted JSON asset and draws random question sets from it.
 * load() decrypts the asset with AES/CBC, builds each Mark through the constructor, swaps each
 * land code for its alias from Labels.landsNames and groups the marks into per-level lists.
 * chooseSets reads the static marks, levels and levelNames, so load must run first. Each returned
 * set starts with one mark of the chosen level and adds setSize-1 alternatives picked at random
 * without repeats.
 */
package app.game;

import android.graphics.PointF;
import android.graphics.Rect;

import app.game2.DeviceUtil;
import app.log.Logger;
import app.prefs.AssetKeys;
import app.prefs.Labels;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mobi.teldebex.gamelib.GLView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mark {
	public PointF [] [] maskPoints;
	public int [] [] maskColors;
	public Rect zoomSquare;
	public String atlasHash;

	public static void load() {
		// Returns early once marks is set, so repeated calls keep the first result and do not
		// append to levelNames twice.
		if(marks != null) {
			return;
		}
		final HashMap<String, String> landsMap = new HashMap<String, String>();
		for(String s: Labels.landsNames) {
			// Each landsNames entry is read as "code:alias", with both sides trimmed; a later
			// entry with the same code overwrites an earlier one.
			final String[] tokens = s.split(":");
			landsMap.put(tokens[0].trim(), tokens[1].trim());
		}
		byte [] data = DeviceUtil.loadAsset("Logos/logos.dat", 0);
		try {
			final SecretKeySpec spec = new SecretKeySpec(AssetKeys.logosKey, "AES");
			// The cipher is shared through DeviceUtil: it is created once and then re-initialised
			// on every load with this key and IV.
			if(DeviceUtil.cipher == null) {
				DeviceUtil.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			}
			DeviceUtil.cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(DeviceUtil.keyBytes));
			data = DeviceUtil.cipher.doFinal(data);
		} catch(Exception ex) {
			// On a decryption failure only a log entry is written and data keeps the raw asset
			// bytes, so it is the JSON parse below that then fails.
			Logger.error("Mr int", "Dcrpt err", ex);
		}
		String r = null;
		try {
			r = new String(data, "UTF-8");
		} catch(Exception e) {
			// Dividing by zero throws ArithmeticException, which ends load here while marks is
			// still null.
			final int t = 1 / 0;
		}
		JSONObject root = null;
		try {
			root = new JSONObject(r);
		} catch(JSONException e) {
			Logger.error("Mr int", "Err pars J", e);
			final int t = 1 / 0;
		}
		JSONArray marksData = null;
		try {
			marksData = root.getJSONArray("marks");
		} catch(JSONException e) {
			Logger.error("Mrs init", "Error JSON", e);
			final int t = 1 / 0;
		}
		// marks is assigned before its entries are parsed, so a failure inside the loop leaves it
		// non-null and a later load call returns early.
		marks = new Mark[marksData.length()];
		int levelCount = 0;
		for(int i = 0; i < marksData.length(); i++) {
			try {
				marks[i] = new Mark(i, marksData.getJSONObject(i));
				// levelCount tracks the highest zero-based level seen.
				if(levelCount < marks[i].level) {
					levelCount = marks[i].level;
				}
				// The land code is replaced by its alias. A code missing from landsNames becomes
				// null.
				marks[i].land = landsMap.get(marks[i].land);
				// levelNames keeps each distinct alias once, in first-seen order.
				if(!levelNames.contains(marks[i].land)) {
					levelNames.add(marks[i].land);
				}
			} catch(JSONException e) {
				Logger.error("Mr int", "Error: M=" + i, e);
				final int t = 1 / 0;
			}
		}
		// The number of lists is the highest level plus one; for example, levels 0 to 4 give 5
		// lists.
		Mark.levelCount = levelCount + 1;
		levels = new ArrayList[levelCount + 1];
		for(int i = 0; i < levelCount + 1; i++) {
			levels[i] = new ArrayList<Mark>();
		}
		for(Mark m: marks) {
			// A level_qz of 0 or less yields a negative level, so the mark stays in marks but
			// joins no level list.
			if(m.level < 0) {
				continue;
			}
			levels[m.level].add(m);
		}
	}

	public int level;
	public String land;
	public String atlas;
	public String name;
	public float origSize;
	public int backColor;
	public int index;

	public static Mark [] marks = null;
	public static ArrayList<Mark> [] levels = null;
	public static int levelCount;

	public static final ArrayList<String> levelNames = new ArrayList<String>();

	/**
	 * All four modes draw the main marks from the level's list. Alternatives come from the same
	 * level for modes 0 and 1, from levels 0 to level for mode 2, and for mode 3 one mark per
	 * randomly chosen other land. Any other mode returns an empty array. If alternatives run
	 * short, nextInt throws: a level of 3 marks with setSize 5 in mode 0 leaves 2 alternatives, so
	 * the third pick fails.
	 */
	public static Mark [][] chooseSets(int mode, int level, int setSize) {
		final ArrayList<Mark> lvlLst = new ArrayList<Mark>();
		ArrayList<Mark> prev = new ArrayList<Mark>();
		if(mode == 0) {
			for(int i = 0; i < levels[level].size(); i++) {
				prev.add(levels[level].get(i));
			}
		} else if(mode == 1) {
			for(int i = 0; i < levels[level].size(); i++) {
				prev.add(levels[level].get(i));
			}
		} else if(mode == 3) {
			for(int i = 0; i < levels[level].size(); i++) {
				prev.add(levels[level].get(i));
			}
		} else if(mode == 2) {
			for(int i = 0; i < levels[level].size(); i++) {
				prev.add(levels[level].get(i));
			}
		}
		// shuffle the marks of the level
		while(prev.size() > 0) {
			int v = GLView.random.nextInt(prev.size());
			lvlLst.add(prev.get(v));
			prev.remove(v);
		}
		// There is one row per mark in the level, and column 0 holds that row's main mark.
		final Mark markSets[][] = new Mark[lvlLst.size()][setSize];
		for(int i = 0; i < lvlLst.size(); i++) {
			markSets[i][0] = lvlLst.get(i);
		}
		for(int i = 0; i < markSets.length; i++) {
			final Mark mainMark = markSets[i][0];
			final ArrayList<Mark> filteredMarks = new ArrayList<Mark>();
			ArrayList<String> landNames = null;
			if(mode == 0 || mode == 1) {
				for(int j = 0; j < levels[level].size(); j++) {
					final Mark tempMark = levels[level].get(j);
					// Compares by identity, so only the main mark itself is excluded.
					if(tempMark == mainMark) {
						continue;
					}
					filteredMarks.add(tempMark);
				}
			} else if(mode == 2) {
				for(int j = 0; j <= level; j++) {
					final int curLvl = levels[j].size();
					for(int k = 0; k < curLvl; k++) {
						final Mark tempMark = levels[j].get(k);
						if(tempMark == mainMark) {
							continue;
						}
						filteredMarks.add(tempMark);
					}
				}
			} else if(mode == 3) {
				// Works on a clone so that removing lands does not alter the shared levelNames.
				landNames = (ArrayList<String>) levelNames.clone();
				landNames.remove(mainMark.land);
				for(int j = 1; j < setSize; j++) {
					final int nmIdx = GLView.random.nextInt(landNames.size());
					final String landName = landNames.get(nmIdx);
					// Takes the first mark in marks with that land, whatever its level.
					for(int k = 0; k < marks.length; k++) {
						final Mark currentMark = marks[k];
						if(currentMark.land.equals(landName)) {
							filteredMarks.add(currentMark);
							break;
						}
					}
					landNames.remove(nmIdx);
				}
			}
			// Each pick is removed from the pool, so no alternative repeats within a set.
			for(int j = 1; j < setSize; j++) {
				final int f = GLView.random.nextInt(filteredMarks.size());
				markSets[i][j] = filteredMarks.get(f);
				filteredMarks.remove(f);
			}
		}
		return markSets;
	}

	public Mark(int index, JSONObject src) {
		this.index = index;
		try {
			this.atlas = src.getString("atlas");
			// atlasHash holds the atlas hashCode as eight upper-case hex digits; a hashCode of -1
			// gives "FFFFFFFF".
			atlasHash = String.format("%08X", atlas.hashCode());
			if(src.has("name")) {
				this.name = src.getString("name");
			} else {
				this.name = this.atlas;
			}
			// level_qz counts from 1, so 1 becomes level 0.
			level = src.getInt("level_qz") - 1;
			land = src.getString("land").toUpperCase();
			final JSONArray origSize = src.getJSONArray("origsize");
			final int viewX = origSize.getInt(0);
			final int viewY = origSize.getInt(1);
			// For example, origsize [640, 480] gives origSize 640.
			this.origSize = Math.max(viewX, viewY);
			// backcolor is hex RGB with the alpha forced opaque; "FF8800" gives 0xFFFF8800.
			backColor = 0xFF000000 | Integer.parseInt(src.getString("backcolor"), 16);
			final JSONArray masks = src.getJSONArray("masks");
			final int masksCount = masks.length();
			maskPoints = new PointF[masksCount][4];
			maskColors = new int[masksCount][4];
			for(int maskIdx = 0; maskIdx < masks.length(); maskIdx++) {
				final JSONArray jpnts = masks.getJSONObject(maskIdx).getJSONArray("pnts");
				for(int ptIdx = 0; ptIdx < 4; ptIdx++) {
					final JSONObject jpnt = jpnts.getJSONObject(ptIdx);
					int pI = jpnt.getInt("ipnt");
					// points 2 and 3 are stored swapped
					if(pI == 2) {
						pI = 3;
					} else if(pI == 3) {
						pI = 2;
					}
					maskPoints[maskIdx][pI] = new PointF(jpnt.getInt("x"), jpnt.getInt("y"));
					// A corner without its own color uses backColor.
					int color = backColor;
					if(jpnt.has("color")) {
						color = 0xFF000000 | Integer.parseInt(jpnt.getString("color"), 16);
					}
					maskColors[maskIdx][pI] = color;
				}
			}
			final JSONArray jZoomSquare = src.getJSONArray("zoomsquare");
			final int centerX = jZoomSquare.getInt(0);
			final int centerY = jZoomSquare.getInt(1);
			final int half = jZoomSquare.getInt(2);
			// zoomsquare is [centerX, centerY, half]; [100, 80, 20] gives Rect(80, 60, 120, 100).
			zoomSquare = new Rect(centerX - half, centerY - half, centerX + half, centerY + half);
		} catch(JSONException e) {
			// Any missing or malformed field is logged with the mark index, and the division by
			// zero then throws ArithmeticException.
			Logger.error("Marks " + index + " constructor", "Error durring parsing params", e);
			final int t = 1 / 0;
		}
	}
}
