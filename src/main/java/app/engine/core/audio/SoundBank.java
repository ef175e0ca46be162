package app.engine.core.audio;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import app.game2.GameActivity;
import app.game2.audio.MusicController;

import mobi.nullkm.logoquiz.R;

/**
 * The game's sound effects, ids 0 to 14 from res/raw in one SoundPool, and the entry to its music
 * track. Sounds load on first use; while muted nothing plays.
 */
public final class SoundBank {
	public static final int[] sounds = { R.raw.snd0, R.raw.snd1, R.raw.snd2, R.raw.snd3, R.raw.snd4, R.raw.snd5,
		R.raw.snd6, R.raw.snd7, R.raw.snd8, R.raw.snd9, R.raw.snd10, R.raw.snd11, R.raw.snd12, R.raw.snd13, R.raw.snd14 };
	public static final int[] soundIds = new int[sounds.length];
	// the stream each sound last played on, 0 when none
	public static final int[] streams = new int[sounds.length];
	public static SoundPool pool;
	public static boolean muted;

	public static void load() {
		if (pool != null) {
			return;
		}
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < sounds.length; i++) {
			soundIds[i] = pool.load(GameActivity.activeInstance, sounds[i], 1);
		}
	}

	public static void play(int id, boolean loop) {
		if (muted) {
			return;
		}
		load();
		streams[id] = pool.play(soundIds[id], 1.0f, 1.0f, 1, loop ? -1 : 0, 1.0f);
	}

	public static void stop(int id) {
		if (pool != null && streams[id] != 0) {
			pool.stop(streams[id]);
			streams[id] = 0;
		}
	}

	/** Lowers the volume of the sound's stream to zero over half a second, then stops it. */
	public static void fade(final int id) {
		final int stream = streams[id];
		if (pool == null || stream == 0) {
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		for (int step = 1; step <= 10; step++) {
			final float volume = 1.0f - step / 10.0f;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pool.setVolume(stream, volume, volume);
					if (volume <= 0.0f && streams[id] == stream) {
						stop(id);
					}
				}
			}, step * 50);
		}
	}

	public static void setTrack(int track) {
		load();
		MusicController.setTrack(track);
	}

	public static void setMuted(boolean mute) {
		muted = mute;
		if (mute) {
			for (int i = 0; i < sounds.length; i++) {
				stop(i);
			}
		}
	}
}
