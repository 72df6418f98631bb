/*
 * Runs a match screen on top of MatchFacade. startLoading sets the static loading flag and builds
 * the Engine in initGame on a new thread, and run clears the flag when that ends. While the flag
 * is set, advance, handleKey and the team setters do nothing, and paintScreen draws a splash with
 * animated dots. After loading, advance steps the facade and then ticks the engine, and painting
 * goes to the engine. Keys are translated into the facade's pressKey codes, and sound calls are
 * forwarded to the SoundPlayer singleton.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Builds its engine on a background thread. While loading, input is swallowed, team changes are
 * ignored and a splash screen is painted.
 */
public final class GameScreen extends MatchFacade implements Runnable
{
    public static boolean loading = false;
    /**
     * A flush during loading clears it and reset sets it again; resumeAudio plays the theme only
     * while it is set.
     */
    private boolean active = true;
    /**
     * Team IDs for sides 0 and 1, read by initGame on the loading thread.
     */
    private int teamIds[] = new int[2];
    public Engine engine;
    public boolean ready = false;
    private int frameCounter = 0;
    /**
     * When this is not null at load time, initGame takes the restore path and then clears it.
     */
    public byte[] savedState = null;

    public GameScreen(int w, int h)
    {
        super(w, h);
    }

    public final void setFirstTeam(int teamId)
    {
        setTeam(0,teamId);
    }

    public final void setSecondTeam(int teamId)
    {
        setTeam(1,teamId);
    }

    private void setTeam(int index, int value)
    {
        if(loading)
        {
            return;
        }
        teamIds[index] = value;
    }

    public final void flush()
    {
        if(loading)
        {
            // The flush itself is skipped, but the theme is kept from resuming until the next
            // reset.
            active = false;
            return;
        }
        super.flush();
    }

    public final void reset()
    {
        active = true;
        if(loading)
        {
            return;
        }
        super.reset();
    }

