import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays the game's music: track n is the MIDI file /sound/n.mid. */
public final class SoundPlayer {
  public int currentTrack = -1;
  private Player player;

  /** Replaces the current track with the given one; true when it is ready to play. */
  public boolean load(int slot, int track) {
    stop();
    try {
      if (player != null) {
        player.close();
      }
    } catch (Throwable ex) {
    }
    player = null;
    currentTrack = track;
    try {
      InputStream in = getClass().getResourceAsStream("/sound/" + track + ".mid");
      player = Manager.createPlayer(in, "audio/midi");
      player.realize();
      player.prefetch();
      return true;
    } catch (Throwable ex) {
      player = null;
      return false;
    }
  }

  /** Starts the track; -1 loops it forever. */
  public void play(int loopCount) {
    try {
      player.setLoopCount(loopCount);
      player.start();
    } catch (Throwable ex) {
    }
  }

  public void stop() {
    try {
      player.stop();
    } catch (Throwable ex) {
    }
  }

  public void setMediaTime(long time) {
    try {
      player.setMediaTime(time);
    } catch (Throwable ex) {
    }
  }

  /** Volume from 0 to 10. */
  public void setVolume(int level) {
    try {
      ((VolumeControl)player.getControl("VolumeControl")).setLevel(level * 10);
    } catch (Throwable ex) {
    }
  }
}
