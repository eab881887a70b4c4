/*
 * Plays one MIDI resource at a time through a single static player. Each play call first fades and
 * closes any current player. Then, if sound is enabled, it starts the new file with the given loop
 * count and keeps the new player's volume control for the next fade.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	private static Player player = null;
	private static VolumeControl volumeControl;
	private static PlayerListener listener;

	public final void playerUpdate(Player player, String event, Object eventData) {
	}

	public static void play(String filename, int loops) {
		if (player != null) {
			try {
				if (player != null) {
					int volume = volumeControl.getLevel();
					// Lowers the level in steps of 100 with a 5 ms pause each, clamping at 0.
					while (volume > 0) {
						volume -= 100;
						if (volume < 0)
							volume = 0;
						volumeControl.setLevel(volume);
						try {Thread.sleep(5);} catch (Exception e) {}
					}
					player.removePlayerListener(listener);
					player.close();
					player = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (! DrawUtil.soundEnabled) {
			return;
		}

		try {
			Thread.sleep(50);
			InputStream stream;
			// The lookup goes through String's class, so the name should be an absolute path such
			// as "/background.mid".
			if ((stream = filename.getClass().getResourceAsStream(filename)) == null) {
				System.out.println("sound not found : " + filename);
				return;
			}
			player = Manager.createPlayer(stream, "audio/midi");
			if (listener == null)
				listener = new SoundPlayer();
			player.addPlayerListener(listener);
			System.out.println(loops);
			// -1, as the game loop passes, loops without end under the Mobile Media API.
			player.setLoopCount(loops);
			player.start();
			
			volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
		} catch (Exception e) {
			System.out.println("load sound error : " + filename);
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {}
		}
	}

	public static void resume() {
		if (player != null) {
			try {
				player.start();
			} catch (Exception e) {}
		}
	}
}
