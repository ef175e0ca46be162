package mobi.nullkm.logoquiz;

import app.game2.GameActivity;

/**
 * The launcher activity: GameActivity's final onCreate casts this to MainActivity and sets up the game.
 */
public class MainActivity extends GameActivity {
}
