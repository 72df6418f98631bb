/*
 * Runs one football match frame by frame: startMatch builds the pitch, ball, two teams and referee
 * and picks the opening state, resumeMatch turns on key handling, and update is then called once
 * per frame. Each update advances the match clock, moves the ball, checks the pitch lines through
 * handleBoundary (which sets a restart state, counts goals and drives penalty turns), updates both
 * teams and the referee, and handles the foul break and end-of-period states. handleKey, the teams
 * and update share static fields such as direction, activeSide, confirmed and period, while
 * Settings holds the current state that every step reads. startMatch must run before update or
 * handleKey, since they use the teams, ball and referee it creates.
 */
import java.util.Random;

/**
 * The match controller. Manages play periods (halves, extra time,
 * penalties), advances the match state and dispatches input to the
 * active team.
 */
public final class MatchManager {

    /**
     * update returns right after the clock step while this is true; stopMatch sets it and
     * resumeMatch clears it.
     */
    public boolean paused = false;

    public static int defaultFormation = 3;

    public static int lastEvent = 0;

    public static int[] flags = new int[1];

    public Config pitch;

    /**
     * startMatch makes index 0 the human-controlled team and index 1 the computer; a team's pitch
     * side is separate and is mapped back to an index by teamIndexOf.
     */
    public BattleScreen[] teams;
    public Ball ball;
    public Input referee;

    /** Selects the team settings used in friendly matches. */
    public int difficulty = 0;

    public static int score;
    public static int cursor;
    /**
     * 0 and 1 are the halves ending at minutes 45 and 90, 2 and 3 end at 105 and 120, and 4 is the
     * penalty shoot-out driven by updateTurn and setupPenalty.
     */
    public static int period = 0;

    /** Alternates between the two kicks of a penalty round. */
    private static int subTurn = 0;
    /** Completed penalty rounds. */
    private static int turnCount = 0;
    /** Penalty rounds before sudden death. */
    private static int maxTurns = 5;

    /**
     * -1 until a key is pressed, then 0..7 as set by handleKey; update passes it to the selected
     * unit every frame.
     */
    public static int direction = -1;
    public static int activeTeam = 0;
    public static int opponentTeam = 1;
    /**
     * A pitch side, not a team index: the side that takes the next restart; teamIndexOf turns it
     * into an index into teams.
     */
    public static int activeSide = -1;

    public static boolean confirmed = false;
    public static boolean matchEnded = false;

    /**
     * Remembers whether the last frame was in state 0 so both teams are reset only on the first
     * frame after play stops.
     */
    private boolean wasPlaying = true;
    private boolean started = false;
    /**
     * 0 means the clock has not run yet; updateClock then seeds it so the first interval counted
     * is empty.
     */
    private long lastTime = 0L;
    private long elapsedMs = 0L;
    private int matchMinute = 0;
    /**
     * 60 ticks make one match minute in accumulateTime.
     */
    private int clockTicks = 0;
    /** Length in ms of one clock tick. */
    private int tickMs = 1000;

    /**
     * State restored by update when the foul break timer runs out.
     */
    public static int restoreState = -1;
    public int minutesPlayed = 0;
    /** Frames spent in state 8 before play resumes. */
    private int idleFrames = 0;

    public static MatchManager instance;
    /**
     * True until activate; while set, update does nothing after the clock step and the clock
     * itself does not count.
     */
    public boolean suspended = true;
    public static GameScreen host;
    private int tickCounter;

    public static Random random;

    /**
     * Each row sums to 10.
     */
    public static int[][] formations = new int[][]{{3, 4, 3}, {3, 5, 2}, {4, 3, 3}, {4, 4, 2}, {4, 5, 1}, {5, 3, 2}, {5, 4, 1}};

    public static int[] playerOrder = new int[]{0, 1, 2};

    public static void setHost(GameScreen screen) {
        MatchManager.host = screen;
    }

