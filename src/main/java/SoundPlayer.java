import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound and music player for game audio.
 * Manages playing of music files (MIDI) and sound effects.
 * Supports MIDI and AMR audio formats.
 * Singleton pattern with lazy initialization.
 */
public final class SoundPlayer {

    /** When true, playTheme() does not start the theme */
    public boolean muted = false;

    /** Singleton instance */
    private static SoundPlayer instance;

    /** Audio player object */
    private Player player;

    /** Currently playing sound ID */
    private int currentSound = -1;

    /**
     * Created on first call and shared afterwards.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Stop currently playing audio and deallocate resources.
     */
    public final void closePlayer() {
        // A closed player is not stopped or closed again.
        if (currentSound != -1 && player != null && player.getState() != Player.CLOSED) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Runs after a successful close as well as after an exception.
                currentSound = -1;
                player = null;
            }
        }
    }

    public final void stop() {
        closePlayer();
    }

    /**
     * Play audio from the specified sound resource.
     * Initializes the player and starts playback.
     * @param soundId Sound resource ID (0-7)
     */
    private void play(int soundId) {
        try {
            // Replaying the current sound reuses its player. Any other id closes the old player
            // and creates a new one.
            if (currentSound != soundId) {
                closePlayer();
                createPlayer(soundId);
            }
            if (player != null) {
                // currentSound changes only when a player exists.
                currentSound = soundId;
                player.realize();
                player.prefetch();
                player.start();
            }
        }
        catch (Exception e) {
            // The failed player is closed, and clearing the id makes the next call create a fresh one.
            closePlayer();
            currentSound = -1;
        }
    }

    /**
     * Get audio file info for specified sound ID.
     * @param soundId Sound resource ID (0-7)
     * @return Array [file_path, content_type], or null if not found
     */
    private static String[] getSoundInfo(int soundId) {
        switch (soundId) {
        case 0:
            return new String[] { "/sound/kick.mid", "audio/midi" };
        case 1:
        case 2:
            // Ids 1 and 2 map to /sound/1.amr and /sound/2.amr.
            return new String[] { "/sound/" + soundId + ".amr", "audio/amr" };
        case 3:
            return new String[] { "/sound/theme.mid", "audio/midi" };
        case 4:
            return new String[] { "/sound/cheers.amr", "audio/amr" };
        case 5:
            return new String[] { "/sound/recorder.mid", "audio/midi" };
        case 6:
            return new String[] { "/sound/goalkeeper.mid", "audio/midi" };
        case 7:
            return new String[] { "/sound/yellow.mid", "audio/midi" };
        }
        return null;
    }

    /**
     * Create a player for the specified sound.
     * @param soundId Sound resource ID (0-7)
     * @return Created Player object, or null if failed
     */
    private Player createPlayer(int soundId) {
        try {
            String[] soundInfo = getSoundInfo(soundId);
            if (soundInfo == null) {
                return null;
            }
            player = Manager.createPlayer(getClass().getResourceAsStream(soundInfo[0]), soundInfo[1]);
            if (player == null) {
                return null;
            }
            if (soundId == 3) {
                // Only the theme loops, and it loops without end.
                player.setLoopCount(-1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return player;
    }

    /**
     * Play the sound unless the saved setting 0 is 1.
     * @param soundId Sound resource ID
     */
    private void playUnlessMuted(int soundId) {
        SaveData save = SaveData.getInstance();
        // When setting 0 equals 1, every sound played through here is suppressed.
        if (save.getSlot(0) == 1) {
            return;
        }
        play(soundId);
    }

    public final void playTheme() {
        // A true flag blocks only the theme. Effects still play.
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

    /** The referee's whistle (recorder.mid). */
    public final void playWhistle() {
        playUnlessMuted(5);
    }

    public final void playCheers() {
        playUnlessMuted(4);
    }

    public final void playCrowd() {
        // Crowd and ambience both play sound 2. Calling one while the other is current reuses the
        // same player.
        playUnlessMuted(2);
    }

    public final void playAmbience() {
        playUnlessMuted(2);
    }
}
