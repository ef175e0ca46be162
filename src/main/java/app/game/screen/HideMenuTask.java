/*
 * Runnable that ends the screen's current round through gameState.finishRound, passing false, when
 * run.
 */
package app.game.screen;

public class HideMenuTask implements Runnable {

    public final GameScreen screen;

    public HideMenuTask(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.gameState.finishRound(false);
    }
}
