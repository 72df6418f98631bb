/*
 * Keeps one media player per sound id in eight slots behind a lazily created shared instance,
 * building each from the resource path and content type that getSoundInfo gives. Each play closes
 * the current sound and the slot's own player, rebuilds the player, starts it and records the id
 * in current. The theme loops without end and the rest play once.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
	private Player[] players = new Player[8];
	public boolean muted = false;
	private static SoundManager instance;
	private int current = -1;

	public static SoundManager getInstance()
	{
		if(instance == null)
			instance = new SoundManager();

		return instance;
	}

	public SoundManager()
	{
		// A slot whose player fails to build stays null, and playIfIdle then skips that sound.
		for(byte i = 0; i < players.length; ++i)
		{
			try
			{
				createPlayer(i);
			}
			catch(Exception e)
			{
			}
		}
	}

	public final void stopAll()
	{
		try
		{
			for(byte a = 0; a < players.length; ++a)
			{
				if(players[a] != null && players[a].getState() != Player.CLOSED)
				{
					players[a].stop();
					players[a].close();
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			// current is cleared whether or not a close threw.
			current = -1;
		}
	}

	public final void stop(byte soundId)
	{
		try
		{
			if(players[soundId] != null && players[soundId].getState() != Player.CLOSED)
				players[soundId].stop();
			players[soundId].close();
		}
		catch(Exception e)
		{
		}
		finally
		{
			current = -1;
		}
	}

	private void play(int soundId)
	{
		try
		{
			// A different current sound is closed first. The player is rebuilt on every play,
			// since a closed player cannot start again, and the slot's old player is closed.
			if(current != -1 && current != soundId)
				players[current].close();
			current = soundId;
			players[soundId].close();

			createPlayer(soundId);

			if(players[soundId] != null)
				players[soundId].start();
		}
		catch(Exception e)
		{
			// On any failure no sound counts as current.
			current = -1;
		}
	}

	private static String[] getSoundInfo(int soundId) {
		switch(soundId) {
			case 0:
				return new String[]{"/sound/kick.mid", "audio/midi"};
			case 1:
				return new String[]{"/sound/" + soundId + ".amr", "audio/amr"};
			case 2:
				return new String[]{"/sound/" + soundId + ".amr", "audio/amr"};
			case 3:
				return new String[]{"/sound/theme.mid", "audio/midi"};
			case 4:
				return new String[] {"/sound/cheers.amr", "audio/amr"};
			case 5:
				return new String[] {"/sound/recorder.mid", "audio/midi"};
			case 6:
				return new String[] {"/sound/goalkeeper.mid", "audio/midi"};
			case 7:
				return new String[] {"/sound/yellow.mid", "audio/midi"};
			default:
				return null;
		}
	}

	private Player createPlayer(int soundId) {
		try {
			String[] data;
			if((data = getSoundInfo(soundId)) == null)
				return null;

			InputStream is = getClass().getResourceAsStream(data[0]);
			System.out.println("ann = " + soundId);

			players[soundId] = Manager.createPlayer(is, data[1]);

			// A loop count of -1 repeats the theme until stopped. realize and prefetch run here so
			// that start has less to do.
			if(soundId == 3)
				players[soundId].setLoopCount(-1);
			else
				players[soundId].setLoopCount(1);

			players[soundId].realize();
			players[soundId].prefetch();

			return players[soundId];
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private void playIfIdle(int soundId)
	{
		SaveData setup = SaveData.getInstance();
		// A value of 1 in save slot 0 silences every sound played through this method.
		if(setup.getSlot(0) == 1)
			return;

		// A sound already started is not restarted, and a null player is skipped.
		if(players[soundId] != null && players[soundId].getState() != Player.STARTED)
			play(soundId);
	}

	public final void playTheme()
	{
		// The theme is the only sound that checks muted.
		if(muted)
			return;

		playIfIdle(3);
	}

	public final void playKick()
	{
		playIfIdle(0);
	}

	public final void playGoalkeeper()
	{
		playIfIdle(6);
	}

	public final void playCheers()
	{
		playIfIdle(4);
	}

	public final void playAmr()
	{
		playIfIdle(2);
	}

	public final void playAmrAlt()
	{
		playIfIdle(2);
	}
}
