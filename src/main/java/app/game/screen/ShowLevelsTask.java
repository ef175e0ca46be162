package app.game.screen;

import app.prefs.Labels;
import app.prefs.LevelData;
import app.quiz.hud.QuizHud;
import app.render.Dialogs;
import app.transition.ScreenTransition;
import app.ui.widget.MenuLayout;

/**
 * When run, clears the screen's miss count and switches the shared puzzle state to mode 1, with
 * HUD level 3 and row set to the board length. It then queues a completion dialog with two labels,
 * an icon item and an OK button, and starts screen transition 1.
 */
public class ShowLevelsTask implements Runnable {

    public final GameScreen screen;
    
    public ShowLevelsTask(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.missCount = 0;
        PuzzleScene state = screen.gameState;
        state.mode = 1;
        ((QuizHud) state.overlay).level = 3;
        // board.length is one past the last row index.
        state.row = state.board.length;

        MenuLayout stats = new MenuLayout(13);
        stats.addLabel(Labels.skipLevelCompleteTitle, 0xffbf00c0);
        stats.addLabel(Labels.skipLevelCompleteMsg, 0xffdf2fe0);
        stats.addTextItem("Gui/quiz/level_icon", 5, .5f, .2f, false);
        stats.setLeftLabel(Dialogs.ok);
        stats.palette = LevelData.DEFAULT_BACKDROP;
        screen.sceneManager.add(stats);
        ScreenTransition.start(1, false);
    }
}
