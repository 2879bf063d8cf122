/*
 * Plays a bundled sound and a 200 ms vibration to signal a result. The MediaPlayer is built lazily
 * under the object lock. It is released by close() or on most playback errors and is rebuilt on
 * the next playBeep. A failed load leaves player null, so the beep is skipped while the vibration
 * still runs. A media-server death instead finishes the host activity.
 */
package com.youzan.scan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Plays the beep sound and vibrates after a successful scan.
 */
public final class BeepManager implements MediaPlayer.OnErrorListener, Closeable {

  private static final String TAG = BeepManager.class.getSimpleName();

  private final Activity activity;
  /**
   * Null until createPlayer succeeds and again after close(); each method that touches it is
   * synchronized.
   */
  private MediaPlayer player;

  BeepManager(Activity activity) {
    this.activity = activity;
    ensurePlayer();
  }

  /**
   * Loads the raw beep resource into a prepared, non-looping player at volume 0.1; on IOException
   * the half-built player is released and null is returned.
   */
  private MediaPlayer createPlayer(Context activity) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    try {
      AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      } finally {
        // The descriptor can be closed as soon as setDataSource has taken its offset and length.
        file.close();
      }
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setLooping(false);
      mediaPlayer.setVolume(0.1f, 0.1f);
      // prepare() blocks until the player is ready, so a later start() plays without further
      // setup.
      mediaPlayer.prepare();
      return mediaPlayer;
    } catch (IOException ioe) {
      Log.w(TAG, ioe);
      mediaPlayer.release();
      return null;
    }
  }

  synchronized void ensurePlayer() {
    if (player == null) {
      // Routes the hardware volume keys to the music stream the player uses.
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      player = createPlayer(activity);
    }
  }

  public void playBeepAndVibrate() {
    playBeep();
    vibrate();
  }

  public synchronized void playBeep() {
    if(player == null) {
      ensurePlayer();
    }

    if (player != null) {
      player.start();
    }
  }

  @Override
  public synchronized void close() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  public void vibrate() {
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(200);
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      // the media server died, so finish the activity
      activity.finish();
    } else {
      // release the player; it is created again on the next beep
      close();
    }
    // Returning true marks the error as handled, so no completion callback follows it.
    return true;
  }
}
