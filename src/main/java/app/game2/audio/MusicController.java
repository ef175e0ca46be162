package app.game2.audio;

import android.media.MediaPlayer;

import app.game2.GameActivity;

/**
 * The looping background music: one MediaPlayer track that pauses and resumes with the activity
 * and stays silent while sound is off.
 */
public final class MusicController {
	public static MediaPlayer player;
	public static boolean muted;
	public static boolean paused;

	public static void setTrack(int track) {
		if (player != null) {
			player.release();
		}
		// create gives null when the track cannot be decoded; the game then runs without music.
		player = MediaPlayer.create(GameActivity.activeInstance, track);
		if (player != null) {
			player.setLooping(true);
			if (!muted && !paused) {
				player.start();
			}
		}
	}

	public static void pause() {
		paused = true;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void resume() {
		paused = false;
		if (player != null && !muted) {
			player.start();
		}
	}

	public static void setMuted(boolean mute) {
		muted = mute;
		if (player == null) {
			return;
		}
		if (mute) {
			if (player.isPlaying()) {
				player.pause();
			}
		} else if (!paused) {
			player.start();
		}
	}
}
