package com.nornetec.booga.workload;

import android.media.MediaPlayer;

/**
 * Holds the workload's audio player, which is created on first use by the native engine's audio
 * upcalls and released when loading a track fails.
 */
public class MediaPlayerWrapper {

  private MediaPlayer audioPlayer;

  /**
   * Null until {@link #createAudioPlayer()} is called.
   */
  public MediaPlayer getAudioPlayer() {
    return audioPlayer;
  }

  public void createAudioPlayer() {
    audioPlayer = new MediaPlayer();
  }

  /**
   * Releases the player; the next load creates a new one.
   */
  public void resetAudioPlayer() {
    if (audioPlayer != null) {
      audioPlayer.release();
      audioPlayer = null;
    }
  }
}