    /**
     * Scales the length of one clock tick to the match length in minutes; 90 gives 1000 ms.
     */
    public final void setMatchLength(int minutes) {
        // Integer division: 10 minutes give 10000/90 = 111 ms, so 60 ticks take 6660 ms and 90
        // match minutes take just under 10 real minutes.
        tickMs = 1000 * minutes / 90;
    }

    public final void startMatch() {
        // The penalty counters are static, so each new match clears what the last shoot-out left.
        subTurn = 0;
        turnCount = 0;
        maxTurns = 5;
        direction = -1;
        Settings.setState(23);
        activeSide = -1;
        MatchManager.confirmed = false;
        matchEnded = false;
        elapsedMs = 0L;
        matchMinute = 0;
        clockTicks = 0;

        pitch = new Config();

        if (ball == null) {
            ball = new Ball();
        }

        teams = new BattleScreen[2];
        teams[0] = new BattleScreen(0, pitch, ball);
        teams[0].setHumanControlled(true);
        teams[1] = new BattleScreen(1, pitch, ball);
        teams[1].setHumanControlled(false);

        teams[0].setOpponent(teams[1]);
        teams[1].setOpponent(teams[0]);

        Runtime.getRuntime().freeMemory();

        ball.resetBall();
        // The offsets are subtracted from the screen center so the ball sits centered there.
        ball.setPosition(Config.screenWidth() / 2 - ball.offsetX, Config.screenHeight() / 2 - ball.offsetY);
        ball.clearMotion();

        SaveData prefs = SaveData.getInstance();
        // The active team takes its setting from save slot 4; the opponent gets the fixed value 3.
        teams[MatchManager.activeTeam].configure(0, prefs.getSlot(4));
        teams[MatchManager.opponentTeam].configure(1, 3);

        teams[0].setOpponent(teams[1]);
        teams[1].setOpponent(teams[0]);
        teams[0].setHumanControlled(true);
        teams[1].setHumanControlled(false);

        // Only modes 0 to 2 call setDifficulty. A difficulty outside 0..3 leaves both teams without
        // that call.
        switch (GameController.mode) {
			case 0:
				{
					teams[0].setDifficulty(0);
					teams[1].setDifficulty(3);
					if (GameController.trainingVariant == 1) {
						teams[0].toggleSide(true);
						teams[1].toggleSide(true);
					}
					System.out.println("GAME_TYPE_TRAINING");
				}
				break;
			case 1:
			case 2:
				{
					System.out.println("GAME_TYPE_FRIENDLY");
					switch (difficulty) {
						case 0:
							teams[0].setDifficulty(0);
							teams[1].setDifficulty(2);
							break;
						case 1:
							teams[0].setDifficulty(0);
							teams[1].setDifficulty(1);
							break;
						case 2:
							teams[0].setDifficulty(0);
							teams[1].setDifficulty(0);
							break;
						case 3:
							teams[0].setDifficulty(1);
							teams[1].setDifficulty(0);
							break;
					}
				}
				break;
		}
        referee = new Input();
        Runtime.getRuntime().freeMemory();

        // The human team's side becomes the active side for the start.
        activeSide = teams[0].side;

        int nextState;
        // When overlay and hint are both showing, both are hidden and the match opens in state 11;
        // otherwise it opens in state 18.
        if (Engine.isOverlayVisible() && Engine.isHintVisible()) {
            Engine.setHintVisible(false);
            Engine.setOverlayVisible(false);
            nextState = 11;
        } else {
            nextState = 18;
        }
        Settings.setState(nextState);
    }

    /**
     * Setting started enables handleKey; period and minutesPlayed restart from 0.
     */
    public final void resumeMatch() {
        MatchManager.period = 0;
        this.minutesPlayed = 0;
        this.paused = false;

        this.activate();
        this.started = true;
    }