    public final void startLoading()
    {
        if(loading)
        {
            return;
        }
        // Set before the thread starts, so a second call during loading returns at once.
        loading = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * With a saved state, the controller begins first and the state is discarded. Otherwise
     * difficulty, formation and match length come from save slots 2, 4 and 3, the engine starts,
     * and the game begins paused. Exceptions are only printed.
     */
    private void initGame()
    {
        try
        {
            engine = new Engine(this);
            engine.setTeamId(0, teamIds[0]);
            engine.setTeamId(1, teamIds[1]);

            ready = false;

            if(savedState != null)
            {
                super.begin(this);
                savedState = null;
                setTeam(0, teamIds[0]);
                setTeam(1, teamIds[1]);

                GameData.getInstance();

                engine.init();
            }
            else
            {
                int value;
                SaveData rms = SaveData.getInstance();
                difficulty = rms.getSlot(2);

                // Values 0 to 2 are kept; any other slot value gives difficulty 3.
                switch(rms.getSlot(2))
                {
                    case 0:
                    {
                        value = 0;
                        break;
                    }
                    case 1:
                    {
                        value = 1;
                        break;
                    }
                    case 2:
                    {
                        value = 2;
                        break;
                    }
                    default:
                    {
                        value = 3;
                        break;
                    }
                }
                difficulty = value;

                // Formations 0 to 6 are kept; any other value falls back to 3.
                switch(rms.getSlot(4))
                {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = 1;
                        break;
                    case 2:
                        value = 2;
                        break;
                    case 3:
                        value = 3;
                        break;
                    case 4:
                        value = 4;
                        break;
                    case 5:
                        value = 5;
                        break;
                    case 6:
                        value = 6;
                        break;
                    default:
                        value = 3;
                }
                setFormation(value);

                // Slot 3 picks a match of 3, 5 or 10 minutes; unknown values give 3.
                switch(rms.getSlot(3))
                {
                    case 0:
                        value = 3;
                        break;
                    case 1:
                        value = 5;
                        break;
                    case 2:
                        value = 10;
                        break;
                    default:
                        value = 3;
                }
                setMatchMinutes(value);


                // On this path the engine is initialised before begin, the reverse of the restore
                // path.
                engine.init();
                super.begin(this);
                pause();
            }

        }
        catch(Exception e)
        {
            System.out.println("102+" + e);
            e.printStackTrace();
        }

    }

    public final void advance()
    {
        if(loading)
        {
            return;
        }
        super.advance();
        engine.tick();
        return;
    }

    public final void paintScreen(Graphics g, int width, int height)
    {
        try
        {
            if(loading)
            {
                g.setColor(0x27641B);
                g.fillRect(0, 0, 128, 128);
                g.drawImage(GameScreen2.panelImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0x777777);

                // The dots grow by one every two frames and wrap after nine: frame 7 shows 7 >> 1
                // = 3 dots, and frame 20 shows none.
                frameCounter++;
                String loadingText = Strings.get(26);
                String dotString = "..........";

                // With a 20-pixel panel and height 128, the text goes at y = 128 - (20 + 14) / 2 =
                // 111.
                FontRenderer.drawText(loadingText + dotString.substring(0, (frameCounter >> 1) % dotString.length()), g, 2, height - (GameScreen2.panelImage.getHeight() + 14) / 2, 0);

                return;
            }
            //else null screen from logo :
            if(GameScreen2.bgImage != null)
            {
                // The first frame painted after loading drops the shared background image to free
                // memory.
                GameScreen2.bgImage = null;
                System.gc();
                System.err.println("lolad kill++++");
            }

            engine.paint(g, width, height);
        }
        catch(Exception e)
        {
            System.out.println("1+" + e);
            e.printStackTrace();
        }

        return;
    }

    public final boolean handleKey(int keyCode, int type)
    {
        if(loading)
        {
            // Input is consumed without effect while loading.
            return true;
        }
        // only key presses are handled
        if(type != 0)
        {
            return true;
        }
        // Softkey codes -1 to -5, the Siemens codes -59 to -62 and -26, and keypad digits map to the
        // same seeks. Fire or 5 gives 9, up or 2 gives 1, down or 8 gives 2, left or 4 gives 3, right
        // or 6 gives 4, 0 gives 10 and * gives 11.
        switch(keyCode)
        {
            case -5:
            case -26:
            case 53:
            {
                pressKey(9);
                break;
            }
            case 48:
            {
                pressKey(10);
                break;
            }
            case 42:
            {
                pressKey(11);
                break;
            }
            case -1:
            case -59:
            case 50:
            {
                pressKey(1);
                break;
            }
            case -2:
            case -60:
            case 56:
            {
                pressKey(2);
                break;
            }
            case -3:
            case -61:
            case 52:
            {
                pressKey(3);
                break;
            }
            case -4:
            case -62:
            case 54:
            {
                pressKey(4);
                break;
            }

            default:
            {
                break;
            }
        } //switch key code
        // Every key is reported as handled, mapped or not.
        return true;
    }

    /**
     * engine is null afterwards, so advance needs a new startLoading first.
     */
    public final void stop()
    {
        super.stop();

        // Static engine state is cleaned up and its running flag cleared, together with dropping
        // this screen's engine.
        Engine.cleanup();
        Engine.setRunning(false);
        engine = null;
        System.gc();
    }

    public final void markReady()
    {
        ready = true;
    }

    //SYSTEM METHODS
    public final void run()
    {
        // initGame catches its own exceptions, so loading is always cleared afterwards.
        initGame();
        loading = false;
    }

    public final void resumeAudio()
    {
        if(active)
        {
            SoundPlayer.getInstance().playTheme();
        }
    }

    public static void stopAudio()
    {
        SoundPlayer.getInstance().stop();
    }

    public static void startAudio()
    {
        SoundPlayer.getInstance().playKick();
    }

    // The names the match calls the sounds by: the ball's kick, the end of a period and the
    // referee's whistle (kick-off ready, foul).
    public static void playKick()
    {
        startAudio();
    }

    public static void pauseMusic()
    {
        stopAudio();
    }

    public final void signal()
    {
        SoundPlayer.getInstance().playWhistle();
    }

}
