/*
 * Holds a grid of cells, four across and columns deep, split into groups of four rows, and keeps
 * in SharedPreferences which cells are open, with their stars and time values. The constructor
 * sizes the grid and calls load. Load rebuilds every cell closed except the top-left one, replays
 * the stored records, then opens more cells group by group while the star total meets each group's
 * threshold. Opening a cell saves at once. Save writes one record per opened cell plus the win,
 * loss and break counters. The size and difficulty fields are static, so all instances share them.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppSettings;

public final class GameBoard {
  public static int columns;
  public static int levels;
  public static int selectedColumn;
  public static int selectedRow;
  public static final int[] rowCounts = new int[] { 4, 6, 6, 4 };
  public static final int[] scoreThresholds = { 20000, 10000, 6000, 5000, 2500};
  public static final int[] difficultyPenalty = new int[] {12, 8, 4, 2, 0} ;
  public static final float[] difficultyMultipliers = new float[] {4f, 2.5f, 1f, 0.5f, 0f};
  public static final float[] weights = { 25, 35, 40 };
  // ms between a right answer and the next question, and the round's time in ms; set when a round is laid out
  public static int roundDelay;
  public static int maxStars;
  public final SharedPreferences prefs;
  public final SharedPreferences.Editor editor;
  public final Cell[][] cells;
  public int recordCount;
  public int levelLevelWins;
  public int levelLevelLosses;
  public int levelLevelBreaks;
  public int totalStars;
  public static int difficulty;
  public boolean firstRun;

  static { // turn the weights into cumulative normalized offsets
    // With 25, 35 and 40 the sum is 100, so the array becomes 0, 0.25, 0.6: each slot holds the
    // share of all weights before it.
    int length = weights.length;
    float gross  = 0;
    for (float gr : weights) {
      gross += gr;
    }
    float subg  = (1 / gross);
    float sub = 0f;
    for (int i = 0; i < length; i++) {
      float w = weights[i];
      weights[i] = sub;
      sub += (w * subg);
    }
  }

  public GameBoard() {
    columns = Mark.levelCount;
    // Number of four-row groups, rounded up: 10 rows give (9/4)+1 = 3, and the last group holds 2
    // rows.
    levels = ((columns - 1) / 4) + 1;
    // First index is the position 0 to 3 across, second is the row 0 to columns-1.
    cells = new Cell[4][columns];
    prefs = AppSettings.app.getSharedPreferences("qz_prg20", Context.MODE_PRIVATE);
    editor = prefs.edit();
    load();
  }

  public static int levelForScore(int score) {
    int level = 0;
    // Thresholds grow with i, so the last one met wins. At difficulty 0 each step is 12, so a
    // score of 30 gives 2 when at least three groups exist; if none is met the result is 0.
    for (int i = 1; i < levels; i++) {
      if (score >= scoreThreshold(i)) {
        level = i;
      }
    }
    return level;
  }

  // stars needed to unlock the given level group at the current difficulty
  public static int scoreThreshold(int level) {
    // difficulty must be 0 to 4. The step is 48 minus three times the penalty: 12 at difficulty 0
    // and 48 at difficulty 4, so group 2 needs 24 or 96 stars. Group 0 always needs 0.
    return (48 - (difficultyPenalty[difficulty] * 3)) * level;
  }

  public Cell cellAt(int x, int y) {
    return cells[x][y];
  }

  public final void load() {
    for (int i = 0; i < levels; i++) {
      // The last group holds only the rows that are left.
      for (int j = 0; j < 4 && (i * 4) + j < columns; j++) {
        int y = (i * 4) + j; // rows (y)
        int k = 0;
        for (int x = 0; k < 4; k++) { // columns (x)
          Cell cell = new Cell(k, y);
          // Only the top-left cell starts open; every cell gets zero stars and a time three hours
          // (10,800,000 ms) in the past.
          cell.set(x == 0 && y == 0, 0, -(1000 * 60 * 60 * 3));
          cell.canMoveRight = k < 3;
          // Down moves stop at the last row and at each group's fourth row, so groups are not
          // linked vertically.
          cell.canMoveDown = y < columns - 1 && (y + 1) % 4 != 0;
          cells[x][y] = cell;
          x++;
        }
      }
    }

    recordCount = prefs.getInt("recs_num", 0);
    levelLevelWins = prefs.getInt("lvlWin", 0);
    levelLevelLosses = prefs.getInt("lvlLos", 0);
    levelLevelBreaks = prefs.getInt("lvlBrk", 0);

    totalStars = 0;
    // -1 means no difficulty was ever stored; the load then stops with only the starting cell
    // open.
    difficulty = prefs.getInt("diff", -1);
    if (difficulty == -1) { // no preferences value
      firstRun = true;
      return;
    }
    firstRun = recordCount <= 1; // no normal preferences

    for (int i = 0; i < recordCount; i++) {
      String rec = "rec" + i + "_";
      int x = prefs.getInt(rec + "lX", -1);
      int y = prefs.getInt(rec + "lY", -1);
      int s = prefs.getInt(rec + "star", -1);
      long t = prefs.getLong(rec + "timeCharge", -(1000 * 60 * 60 * 3));
      // Reading stops at the first record with a missing coordinate or star value; any later
      // records are ignored.
      if (y == -1 || x == -1 || s == -1) {
        break;
      }
      cells[x][y].set(true, s, t);
      totalStars += s;
    }

    // Groups unlock in order, and the first group whose threshold exceeds totalStars ends the
    // pass.
    for (int i = 0; i < levels; i++) {
      if (totalStars < scoreThreshold(i)) {
        // this level is not for us, so break for
        break;
      }
      for (int j = 0; j < 4 && (i * 4) + j < columns; j++) {
        int y = (i * 4) + j;
        int k = 0;
        for (int x = 0; k < 4; k++) { // 0..3
          // A cell opens when its left neighbour and the cell above are both open with at least
          // one star; the first column skips the left check and each group's first row skips the
          // upper one. Scanning left to right, then top to bottom, lets one pass open a whole
          // chain.
          boolean onRight = true;
          if (x > 0) {
            onRight = cellAt(x - 1, y).opened && cellAt(x - 1, y).stars > 0;
          }
          boolean onTop = true;
          if (j > 0) {
            onTop = cellAt(x, y - 1).opened && cellAt(x, y - 1).stars > 0;
          }
          if (onRight && onTop) {
            // openCell saves at once, so each cell opened here rewrites the stored records.
            openCell(x, y);
          }
          x++;
        }
      }
    }
  }

  public void restart(int difficulty) {
    // Storage becomes one empty record for the top-left cell and is committed before load reads it
    // back, so firstRun ends up true; the win, loss and break counters are kept.
    recordCount = 1;
    editor.putInt("recs_num", recordCount);
    editor.putInt("rec0_lX", 0);
    editor.putInt("rec0_lY", 0);
    editor.putInt("rec0_star", 0);
    editor.putLong("rec0_timeCharge", -(1000 * 60 * 60 * 3));
    GameBoard.difficulty = difficulty;
    editor.putInt("diff", difficulty);
    editor.commit();
    load();
  }

  public final void save() {
    int counter = 0;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < columns; j++) {
        boolean yes = this.cells[i][j].opened;
        if (yes) {
          counter++;
        }
      }
    }
    // A board with at most the starting cell open and no stars there is not stored and counts as a
    // first run.
    if (counter <= 1 && cells[0][0].stars == 0) { // do not save
      firstRun = true;
      return;
    }
    firstRun = false;
    // The counters are only queued; the single commit at the end writes them together with the
    // records.
    saveStats(false);
    editor.putInt("recs_num", counter);
    // Records are numbered from 0 in scan order. Entries left from a longer earlier save stay in
    // storage, but load reads only the first recs_num.
    int counterIndex = 0;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < columns; j++) {
        Cell cell = this.cells[i][j];
        boolean opened = this.cells[i][j].opened;
        if (opened) {
          String base = "rec" + counterIndex + "_";
          editor.putInt(base + "lX", i);
          editor.putInt(base + "lY", j);
          editor.putInt(base + "star", cell.stars);
          editor.putLong(base + "timeCharge", cell.timeCharge);
          counterIndex++;
        }
      }
    }
    editor.commit();
  }

  /**
   * @param commit true to commit right away; otherwise the values are
   * written with the next commit.
   */
  public void saveStats(boolean commit) {
    editor.putInt("lvlWin", levelLevelWins);
    editor.putInt("lvlLos", levelLevelLosses);
    editor.putInt("lvlBrk", levelLevelBreaks);
    if (commit) {
      editor.commit();
    }
  }

  public void openCell(int x, int y) {
    Cell cell = cells[x][y];
    // A cell that is already open returns without saving.
    if (cell.opened) {
      return;
    }
    cell.set( true, cell.stars, cell.timeCharge);
    save();
  }

  /**
   * Inner class, so each cell belongs to its board; the constructor arguments are not kept, and a
   * cell's position is its place in the array.
   */
  public class Cell {
    public boolean opened;
    public int index = 0;
    public int stars;
    public long timeCharge;
    public boolean canMoveRight = false;
    public boolean canMoveDown = false;
    // rounds left unfinished in this cell since the game started
    public int attempts;

    public Cell(int x, int y) {
    }

    public void set(boolean opened, int star, long muTime) {
      this.opened = opened;
      this.stars = star;
      this.timeCharge = muTime;
    }
  }
}
