/*
 * Drives one match screen around a single static GameScreen that every instance shares, and
 * reports back to its CommandListener through empty-label commands of type 1. Keys arrive through
 * the inherited queue and reach gameScreen.handleKey only in the PLAYING state. Each processEvents
 * call advances gameScreen and, once it is ready, reports the packed score. Sound is muted by
 * restart and loadGame and unmuted by exitGame and reportScore. The first paint call starts the
 * two-second splash timer that processEvents checks in TITLE_SCREEN.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state field picks the branch that handleKey, processEvents and paint take. PLAYING runs the
 * match, TITLE_SCREEN waits for the splash timeout, and FINISHED fires the listener on every tick.
 */
public final class GameScreen2 extends BaseScreen {

    /**
     * Codes stored in state. GAME_OVER is only compared against, and in processEvents it takes the
     * same branch as PLAYING.
     */
    private final byte PLAYING = 0x00;
    private final byte TITLE_SCREEN = 0x01;
    private final byte GAME_OVER = 0x02;
    private final byte FINISHED = 0x03;
    /**
     * Serves as the splash flag: loadImages sets it to a 1x1 image, paint swaps in pupImage, and
     * processEvents nulls it once the timeout fires.
     */
    public static Image splashImage;
    public static Image bgImage;
    public static Image panelImage;
    public static Image pupImage;
    public static Image pdownImage;
    public static Image frameImage;
    public static Image panelkaImage;
    public static Image arrowsImage;
    public CommandListener listener;
    /**
     * Set on the first paint call, not at construction, so the two-second title delay counts from
     * when the screen is first drawn.
     */
    private long startTime;
    private boolean started = false;

    public final void restart() {
        SoundPlayer.getInstance().muted = true;
        state = PLAYING;
    }

    public final void showTitle() {
        state = TITLE_SCREEN;
        return;
    }

    public final void finish() {
        state = FINISHED;
        return;
    }   

    public GameScreen2(CommandListener commandlistener) {
        new Vector();
        menuOpen = false;
        state = TITLE_SCREEN;
        keyCount = 0;
        listener = commandlistener;
        // gameScreen is static, so only the first GameScreen2 builds the 132 by 176 game screen
        // and later instances reuse it.
        if (gameScreen == null) {
            gameScreen = new GameScreen(132, 176);
        }
    }   

    /**
     * The three saved values are applied before startLoading, and the menu flag is cleared so play
     * starts unpaused.
     */
    public final void loadGame(SaveState saveState) {
        SoundPlayer.getInstance().muted = true;
        gameScreen.savedState = saveState.state;
        gameScreen.setFirstTeam(saveState.firstTeam);
        gameScreen.setSecondTeam(saveState.secondTeam);
        menuOpen = false;
        gameScreen.startLoading();
    }
    
    public final void handleKey(int keyCode, int event) {
        if(GameScreen.loading) {
            return;
        }
        // Counted after the loading check, so keys pressed while loading are not included.
        keyCount++;
        // Key 48 is always consumed while a hint is on screen, but the hint stays up while period
        // is 4 and the Settings state is 21.
        if(Engine.isHintVisible() && keyCode==48) {
            if(MatchManager.period!=4 || Settings.getState()!=21) {
                Engine.hideHint();
            }
            return;
        }
        if(state!=TITLE_SCREEN) {
            if(state!=GAME_OVER) {
                if(state!=FINISHED) {
                    // Only press events (type 0) get past here. A press first closes an open menu
                    // and is then still handled.
                    if(event==0) {
                        if(menuOpen) {
                            closeMenu();                            
                        }
                        // Key -1 opens the menu, which flushes gameScreen, and then calls
                        // exitGame, which unmutes sound and sends the listener a priority-0
                        // command.
                        if(keyCode != -1) {
                            try {
                                if(gameScreen.handleKey(keyCode, event))
                                {
                                	return;
                                }
                            }
                            catch(IllegalStateException illegalstateexception)
                            {
                                System.out.println((new StringBuffer("13-")).append(illegalstateexception).toString());
                                illegalstateexception.printStackTrace();
                            }
                        }
                        else
                        {
                            openMenu();
                            exitGame();
                        }
                    }
                }
            }
        }
    }