    public final void activate() {
        this.suspended = false;
        SaveData prefs = SaveData.getInstance();
        // Reapplies saved slots 4 and 7 to the active team each time activate runs.
        this.teams[MatchManager.activeTeam].selectSlot(prefs.getSlot(4), prefs.getSlot(7), this.pitch);
    }

    public final void deactivate() {
        this.suspended = true;
    }

    /**
     * Routes game key input. Two-key 8-way controls:
     * - Keys 1..8 set MatchManager.direction (0..7)
     * - 9 = confirm, 10 = action, 11 = cancel
     */
    public final void handleKey(int code) {
        if (!this.started) {
            return;
        }
        switch (code) {
			case 1:
				// Keys 1 to 4 combine with the current direction to form diagonals: pressing 3
				// (direction 6) and then 1 gives 7, while 1 on its own gives 0.
				if (MatchManager.direction == 6) {
					MatchManager.direction = 7;
					return;
				} else if (MatchManager.direction == 2) {
					MatchManager.direction = 1;
					return;
				} else {
					MatchManager.direction = 0;
					return;
				}

			case 2:
				if (MatchManager.direction == 6) {
					MatchManager.direction = 5;
					return;
				} else if (MatchManager.direction == 2) {
					MatchManager.direction = 3;
					return;
				} else {
					MatchManager.direction = 4;
					return;
				}

			case 3:
				if (MatchManager.direction == 0) {
					MatchManager.direction = 7;
					return;
				} else if (MatchManager.direction == 4) {
					MatchManager.direction = 5;
					return;
				} else {
					MatchManager.direction = 6;
					return;
				}

			case 4:
				if (MatchManager.direction == 0) {
					MatchManager.direction = 1;
					return;
				} else if (MatchManager.direction == 4) {
					MatchManager.direction = 3;
					return;
				} else {
					MatchManager.direction = 2;
					return;
				}

			case 5:
				MatchManager.direction = 7;
				return;

			case 6:
				MatchManager.direction = 5;
				return;

			case 7:
				MatchManager.direction = 1;
				return;

			case 8:
				MatchManager.direction = 3;
				return;

			case 9:
				// Confirm is ignored in states 11 and 4.
				if (Settings.getState() == 11 || Settings.getState() == 4) {
					break;
				}
				MatchManager.confirmed = true;
				this.teams[MatchManager.activeTeam].confirm();
				return;

			case 10:
				this.teams[MatchManager.activeTeam].onActionPressed();
				return;

			case 11:
				this.teams[MatchManager.activeTeam].onCancel();
				break;
        }
        return;
    }

    public final void stopMatch() {
        this.started = false;
        this.paused = true;
        Engine.releaseImages();
        System.gc();
    }

