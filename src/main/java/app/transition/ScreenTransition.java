package app.transition;

import app.game.screen.GameScreen;
import app.game.screen.PuzzleScene;

import mobi.teldebex.gamelib.GLView;

/**
 * Moves the running round on to the level grid: the round ends with the given outcome (1 = won)
 * through PuzzleScene.finishRound, which tries an interstitial only when fromQuiz is set.
 */
public final class ScreenTransition {
	public static void start(int outcome, boolean fromQuiz) {
		PuzzleScene round = ((GameScreen) GLView.gameState).gameState;
		round.mode = outcome;
		round.finishRound(fromQuiz);
	}
}
