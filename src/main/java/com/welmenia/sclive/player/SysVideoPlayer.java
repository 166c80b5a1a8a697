/*
 * Plays a video path in a SurfaceView and reports each playback event to the listener given to
 * open. open releases the previous player, builds a new one wired to this view's callbacks and
 * starts an asynchronous prepare; onPrepared then asks the listener whether to start. The surface
 * callbacks attach and detach the display as the surface comes and goes, so open may run before
 * the surface exists.
 */
package com.welmenia.sclive.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Video view on android.media.MediaPlayer. One player is shared by the class, so a new screen's
 * player replaces the last one; release() frees it. A tap pauses or resumes.
 */
public class SysVideoPlayer extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnSysVideoPlayerEventListener {
		void onSysVideoOpenError();

		void onSysVideoPlay();

		void onSysVideoPause();

		void onSysVideoCompletion();

		void onSysVideoError();

		/**
		 * @return whether playback may start now that the source is prepared
		 */
		boolean onSysVideoPrepared();
	}

	/**
	 * Static, so the last view to call open owns it and release() from any screen stops it; each
	 * view keeps its own listener.
	 */
	private static MediaPlayer mediaPlayer;
	private OnSysVideoPlayerEventListener listener;

	public SysVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setOnClickListener(this);
	}

	public void open(String path, OnSysVideoPlayerEventListener listener) {
		this.listener = listener;
		// Frees the earlier player before the field is overwritten, so its native resources are
		// not leaked.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		// If the surface is not ready yet, surfaceCreated attaches the display later.
		if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			mediaPlayer.setDisplay(getHolder());
		}
		play(path);
	}

	/**
	 * Plays another source on the live player.
	 */
	public void rePlay(String path) {
		if (mediaPlayer == null) {
			open(path, listener);
		} else {
			// reset returns the player to the idle state, which setDataSource needs before it can
			// take a new path.
			mediaPlayer.reset();
			play(path);
		}
	}

	private void play(String path) {
		try {
			mediaPlayer.setDataSource(path);
			// Returns at once; onPrepared runs when preparation finishes, onError if it fails.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onSysVideoOpenError();
			}
		}
	}

	public boolean isMediaPlayerNull() {
		return mediaPlayer == null;
	}

	public static void release() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in states where it is not allowed, such as
				// before preparation ends; release still runs afterwards.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// With no listener, or a listener that answers false, the prepared video stays still until
		// a tap starts it.
		if (listener != null && listener.onSysVideoPrepared()) {
			mp.start();
			listener.onSysVideoPlay();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onSysVideoCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (listener != null) {
			listener.onSysVideoError();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (mediaPlayer == null || listener == null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			listener.onSysVideoPause();
		} else {
			mediaPlayer.start();
			listener.onSysVideoPlay();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

}
