/*
 * Plays MIDI resources by track number through a lazily created singleton that holds one Player at
 * a time. The public play methods go through playUnlessMuted, which skips playback when save slot
 * 0 holds 1. playTrack then restarts the existing player if the same track is asked for again, or
 * otherwise stops it and builds a new one from getTrackInfo and createPlayer. The theme, track 3,
 * loops without end and is also skipped while muted is set.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {

	private Player player;

	public boolean muted = false;

	private static Sound instance;

	/**
	 * -1 means no track; stopTrack acts only when a track is recorded here.
	 */
	private int currentTrack = -1;

	public static Sound getInstance() {
		if (Sound.instance == null) {
			Sound.instance = new Sound();
		}
		return Sound.instance;
	}

	// Автостоп воспроизведения

	public final void stopMusic() {
		stopTrack();
	}

	public final void stopTrack() { 
		if (currentTrack != -1 && player != null
				&& player.getState() != Player.CLOSED) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// Cleared even when stop or close throws, so the next play builds a fresh player.
				currentTrack = -1;
				player = null;
			}
		}
	}

	// ==============|M.I.D|================
	private void playTrack(final int track) {
		try {
			// Asking for the current track again restarts the same player without rebuilding it.
			if (currentTrack != track) {
				stopTrack();
				createPlayer(track);
			}

			if (player != null) {
				currentTrack = track;
				player.realize();
				player.prefetch();
				player.start();
			}

		} catch (Exception e) {
			// The failed player is closed, and clearing the track makes the next call rebuild it.
			stopTrack();
			currentTrack = -1;
		}
	}

	/**
	 * Tracks 1 and 2 map to /sound/1.mid and /sound/2.mid; 4 and any unlisted number give null, so
	 * createPlayer builds no new player.
	 */
	private static String[] getTrackInfo(final int track) {
		final String type = "audio/midi";
		String resource = "";
		switch (track) {
		case 0:
			resource = "/sound/kick.mid";
			break;
		case 1:
		case 2:
			resource = "/sound/" + track + ".mid";
			break;
		case 3:
			resource = "/sound/theme.mid";
			break;
		case 5:
			resource = "/sound/recorder.mid";
			break;
		case 6:
			resource = "/sound/goalkeeper.mid";
			break;
		case 7:
			resource = "/sound/yellow.mid";
			break;
		default:
			resource = null;
		}

		if (resource == null) {
			return null;
		} else {
			return new String[] { resource, type };
		}
	}

	private Player createPlayer(final int track) {
		try {
			final String[] trackInfo;
			if ((trackInfo = getTrackInfo(track)) == null) {
				return null;
			}
			InputStream in = getClass().getResourceAsStream(trackInfo[0]);

			System.out.println("ann = " + track);

			player = Manager.createPlayer(in, trackInfo[1]);
			if (player == null) {
				return null;
			}
			if (track == 3) {
				// A loop count of -1 repeats the track indefinitely.
				player.setLoopCount(-1);
			}
		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
		return player;
	}

	// ============|END M.I.D|===================

	// сыграть звук, если он не выключен кнопкой в опциях
	private void playUnlessMuted(final int track) {
		SaveData save = SaveData.getInstance();
		
		// A value of 1 in slot 0 silences every sound effect and the theme.
		if (save.getSlot(0) == 1) {
			return;
		}
		playTrack(track);
	}

	public final void playTheme() {
		if (!muted) {
			playUnlessMuted(3);
		}
	}

	public final void playKick() {
		playUnlessMuted(0);
	}

	public final void playGoalkeeper() {
		playUnlessMuted(6);
	}

	public final void playCheers() {
		playUnlessMuted(4);
	}

	public final void playPassSound() {
		playUnlessMuted(2);
	}

	public final void playTackleSound() {
		playUnlessMuted(2);
	}
}