    public final void processEvents() {
        // FINISHED has no guard, so the listener gets a priority-0 command on every call until
        // state changes.
        if(state==FINISHED) {
            if(splashImage!=null) {
                long systemTracker = System.currentTimeMillis();
            }
            listener.commandAction(new Command("", 1, 0), null);
        } else if(state==TITLE_SCREEN) {
            if(splashImage!=null) {
                // Example: if the first paint happened at t=5000, the listener is told on the
                // first call at t of 7000 or later with the menu closed. Nulling splashImage keeps
                // this from firing again.
                if(startTime+2000L <= System.currentTimeMillis() && !menuOpen) {
                    listener.commandAction(new Command("", 1, 0), null);
                    splashImage = null;
                }
            }
        } else {
            // PLAYING and GAME_OVER both land here. Queued keys are dispatched before the score
            // check and advance.
            super.processEvents();
            try {
                // While gameScreen.ready stays true, the score is reported on every call, before
                // advance.
                if(gameScreen.ready) {
                    reportScore();
                }
                gameScreen.advance();
            }
            catch(IllegalStateException illegalstateexception) {
                System.out.println((new StringBuffer("M_MainCanvase")).append(illegalstateexception).toString());
            }
        }
    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if(!started) {
                started = true;
                startTime = System.currentTimeMillis();
            }
            if(state==FINISHED) {
                return;
            }
            // Any non-null splashImage suppresses all drawing, even in PLAYING, until
            // processEvents clears it.
            if(splashImage!=null) {
                splashImage = pupImage;
                return;
            }
            if(state==PLAYING) {
                try {
                    // With the menu open the match is not redrawn, but the drawShape overlay below
                    // still is.
                    if(!menuOpen) {
                        gameScreen.paintScreen(graphics, 132, 176);
                        if(Engine.isMenuOpen())
                        {                            
                            Engine.drawMinimap(graphics, (short)132, (short)176, true, false);
                        }
                        // Flips once per drawn frame while the menu is closed.
                        focusSelected = !focusSelected;
                    }
                    gameScreen.engine.drawShape(graphics, -1, 4, 132, 176, 2, 168, 6);
                }
                catch(Exception exception) {
                    System.out.println((new StringBuffer("15-")).append(exception).toString());
                    exception.printStackTrace();
                }
            }
        }
        catch(Exception exception) {
            System.out.println((new StringBuffer("16-")).append(exception).toString());
            exception.printStackTrace();
        }
    }

    /**
     * menuOpen is cleared only in TITLE_SCREEN and FINISHED. PLAYING and GAME_OVER leave it unchanged.
     */
    public final void onShow() {
        if(state!=TITLE_SCREEN) {
            if(state!=GAME_OVER) {
                if(state!=FINISHED) {
                    return;
                }
            } else {
                return;
            }
        }
        menuOpen = false;
    }

    public final void onHide() {
        if(GameScreen.loading) {
            return;
        } else {
            // Hiding the screen mid-match pauses it through openMenu. While loading, nothing
            // changes.
            openMenu();
            return;
        }
    }

    private void openMenu() {
        try {
            // The flag is set before flush(), so it stays true even if flush() throws.
            menuOpen = true;
            gameScreen.flush();
            return;
        }
        catch(IllegalStateException illegalstateexception) {
            System.out.println((new StringBuffer("15-")).append(illegalstateexception).toString());
            illegalstateexception.printStackTrace();
        }
    }

    public final void closeMenu() {
        try {
            // The flag is cleared before reset(), so it stays false even if reset() throws.
            menuOpen = false;
            gameScreen.reset();
            return;
        }
        catch(IllegalStateException illegalstateexception) {
            System.out.println((new StringBuffer("16-")).append(illegalstateexception).toString());
            illegalstateexception.printStackTrace();
        }
    }

    private void exitGame() {
        SoundPlayer.getInstance().muted = false;
        listener.commandAction(new Command("", 1, 0), null);
    }

    private void reportScore() {
        SoundPlayer.getInstance().muted = false;
        // Example: scores 3 and 1 give 1 + 6 + 512 = 519. scores[0] sits in bits 1 to 8 while it
        // is below 256, and scores[1] starts at bit 9.
        int scores[] = gameScreen.getScores();
        // both scores are packed into the command priority
        listener.commandAction(new Command("", 1, 1 + (scores[0] << 1) + (scores[1] << 9)), null);
    }

    public final void cleanup() {
        releaseResources();
    }

    private static void releaseResources() {
        // The static reference is not cleared here, so a later GameScreen2 reuses the stopped
        // instance rather than building a new one.
        gameScreen.stop();
        System.gc();
    }

    private boolean focusSelected;
    public static GameScreen gameScreen;
    private boolean menuOpen;    
    private int state;
    public int keyCount;

    public static void loadImages() {
        try {
            panelImage = ResourceUtil.loadImage("/panel_gmenu.png");
            pupImage = ResourceUtil.loadImage("/pup.png");
            pdownImage = ResourceUtil.loadImage("/pdown.png");
            panelkaImage = ResourceUtil.loadImage("/panelka.png");
            // A blank 1x1 image rather than a loaded file; it only has to be non-null to arm the
            // title timeout. If any earlier load throws, this line and arrowsImage are skipped.
            splashImage = Image.createImage(1, 1);
            arrowsImage = ResourceUtil.loadImage("/arrows.png");
        }
        catch(Exception exception) {
            System.out.println((new StringBuffer("14-")).append(exception).toString());
            exception.printStackTrace();
        }
    }
    
}