    /**
     * Reads the elapsed time and ticks the clock every frame.
     */
    private void updateClock() {
        if (this.lastTime == 0L) {
            this.lastTime = System.currentTimeMillis();
        }
        // Time is counted only in state 0 while not suspended, but lastTime is moved on
        // regardless, so time spent paused or in other states is dropped rather than counted
        // later.
        if (Settings.getState() == 0 && !this.suspended) {
            this.accumulateTime(this.lastTime);
        }
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Main per-frame update.
     */
    public final void update() {
        // The clock step runs even while paused or suspended, keeping lastTime current.
        this.updateClock();

        if (this.paused || this.suspended) {
            return;
        }

        if (Settings.getState() == 8) {
            // The post-increment compares the old count, so state 8 lasts 22 update calls before
            // play resumes in state 0.
            if (this.idleFrames++ > 20) {
                Settings.setState(0);
                this.idleFrames = 0;
            }
        } else {
            this.idleFrames = 0;
        }

        // Clears isMoving every frame; a kick made later in this frame sets it again.
        Ball.reset();
        this.tickCounter++;

        // In the shoot-out, a return to state 0 moves on to the next kick.
        if (Settings.getState() == 0 && period == 4) {
            this.updateTurn();
        }

        if (MatchManager.activeTeam != -1 && this.teams[MatchManager.activeTeam].getSelectedUnit() != null) {
            this.teams[MatchManager.activeTeam].dispatchMove(MatchManager.direction);
        }

        if (this.ball.active) {
            this.ball.update();

            if (Settings.getState() == 4) {
                this.bounceBall();
            }
        }

        // handleBoundary may change the state, so the checks below read it afresh.
        this.handleBoundary();
        if (Settings.getState() == 0) {
            this.wasPlaying = true;
        } else {
            // Reset both teams once when play stops
            if (this.wasPlaying) {
                this.teams[0].reset();
                this.teams[1].reset();
            }
            this.wasPlaying = false;
        }

        this.updatePlayers();
        this.teams[0].updateUnits();
        this.teams[1].updateUnits();
        this.referee.update();
        // Computed before the switch, so the restart set up below goes to the team on activeSide
        // as it was at this point.
        int sideTeam = this.teamIndexOf(MatchManager.activeSide);

        switch (Settings.getState()) {
		case 4:
            MatchManager.confirmed = false;
            break;

        case 16:
            if (Input.isWhistleBlown()) {
                try {
                    // Removes the fouling unit (lastTouch) once it has fouled twice (fouls at least
                    // 2). A unit already removed is left alone; an exception is logged and the timer
                    // still counts down.
                    if (this.teams[this.teamIndexOf(MatchManager.activeSide)].players[this.teams[this.teamIndexOf(MatchManager.activeSide)].lastTouch] != null && this.teams[this.teamIndexOf(MatchManager.activeSide)].players[this.teams[this.teamIndexOf(MatchManager.activeSide)].lastTouch].fouls >= 2) {
                        this.teams[this.teamIndexOf(MatchManager.activeSide)].players[this.teams[this.teamIndexOf(MatchManager.activeSide)].lastTouch] = null;
                        this.teams[this.teamIndexOf(MatchManager.activeSide)].playerCount--;
                        this.teams[this.teamIndexOf(MatchManager.activeSide)].unplacedCount--;
                        this.teams[this.teamIndexOf(MatchManager.activeSide)].refreshUnits();
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("21-").append(ex).toString());
                    ex.printStackTrace();
                }
                // The break timer counts down only on frames where Input.isWhistleBlown returns
                // true; at 0 the state returns to restoreState and the team on activeSide sets up
                // the matching restart for states 6, 7 and 9.
                Settings.timer--;
                if (Settings.timer <= 0) {
                    Settings.setState(MatchManager.restoreState);
                }
                switch (Settings.getState()) {
                case 6:
                    this.teams[sideTeam].resetPlayers();
                    break;
                case 7:
                    this.teams[sideTeam].prepareFreeKick();
                    break;
                case 9:
                    this.teams[sideTeam].kickOff();
                    break;
                }
            }
            break;
        case 15:
            // The period ends when both teams together have no action points left or confirmed is
            // set. Points are then refilled to unitCount.
            if (this.teams[0].kicksLeft + this.teams[1].kicksLeft <= 0 || MatchManager.confirmed) {
                this.teams[0].reset();
                this.teams[1].reset();
                this.teams[0].kicksLeft = this.teams[0].playerCount;
                this.teams[1].kicksLeft = this.teams[1].playerCount;

                // After period 0 or 2 play always moves on; after period 1 or 3 only when goals
                // are level, so 2-1 at the end of period 1 gives state 24 instead of extra time.
                if (period == 0 || period == 2 || (period == 1 || period == 3) && this.teams[0].goals == this.teams[1].goals) {
                    this.advancePeriod();
                } else {
                    Settings.setState(24);
                }
            }
            break;
		default:
			// A foul break refused (in 21 or 24) or overridden in the same frame leaves no break
			// time behind, or players would keep jumping to their targets (Walker.aimAt).
			Settings.timer = 0;
			break;
        }
        // Counts down every active frame; advancePeriod reads it to choose state 11 or 18.
        Settings.remaining--;
    }

    /**
     * matchMinute is set to where the new period's clock starts. accumulateTime ends periods 0 to
     * 3 at 45, 90, 105 and 120.
     */
    private void advancePeriod() {
        switch (period) {
		case 0:
			MatchManager.period = 1;
            this.matchMinute = 45;
            break;
        case 1:
            MatchManager.period = 2;
            this.matchMinute = 90;
            // In a group stage matchMinute starts at 120, already past the 105 that ends period 2.
            if (GameController.gameSession != null && TournamentScreen.isGroupStage()) {
                Settings.setState(24);
                this.matchMinute = 120;
            }
            break;
        case 2:
            MatchManager.period = 3;
            this.matchMinute = 105;
            break;
        case 3:
            MatchManager.period = 4;
            this.matchMinute = 120;
            break;
		default:
			break;
        }

        // clockTicks restarts so part-minutes from the ended period do not carry over; elapsedMs
        // is kept.
        this.clockTicks = 0;
        this.ball.clearMotion();
        // The ball leaves the player who held it at the whistle, who could not take it at kick-off.
        this.ball.resetBall();
        this.teams[0].toggleSide(true);
        this.teams[1].toggleSide(true);

        // Entering period 4 skips the kick-off setup and goes straight to the first penalty.
        if (MatchManager.period != 4) {
            int nextState;
            if (Engine.isOverlayVisible() && Engine.isHintVisible()) {
                Engine.setOverlayVisible(false);
                Engine.setHintVisible(false);
                nextState = 11;
            } else {
                nextState = Settings.remaining > 0 ? 11 : 18;
            }
            Settings.setState(nextState);
            // Side 0 takes the kick-off of each new period after the first.
            MatchManager.activeSide = 0;
            this.ball.setPosition(Config.screenWidth() / 2 - this.ball.offsetX, Config.screenHeight() / 2 - this.ball.offsetY);
            return;
        }
        this.setupPenalty();
    }

    private void setupPenalty() {
        // Side 1 takes the first penalty; no unit is selected, walls are cleared with -1 and both
        // teams get toggleSide(false).
        Settings.setState(9);
        MatchManager.activeSide = 1;
        this.teams[0].selectUnit(-1);
        this.teams[1].selectUnit(-1);
        this.teams[0].reset();
        this.teams[1].reset();
        this.teams[0].wallSize = -1;
        this.teams[1].wallSize = -1;
        this.teams[0].toggleSide(false);
        this.teams[1].toggleSide(false);
        this.ball.clearMotion();

        // The ball is put lineOffset inside the line matching the kicking team's side: near
        // bottomLimit for side 0, near topLimit otherwise.
        if (this.teams[this.teamIndexOf(MatchManager.activeSide)].side == 0) {
            this.ball.setPosition(Config.centerX - this.ball.offsetX, Config.bottomLimit - pitch.lineOffset - this.ball.offsetY);
        } else {
            this.ball.setPosition(Config.centerX - this.ball.offsetX - this.ball.offsetX, Config.topLimit + pitch.lineOffset - this.ball.offsetY);
        }
    }

    public final void exitMatch() {
        this.stopMatch();
        MatchManager.host.markReady();
    }

    private void accumulateTime(long baseTime) {
        // The clock stands still in state 15 and during penalties.
        if (Settings.getState() == 15 || period == 4) {
            return;
        }
        this.elapsedMs += System.currentTimeMillis() - baseTime;
        // The remainder is kept: with tickMs 1000, 2500 ms gives 2 ticks and leaves 500.
        while (this.elapsedMs >= this.tickMs) {
            this.elapsedMs -= this.tickMs;
            ++this.clockTicks;
        }
        // Only one minute is counted per call, with the rest carried: 130 ticks give one minute
        // and leave 70, and the next call counts another.
        if (this.clockTicks >= 60) {
            ++this.matchMinute;
            ++this.minutesPlayed;
            // matchMinute keeps rising past the limit, so if state 15 is not entered now, the
            // check repeats on each later count.
            if ((period == 0 && this.matchMinute >= 45)
                || (period == 1 && this.matchMinute >= 90)
                || (period == 2 && this.matchMinute >= 105)
                || (period == 3 && this.matchMinute >= 120)) {
                MatchManager.confirmed = false;
                if (Settings.getState() != 20) {
                    // State 15 is entered only while a receiver is set in either team or the ball
                    // is inactive; otherwise the check waits for a later minute.
                    if (this.teams[0].receiver >= 0 || this.teams[1].receiver >= 0 || !this.ball.active) {
                        Settings.setState(15);
                        GameScreen.pauseMusic();
                    }
                }
            }
            this.clockTicks -= 60;
        }
    }

    private void updatePlayers() {
        this.teams[0].computeFrontLine();
        this.teams[1].computeFrontLine();
    }

    private void handleBoundary() {
        // Line checks run only in play state 0, idle state 8 and state 17.
        if (Settings.getState() == 0 || Settings.getState() == 8 || Settings.getState() == 17) {
            if ((this.ball.posX + this.ball.width < Config.goalLeftX && this.ball.velX <= 0) || (this.ball.posX > Config.goalRightX && this.ball.velX >= 0)) {
                // Past the left or right line and still moving outward, the restart goes to the
                // side opposite ball.side in state 1.
                MatchManager.activeSide = 1 - this.ball.side;
                Settings.setState(1);
            } else if (this.ball.posY < Config.topLimit) {
                // Over the top line, side 0 restarts in state 3 when ball.side is 1, and side 1 in
                // state 2 otherwise; a ball at altitude 130 or less within the window around the
                // area overrides this with state 4 for side 0.
                int newState;
                if (this.ball.side == 1) {
                    MatchManager.activeSide = 0;
                    newState = 3;
                } else {
                    MatchManager.activeSide = 1;
                    newState = 2;
                }
                if (this.ball.posX > Config.areaLeft - 0 && this.ball.posX + this.ball.width < Config.areaRight + 100 && this.ball.isAltitudeAtMost(130)) {
                    MatchManager.activeSide = 0;
                    newState = 4;
                }

                if (newState >= 0) {
                    Settings.setState(newState);
                }

                this.teams[0].resetKeeper();
                this.teams[1].resetKeeper();

                if (this.teams[0].receiver != -1) {
                    this.teams[0].players[this.teams[0].receiver].clearMotion();
                }
                if (this.teams[1].receiver != -1) {
                    this.teams[1].players[this.teams[1].receiver].clearMotion();
                }

            } else if (this.ball.posY + this.ball.height > Config.bottomLimit) {
                // Mirrors the top-line case: over the bottom line a ball at altitude 130 or less
                // near the area gives state 4 for side 1; its window around the area is wider than
                // the top one.
                int newState;
                if (this.ball.side == 0) {
                    MatchManager.activeSide = 1;
                    newState = 3;
                } else {
                    MatchManager.activeSide = 0;
                    newState = 2;
                }
                if (this.ball.posX > Config.areaLeft - 1000 && this.ball.posX + this.ball.width < Config.areaRight + 400 && this.ball.isAltitudeAtMost(130)) {
                    MatchManager.activeSide = 1;
                    newState = 4;
                }

                if (newState >= 0) {
                    Settings.setState(newState);
                }

                this.teams[0].resetKeeper();
                this.teams[1].resetKeeper();

                if (this.teams[0].receiver != -1) {
                    this.teams[0].players[this.teams[0].receiver].clearMotion();
                }
                if (this.teams[1].receiver != -1) {
                    this.teams[1].players[this.teams[1].receiver].clearMotion();
                }

            } else if ((this.ball.velY > 0 && this.ball.posY + this.ball.height >= Config.bottomLimit) || (this.ball.velY < 0 && this.ball.posY <= Config.topLimit)) {
                // Still inside but moving outward across a line, the ball bounces if halted.
                this.bounceBall();
            }
            // Any stoppage saves the ball position, updates and resets both teams, clears the
            // human selection and zeroes the kick delay of the restarting team.
            if (Settings.getState() != 0) {
                this.ball.savedX = this.ball.posX;
                this.ball.savedY = this.ball.posY;
                this.teams[0].update();
                this.teams[1].update();
                this.teams[0].reset();
                this.teams[1].reset();
                if (MatchManager.activeTeam != -1) {
                    this.teams[MatchManager.activeTeam].selectUnit(-1);
                }
                if (MatchManager.activeSide != -1) {
                    this.teams[this.teamIndexOf(MatchManager.activeSide)].kickDelay = 0;
                }
                // A goal goes to the team whose side is not activeSide: with activeSide 1, the
                // team on side 0 scores.
                if (Settings.getState() == 4 || (MatchManager.period == 4 && Settings.getState() == 21)) {
                    this.bounceBall();
                    if (this.teams[0].side != MatchManager.activeSide) {
                        this.teams[0].goals++;
                    } else {
                        this.teams[1].goals++;
                    }
                }
                // Called on every stoppage, but it acts only in period 4.
                this.updateTurn();
            }
        }
    }

    private void updateTurn() {
        // subTurn flips each kick and turnCount rises after each second kick, so one round is two
        // kicks.
        if (MatchManager.period == 4 && Settings.getState() != 17) {
            if (MatchManager.subTurn == 0) {
                MatchManager.subTurn = 1;
            } else {
                MatchManager.subTurn = 0;
                ++MatchManager.turnCount;
            }

            // The shoot-out ends only after a full round once maxTurns rounds are done and goals
            // differ: 3-2 after round 5 ends it, 4-4 goes on round by round.
            if (MatchManager.turnCount >= MatchManager.maxTurns && this.teams[0].goals != this.teams[1].goals && MatchManager.subTurn == 0) {
                Settings.setState(15);
                MatchManager.confirmed = true;
                System.out.println("Set F_States.STATE_ENDOFTIME");
                return;
            }
            Settings.setState(9);
            this.setupPenalty();
        }
    }

    private void bounceBall() {
        if (!this.ball.halted) {
            return;
        }

        // A halted ball moving outward past areaLeft or areaRight, or past a line by more than
        // bounceMargin, turns back with 8% of its speed: velX 50 becomes -4.
        if ((this.ball.velX < 0 && this.ball.posX < Config.areaLeft) || (this.ball.velX > 0 && this.ball.posX + this.ball.width > Config.areaRight)) {
            this.ball.velX = -(this.ball.velX * 8) / 100;
        }

        if ((this.ball.velY < 0 && this.ball.posY < Config.topLimit - pitch.bounceMargin) || (this.ball.velY > 0 && this.ball.posY + this.ball.height > Config.bottomLimit + pitch.bounceMargin)) {
            this.ball.velY = -(this.ball.velY * 8) / 100;
        }

        return;
    }

    /**
     * Returns 1 for any side other than teams[0].side, -1 included.
     */
    public final int teamIndexOf(int side) {
        if (this.teams[0].side == side) {
            return 0;
        }
        return 1;
    }

    static {
        for (int i = 0; i < MatchManager.flags.length; ++i) {
            MatchManager.flags[i] = 0;
        }
        direction = -1;
        activeTeam = 0;
        opponentTeam = 1;
        activeSide = -1;
        confirmed = false;
        matchEnded = false;
        restoreState = -1;
        random = new Random();
    }

    public MatchManager() {
        // The latest instance becomes MatchManager.instance, which Ball reads in checkBounds.
        MatchManager.instance = this;
    }
}
