/*
 * Plays a sound given as a URI string on the notification stream and runs timed vibrations,
 * reporting the end of each to native code through the handle passed at construction. Playback
 * signals its end through the MediaPlayer listeners, and vibration through a runnable posted to
 * the main looper. Native code is called only while the handle is nonzero, and destroy sets it to
 * zero.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.io.IOException;

class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private long _nativeHandler = 0;
	private final Context _context;
	private MediaPlayer _mediaPlayer;
	private final Vibrator _vibrator;
	private final boolean _hasVibro;
	private Handler _vibroHandler;
	private final AudioManager _audioManager;

	Player(Context ctx, long nativeHandler)
	{
		_nativeHandler = nativeHandler;
		_context = ctx;
		_vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
		_audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		_hasVibro = _vibrator.hasVibrator();
	}

	/**
	 * Any previous player is released first. Setup and prepare run synchronously. An IOException
	 * from setup leaves the new player unstarted with no native callback, and a failure in start
	 * releases and drops the player.
	 */
	void play(final String dataSource) {
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
		}

		_mediaPlayer = new MediaPlayer();
		if (_mediaPlayer != null) {
			Uri uri = Uri.parse(dataSource);
			boolean Ok = true;
			try {
				_mediaPlayer.setDataSource(_context, uri);
				int i = AudioManager.STREAM_NOTIFICATION;
				_mediaPlayer.setAudioStreamType(i);
				_mediaPlayer.setOnCompletionListener(this);
				_mediaPlayer.setOnErrorListener(this);
				_mediaPlayer.prepare();
			} catch (IOException e) {
				Ok = false;
			}
			if (Ok) {
				try {
					_mediaPlayer.start();
				} catch (Exception e) {
					_mediaPlayer.release();
					_mediaPlayer = null;
				}
			}
		}
	}

	/**
	 * Does nothing unless millis is positive and a vibrator exists. Removing the pending runnable
	 * before posting it again restarts the timer, so vibrate(500) followed shortly by vibrate(300)
	 * gives one completion, 300 ms after the second call.
	 */
	void vibrate(long millis) {
		if (_vibrator !=null && millis > 0L && _hasVibro)
		{
			_vibrator.vibrate(millis);
			if (_vibroHandler == null)
			{
				// run vibro complete routine in main thread
				_vibroHandler = new Handler(Looper.getMainLooper());
			}
			_vibroHandler.removeCallbacks(_vibroComplete);
			_vibroHandler.postDelayed(_vibroComplete, millis);
		}
	}

	void stopVibra() {
		if (_vibrator != null && _hasVibro) {
			_vibrator.cancel();
		}
	}

	void stopPlayback() {
		if (_mediaPlayer != null) {
			try {
				_mediaPlayer.stop();
				_mediaPlayer.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;

			if (_nativeHandler != 0)
				nativeOnPlaybackComplete(_nativeHandler, false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		if (_mediaPlayer != null && _nativeHandler != 0) {
			_mediaPlayer.release();
			_mediaPlayer = null;

			nativeOnPlaybackComplete(_nativeHandler, true);
		}
		return true;
	}

	/**
	 * Removes any pending vibration runnable and zeroes the handle, so neither the listeners nor
	 * the runnable reach native code afterwards.
	 */
	void destroy() {
		if (_vibroHandler != null)
			_vibroHandler.removeCallbacks(_vibroComplete);
		stopPlayback();
		stopVibra();
		_nativeHandler = 0;
		_mediaPlayer = null;
	}

	private final Runnable _vibroComplete = new Runnable() {
		@Override
		public void run() {
			if (_hasVibro && _nativeHandler != 0)
				nativeOnVibroComplete(_nativeHandler);
		}
	};

	protected native void nativeOnPlaybackComplete(long handler, boolean error);

	protected native void nativeOnVibroComplete(long handler);
}
