/*
 * Decides, tick by tick, what each player of one side does in open play and during restarts. The
 * update methods switch on a player's animState. A restart taker walks to the ball, startDribble
 * attaches the ball and makes that player the receiver, then a kickDelay countdown or the human's
 * meters run, and finally passTo, kickAway or serve releases the ball and sets the Settings state
 * and MatchManager.activeSide. Players not taking the restart move by kind: kind 0 keeps to lines
 * taken from screen.lineY, kinds 1 and 2 shadow the ball's y inside clamped bands, and kind 3 is
 * run by updateKeeper. These methods share receiver, holderIndex, ballDest, restartTaker and
 * kickDelay, and the screen object supplies the other side's players, selection and wall counters.
 */
import java.util.Random;

public class TeamAi {

    public int formation[][];
    public int playerOrder[];
    /**
     * rowEnds[0] and rowEnds[1] split players into index bands: slots up to rowEnds[0], slots
     * rowEnds[0]+1..rowEnds[1], and slots after rowEnds[1]. queueByLine, queueByFacing and
     * findClosestPlayerTo take their scan ranges from these two values, so both must lie inside
     * the array.
     */
    public int rowEnds[];
    /**
     * Indexed by player id. Slots may be null and every scan skips them, but methods that take a
     * pid index the slot directly. Slot 0 is sent to updateKeeper in several paths, and the
     * distance search skips it outside state 7.
     */
    public Walker players[];
    public Config field;
    // BattleScreen's name for screen: the same object
    public BattleScreen match;
    public Ball ball;
    /**
     * Either 0 or 1. Side 0's keeper stands at Config.top and side 0 serves toward Config.bottom;
     * side 1 is the mirror, so most y tests and clamps flip on this value.
     */
    public int side;
    public int tempo = 3;
    public int groupIndex = 0;
    /**
     * Player under human control, or -1. It changes only through selectPlayer, which clears the
     * old holder's queue and builds a facing queue when the new holder is also the receiver.
     */
    public int holderIndex = -1;
    /**
     * Player the ball is attached to, set by startDribble, or -1 after clearSelection. passTo,
     * kickAway and the state 6 pass in updateRunState index players[receiver], so they need it
     * set.
     */
    public int receiver = -1;
    /**
     * Horizontal offset from the receiver's left edge where placeBallAtFeet puts the ball for top
     * and bottom poses; dribbleOffset is the vertical offset used for side poses 2 and 6.
     */
    public int kickOffset;
    public int dribbleOffset;
    public BattleScreen screen;
    /**
     * Tolerances that checkBallCollision hands to isNear. They are static, so one pair serves both
     * sides.
     */
    public static int footMarginX;
    public static int footMarginY;
    public Random random;
    /**
     * Player expected to reach the ball next, or -1. passTo sets it to the target's unitIndex,
     * kickAway to this side's player nearest the landing spot, and moveToBall and followSelected
     * to the mover. startDribble drops it, and so does clearSelection when there is a carrier.
     */
    public int ballDest = -1;
    public int lineY;
    /**
     * Player running the current restart, or -1. Each restart routine lets preferredPlayer claim
     * it only while it is -1, so no second player starts the same restart. Finishing the restart
     * or calling resetAllPlayers puts it back to -1.
     */
    public int restartTaker = -1;
    /**
     * Player that claims restarts, and that resolveKick selects for a human when nobody carries
     * the ball in state 0.
     */
    public int preferredPlayer;
    /**
     * Countdown in ticks, spent through tryConsumeDelay. Each routine sets its own wait (5, 6, 10,
     * 20, 25 or 50) before entering the state that spends it.
     */
    public int kickDelay = 0;
    public int movingCount = 0;
    /**
     * A line forms only while wallSent is below this; -1 disables it.
     */
    public int wallSize = -1;
    /**
     * wallSent counts the kind 1 players already sent to a wall spot and scales each newcomer's
     * offset; wallReady counts those that have arrived. The attacking routine reads both through
     * screen and zeroes them once the wall is complete.
     */
    public int wallSent = 0;
    public int wallReady = 0;
    /**
     * Picks how wall spots step away from the anchor wallX, wallY; see the switch in
     * updateDefender.
     */
    public int wallMode;
    public int wallY;
    public int wallX;
    public int stepCount;
    /**
     * Set by passTo. While it is true, chooseMove sends only the pass target to the ball and
     * resolveKick does not select preferredPlayer.
     */
    public boolean passInFlight = false;
    public int guardIndex = -1;
    public int guardTarget = -1;
    public int rowSpacing;
    /**
     * When true, restart routines select the taker and start aimMeter or powerMeter instead of
     * counting kickDelay down, and they leave the kick to the human.
     */
    public boolean humanControlled = false;
    /**
     * aimMeter's scale becomes the x offset of a human serve; powerMeter's scale, when the meter
     * is enabled, sets how far kickAway sends the ball.
     */
    public EaseAnimator aimMeter;
    public EaseAnimator powerMeter;
    /**
     * Raised by moveBall while the ball is pushed along, and dropped by clearSelection.
     */
    public boolean isBusy = false;
    /**
     * Speed factor in 128ths applied to the carrier; 104 gives about 81 percent of the chosen
     * speed.
     */
    public int receiverSpeed = 104;
    public int reachMargin = 0;
    /**
     * Spent one at a time by resetPlayerState.
     */
    public int kicksLeft = 10;
    /**
     * Chance cut-offs are compared with random.nextInt() % 50, which ranges -49..49; a lower value
     * is rarer.
     */
    public int shootChance = 0;
    /**
     * At its initial -140 the keeper roll in state 0 cannot pass, because the remainder is never
     * below -49. catchChance -35 passes on -49..-36 (14 of 99 values) and headerChance -15 on
     * -49..-16 (34 values).
     */
    public int saveChance = -140;
    public int catchChance = -35;
    public int headerChance = -15;
    public int tackleChance = 100;
    public int foulChance = 100;
    public int lastTouch = -1;
    public int playerCount = 10;
    /**
     * Takes playerCount's value when the object is built, so it starts at 10.
     */
    public int unplacedCount = playerCount;
    /**
     * Depth of the band in front of this side's own line. updateKeeper and guardGoal change
     * behaviour while the ball is inside it, and trackBall and trackBallSide pass it as their y
     * offset.
     */
    public int kickHeightYOffset = 0;
    /** Goals scored by this team in the match, penalties included. */
    public int goals = 0;

    /** Passes the given size on to every allocated player. */
    public final void setBaseSizes(int size) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].setBaseSpeed(size);
            }
        }
    }

    /** Switch player between running speed and walking/basic speed. */
    public final void setPlayerSpeed(int pid, boolean running) {
        players[pid].speed = running ? players[pid].runSpeed : players[pid].baseSpeed;
        if (pid == receiver) {
            // The receiver runs at receiverSpeed/128 of the chosen speed: 16 * 104 >> 7 gives 13.
            players[pid].speed = (players[pid].speed * receiverSpeed) >> 7;
        }
    }

    /** Clears the current selection and advances the player's kick state. */
    public final void resetPlayerState(int pid) {
        if (receiver != -1) {
            clearSelection();
        }
        // clearSelection leaves holderIndex in place, so the human selection is dropped
        // separately; selectPlayer(-1) also stops aimMeter.
        if (holderIndex != -1) {
            selectPlayer(-1);
        }
        // A player in state 2 moves to 6 and uses up one of kicksLeft, but only when not walking.
        // A player in any other state restarts at 2.
        switch (players[pid].animState) {
            case 2:
                if (!players[pid].walking) {
                    kicksLeft--;
                    players[pid].animState = 6;
                }
                break;
            default:
                players[pid].animState = 2;
                break;
        }
    }

    /**
     * Commits the pass a human has lined up and, when nobody carries the ball, hands the selection
     * to preferredPlayer.
     */
    public final void resolveKick() {
        // Nothing is committed while no player is selected or while Settings state is 9, the state
        // kickOff sets.
        if (holderIndex != -1 && Settings.getState() != 9) {
            // The pass goes only when the selected player also carries the ball and has a
            // non-empty queue; the target is the queue entry at currentQueueIndex().
            if (holderIndex == receiver) {
                if (!players[holderIndex].isQueueEmpty()) {
                    passTo(players[holderIndex].queue[players[holderIndex].currentQueueIndex()]);
                    // In state 1 the passer keeps its animState; in every other state it returns
                    // to 0.
                    if (Settings.getState() != 1) {
                        players[holderIndex].animState = 0;
                    }
                    selectPlayer(-1);
                    aimMeter.stop();
                    powerMeter.stop();

                    // The restart moves on: state 2 becomes 5, state 7 becomes 8, and any other
                    // state returns to open play at 0.
                    switch (Settings.getState()) {
                        case 2: {
                            Settings.setState(5);
                            break;
                        }
                        case 7: {
                            Settings.setState(8);
                            break;
                        }
                        default: {
                            Settings.setState(0);
                            break;
                        }
                    }
                }
            }
        }
        // With no carrier in open play, preferredPlayer is selected (when set) if no pass is
        // flying; if a pass is flying toward a known player, MatchManager.direction is reset to -1
        // instead.
        if (receiver == -1) {
            if (Settings.getState() == 0) {
                if (!passInFlight) {
                    if (preferredPlayer != -1) {
                        selectPlayer(preferredPlayer);
                    }
                } else if (ballDest != -1) {
                    MatchManager.direction = -1;
                }
            }
        }
    }

    /**
     * Queues the teammates of the player's line that stand beyond the given y.
     */
    public final void queueByLine(int pid, int limitY) {
        // Slots are searched by kind. Kind 2 uses rowEnds[0]+1..rowEnds[1]; kind 1 uses all slots
        // after rowEnds[0], scanned from the end; kind 0 uses all slots after rowEnds[1]; other
        // kinds use rowEnds[0]..rowEnds[1]. A player exactly on limitY is never queued.
        players[pid].clearQueue();
        if (players[pid].kind == 2) {
            for (int i = rowEnds[0] + 1; i <= rowEnds[1]; i++) {
                if (players[i] == null) {
                    continue;
                }
                if (i == pid) {
                    continue;
                }
                // Side 0 keeps teammates whose y is larger than limitY, side 1 those whose y is
                // smaller.
                if (side == 0 && players[i].posY > limitY || side == 1 && players[i].posY < limitY) {
                    players[pid].enqueueSorted(players[i]);
                }
            }
        } else if (players[pid].kind == 1) {
            // This band is scanned from the last slot down to rowEnds[0]+1, the only reversed scan
            // in this method.
            for (int i = players.length - 1; i > rowEnds[0]; i--) {
                if (players[i] == null) {
                    continue;
                }
                if (i == pid) {
                    continue;
                }
                if (side == 0 && players[i].posY > limitY || side == 1 && players[i].posY < limitY) {
                    players[pid].enqueueSorted(players[i]);
                }
            }
        } else if (players[pid].kind == 0) {
            for (int i = rowEnds[1] + 1; i <= players.length - 1; i++) {
                if (players[i] == null) {
                    continue;
                }
                if (i == pid) {
                    continue;
                }
                if (side == 0 && players[i].posY > limitY || side == 1 && players[i].posY < limitY) {
                    players[pid].enqueueSorted(players[i]);
                }
            }
        } else {
            for (int i = rowEnds[0]; i <= rowEnds[1]; i++) {
                if (players[i] == null) {
                    continue;
                }
                if (i == pid) {
                    continue;
                }
                if (side == 0 && players[i].posY > limitY || side == 1 && players[i].posY < limitY) {
                    players[pid].enqueueSorted(players[i]);
                }
            }
        }
    }

    /**
     * Builds the pass queue of the given player.
     */
    public final void buildPassQueue(int pid) {
        // Kinds 0 and 3 use the line queue and every other kind uses the facing queue. The limit
        // passed is this side's own end line, so the y test keeps any teammate past that line and
        // the kind's slot band does the real filtering.
        if (players[pid].kind != 0 && players[pid].kind != 3) {
            queueByFacing(pid);
            return;
        }
        if (side == 0) {
            queueByLine(pid, Config.top);
        } else {
            queueByLine(pid, Config.bottom);
        }
    }

    /**
     * Queues the teammates lying in the player's facing direction.
     */
    public final void queueByFacing(int pid) {
        players[pid].clearQueue();
        int start = 0;
        int end = players.length - 1;
        // A player that is not the selected one, in state 0, scans a narrower band by kind: kind 0
        // the slots after rowEnds[1], kind 1 the slots after rowEnds[0], kind 2 slots
        // 1..rowEnds[1]. Kind 3, the selected player and any other state scan every slot from 0.
        if (pid != holderIndex) {
            if (Settings.getState() == 0) {
                switch (players[pid].kind) {
                    case 0: {
                        start = rowEnds[1] + 1;
                        break;
                    }
                    case 1: {
                        start = rowEnds[0] + 1;
                        break;
                    }
                    case 2: {
                        start = 1;
                        end = rowEnds[1];
                        break;
                    }
                }
            }
        }
        for (int i = start; i <= end; i++) {
            // Directions 0 to 7 are eight sectors with inclusive edges. 0 keeps teammates whose y
            // is not greater, 2 those whose x is not less, 4 those whose y is not less, 6 those
            // whose x is not greater, and each odd value needs both neighbouring tests; 3, for
            // example, needs x and y both not less. A direction outside 0..7, such as a keeper's
            // poses 10..17, matches no case and leaves the queue empty.
            switch (players[pid].direction) {
                case 0:
                    if (players[i] != null && i != pid && players[pid].posY >= players[i].posY) {
                        // The selected player's queue keeps scan order through enqueue; every
                        // other player's queue goes through enqueueSorted.
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 1:
                    if (players[i] != null && i != pid && players[i].posX >= players[pid].posX && players[i].posY <= players[pid].posY) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 2:
                    if (players[i] != null && i != pid && players[i].posX >= players[pid].posX) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 3:
                    if (players[i] != null && i != pid && players[i].posX >= players[pid].posX && players[i].posY >= players[pid].posY) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 4:
                    if (players[i] != null && i != pid && players[i].posY >= players[pid].posY) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 5:
                    if (players[i] != null && i != pid && players[i].posX <= players[pid].posX && players[i].posY >= players[pid].posY) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 6:
                    if (players[i] != null && i != pid && players[pid].posX >= players[i].posX) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
                case 7:
                    if (players[i] != null && i != pid && players[i].posX <= players[pid].posX && players[i].posY <= players[pid].posY) {
                        if (pid == holderIndex) {
                            players[pid].enqueue(players[i]);
                        } else {
                            players[pid].enqueueSorted(players[i]);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the slot of this side's player nearest the sprite, or -1. The limit is the end line
     * opposite the keeper's, and it is applied only in state 7.
     */
    public final int findTargetIndex(MovingSprite target) {
        int index;
        if (side == 0) {
            index = findClosestTo(target, Config.bottom);
        } else {
            index = findClosestTo(target, Config.top);
        }
        return index;
    }


    /**
     * The keeper (pid 0) positions itself first; any touch that checkBallCollision accepts returns
     * play to state 0.
     */
    public final void handleSetPiece(int pid) {
        if (pid == 0) {
            updateKeeper(pid);
        }
        if (checkBallCollision(pid)) {
            Settings.setState(0);
        }
    }

    public final void processPlayerTurn(int pid) {
        // While the other side is active, every player only falls back through trackOpponent.
        if (MatchManager.activeSide != side) {
            trackOpponent(pid);
            return;
        }
        switch (players[pid].animState) {
            case 2: {
                startShot(pid);
                return;
            }
            case 3: {
                this.placeBallAtFeet();
                this.kickBall(pid);
                return;
            }
            default: {
                // Outfield players hold their band. A kind 3 player instead fixes the ball's saved
                // spot at its own x, ballMargin in from this side's own end line, walks there and
                // enters state 2.
                if (players[pid].kind != 3) {
                    holdPosition(pid);
                    return;
                }
                ball.savedX = players[pid].posX;
                if (side == 0) {
                    ball.savedY = Config.top
                            + field.ballMargin - ball.offsetY;
                } else {
                    ball.savedY = Config.bottom
                            - field.ballMargin - ball.offsetY;
                }
                players[pid].aimAt(ball.savedX, ball.savedY);
                players[pid].animState = 2;
                return;
            }
        }
    }

    /**
     * State 3 step for processPlayerTurn and updateSwing. It acts only for this side's AI carrier,
     * and each call before kickDelay runs out just spends a tick.
     */
    private void kickBall(int pid) {
        if (receiver != pid || humanControlled) {
            return;
        }
        if (!tryConsumeDelay()) {
            return;
        }
        buildPassQueue(pid);
        // The pass goes to a random queue entry (a non-negative remainder in 0..queueSize-1); with
        // nobody queued the ball is cleared instead, as in updateRunState.
        if (!players[pid].isQueueEmpty()) {
            passTo(players[pid].queue[Math.abs(random.nextInt() % players[pid].queueSize)]);
        } else {
            kickAway();
        }
        // The restart then ends: the taker is released, Settings returns to 0 and the kicker
        // returns to animState 0.
        this.restartTaker = -1;
        Settings.setState(0);
        players[pid].animState = 0;
    }

    /**
     * When the guard player stops while its side is active, it passes to guardTarget and play
     * restarts in state 0 with activeSide cleared to -1. guardIndex starts at -1, so no player
     * matches until it is set, and because passTo indexes players[receiver] this path needs a
     * carrier.
     */
    public final void handleStopped(int pid) {
        if (pid == this.guardIndex && MatchManager.activeSide == side) {
            passTo(players[guardTarget]);
            players[pid].animState = 0;
            MatchManager.activeSide = -1;
            Settings.setState(0);
            MatchManager.confirmed = false;
            this.restartTaker = -1;
            return;
        }
        players[pid].animState = 0;
    }

    /**
     * Every present player except one in animState 8 goes back to 0. Clearing wallSent makes the
     * next wall start again at its anchor, since each spot is offset by wallSent.
     */
    public final void resetAllPlayers() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                continue;
            }
            if (players[i].animState == 8) {
                continue;
            }
            players[i].animState = 0;
        }
        this.restartTaker = -1;
        this.wallSent = 0;
    }

    public final void updatePlayerState(int pid) {
        if (MatchManager.activeSide == side) {
            switch (players[pid].animState) {
                case 0: {
                    // restartTaker records the one player that has started the restart routine. While
                    // it is -1, the player in preferredPlayer may take it.
                    if (pid == this.preferredPlayer && this.restartTaker == -1) {
                        // The taker first jumps three quarters of the way to the ball: ball x 200
                        // and player x 120 give (600 + 120) >> 2 = 180, and y is computed the same
                        // way.
                        players[pid].setPosition((3 * ball.posX + players[pid].posX) >> 2, ((3 * ball.posY + players[pid].posY) >> 2));
                        this.restartTaker = pid;
                        moveToBall(pid);
                        players[pid].animState = 1;
                        break;
                    }
                    // Every other player drifts to an idle spot while the restart runs.
                    driftIdle(pid);
                    return;
                }
                case 1: {
                    // When the walk ends, the ball is attached and its saved spot is set two ball
                    // x-offsets left of centerX, ballMargin in from the opponents' end line
                    // (Config.top for side 1, Config.bottom for side 0). The taker then walks to
                    // that spot in state 2.
                    if (!players[pid].walking) {
                        startDribble(pid);
                        ball.savedX = Config.centerX - (ball.offsetX << 1);
                        if (side == 1) {
                            ball.savedY = Config.top + field.ballMargin - ball.offsetY;
                        } else {
                            ball.savedY = Config.bottom - field.ballMargin - ball.offsetY;
                        }
                        players[pid].aimAt(ball.savedX, ball.savedY);
                        players[pid].animState = 2;
                    }
                    return;
                }
                case 2: {
                    startShot(pid);
                    return;
                }
                case 3: {
                    // State 3 waits while the bounds of screen.players[0] hold more than one
                    // entry.
                    if (screen.players[0].bounds.count > 1) {
                        return;
                    }
                    players[pid].animState = 6;
                    // An AI taker then waits 50 ticks in state 6. A human taker is selected with
                    // aimMeter running, unless screen.players[0] is active, in which case the
                    // state goes back to 3 and the test repeats next tick.
                    if (!humanControlled) {
                        kickDelay = 50;
                        break;
                    }
                    if (!screen.players[0].active) {
                        selectPlayer(pid);
                        aimMeter.start();
                        break;
                    }
                    players[pid].animState = 3;
                    break;
                }
                case 6: {
                    // A human taker does nothing here. An AI taker serves once the delay is spent,
                    // and Settings state 17 then makes checkBallCollision test the keeper against
                    // catchChance.
                    if (humanControlled) {
                        return;
                    }
                    if (!tryConsumeDelay()) {
                        return;
                    }
                    this.restartTaker = -1;
                    serve();
                    aimMeter.stop();
                    Settings.setState(17);
                    players[pid].animState = 0;
                    break;
                }
            }
        } else {
            driftIdleOther(pid);
        }
    }

    public final void updateRunState(int pid) {
        if (MatchManager.activeSide == side) {
            switch (players[pid].animState) {
                // While still walking, the taker keeps re-aiming at the ball whenever the ball is
                // active; once it stops, it takes the ball and walks to the saved spot.
                case 1: {
                    if (!players[pid].walking) {
                        startDribble(pid);
                        players[pid].aimAt(ball.savedX, ball.savedY);
                        players[pid].animState = 2;
                    } else if (ball.active) {
                        moveToBall(pid);
                    }
                    return;
                }
                case 2: {
                    startShot(pid);
                    Engine.setHintVisible(false);
                    return;
                }
                case 3: {
                    if (humanControlled) {
                        powerMeter.start();
                    } else {
                        // A timer of 0 or more gives a 5 tick wait, and a negative timer gives 25
                        // ticks.
                        kickDelay = Settings.timer >= 0 ? 5 : 25;
                    }
                    players[pid].animState = 6;
                    break;
                }
                case 6: {
                    // A human carrier is reselected every tick and nothing else happens here.
                    if (humanControlled) {
                        selectPlayer(pid);
                        return;
                    }
                    if (!tryConsumeDelay()) {
                        return;
                    }
                    buildPassQueue(pid);
                    // buildPassQueue filled pid's queue, while the test reads players[receiver],
                    // which startDribble in state 1 set to this same pid. The head of the queue
                    // gets the pass, or kickAway clears the ball when nobody is queued.
                    if (!players[receiver].isQueueEmpty()) {
                        passTo(players[receiver].queue[0]);
                    } else {
                        kickAway();
                    }
                    aimMeter.stop();
                    powerMeter.stop();
                    Settings.setState(0);
                    players[pid].animState = 0;
                    this.restartTaker = -1;
                    break;
                }
                default: {
                    // The preferred player claims the restart, aiming at the ball's target while
                    // the ball is active and otherwise going to the ball.
                    if (pid == this.preferredPlayer && this.restartTaker == -1) {
                        this.restartTaker = pid;
                        if (ball.active) {
                            players[pid].aimAt(ball.targetX, ball.targetY);
                        } else {
                            moveToBall(pid);
                        }
                        players[pid].animState = 1;
                        return;
                    }
                    // Every other player moves only once some player is due the ball or carrying
                    // it.
                    if (ballDest == -1 && receiver == -1) {
                        return;
                    }
                    chooseMove(pid);
                    return;
                }
            }
        } else {
            // On the defending side each player gets one updateOwner move and is parked in state
            // 2, so the move is not repeated while the player stays there.
            if (players[pid].animState == 2) {
                return;
            }
            updateOwner(pid);
            players[pid].animState = 2;
        }
    }

    /**
     * Gives play to screen.side in state 6: both selections are dropped, both teams' animStates
     * are reset and both meters are stopped. kickOff does the same with state 9 and also saves the
     * ball's spot.
     */
    public final void sendToCenter() {
        Settings.setState(6);
        MatchManager.activeSide = screen.side;
        if (humanControlled) {
            selectPlayer(-1);
        }
        if (screen.humanControlled) {
            screen.selectUnit(-1);
        }
        screen.resetSelection();
        resetAllPlayers();
        screen.refresh();
        aimMeter.stop();
        powerMeter.stop();
    }

    /**
     * Hands play to the other side and resets both teams.
     */
    public final void kickOff() {
        Settings.setState(9);
        MatchManager.activeSide = screen.side;
        // The ball's current position is copied into savedX and savedY, which the restart routines
        // aim their takers at.
        ball.savedX = ball.posX;
        ball.savedY = ball.posY;
        if (humanControlled) {
            selectPlayer(-1);
        }
        if (screen.humanControlled) {
            screen.selectUnit(-1);
        }
        screen.resetSelection();
        resetAllPlayers();
        screen.refresh();
        aimMeter.stop();
        powerMeter.stop();
    }

    /**
     * Clears the ball in the direction the carrier faces, so receiver must be set. Speed is half
     * of maxSpinRate, raised by a fifth for the keeper: maxSpinRate 40 gives 20, or 24 when
     * receiver is 0.
     */
    public final void kickAway() {
        int speed;
        if (receiver == 0) {
            speed = (ball.maxSpinRate / 2) * 120 / 100;
        } else {
            speed = ball.maxSpinRate / 2;
        }
        int scale;
        // With the power meter on, the distance is 1.5 times kickRange times scale/128, so
        // kickRange 64 and scale 128 give 96. Without the meter it is kickRange less a seventh, so
        // 70 gives 60.
        if (powerMeter.enabled) {
            scale = (ball.kickRange + ball.kickRange / 2) * powerMeter.getScale() >> 7;
        } else {
            scale = ball.kickRange - ball.kickRange / 7;
        }
        ball.launchToward(players[receiver].direction, scale, speed);
        clearSelection();
        // findClosestPlayer runs after the launch, and after clearSelection has dropped ballDest,
        // so it reads the ball's new target.
        ballDest = findClosestPlayer(ball.targetX, ball.targetY);
    }

    /**
     * Needs receiver set. The carrier stops, turns toward the target and launches the ball at the
     * target's centre with kickRange, then loses the ball through clearSelection. The target
     * becomes ballDest, and the method always returns true.
     */
    public final boolean passTo(Walker target) {
        players[receiver].clearMotion();
        players[receiver].normalizeDirection(Direction.between(target, players[receiver]));
        ball.launch(target.posX + target.offsetX, target.posY + target.offsetY, ball.kickRange);
        clearSelection();
        this.passInFlight = true;
        ballDest = target.unitIndex;
        return true;
    }

    /**
     * With a carrier, this empties its queue, stops it, restores baseSpeed in place of the
     * receiverSpeed-scaled value and drops ballDest. With no carrier only receiver and isBusy are
     * reset, so ballDest survives.
     */
    public final void clearSelection() {
        if (receiver != -1) {
            players[receiver].clearQueue();
            players[receiver].queueIndex = 0;
            players[receiver].clearMotion();
            players[receiver].speed = players[receiver].baseSpeed;
            ballDest = -1;
        }
        receiver = -1;
        this.isBusy = false;
    }

    /**
     * Places the ball against the carrier by pose: pose 0 at its top edge, 2 on its right side at
     * dribbleOffset, 4 at its bottom edge, 6 on its left side, and the odd poses at the matching
     * corners. Poses 8 to 17 reuse the top or bottom placement, and nothing happens without a
     * carrier.
     */
    public final void placeBallAtFeet() {
        if (receiver == -1) {
            return;
        }
        int dir = -1;
        int shift = 0;
        switch (players[receiver].direction) {
            case 10:
            case 12:
            case 15:
            case 16:
                // Poses 10, 12, 15 and 16 put the ball flush with the receiver's right edge (posX
                // + width - ball.width). Poses 11, 13, 14 and 17 put it at posX. For these poses
                // the shift cancels kickOffset.
                shift = -this.kickOffset + players[receiver].width - ball.width;
                break;
            case 11:
            case 13:
            case 14:
            case 17:
                shift = -this.kickOffset;
                break;
            default:
                break;
        }
        // Example for pose 10 with kickOffset 6, width 24 and ball width 8: x is posX + 6 + (-6 +
        // 24 - 8) = posX + 16.
        switch (players[receiver].direction) {
            case 0:
            case 8:
            case 10:
            case 11:
            case 16:
            case 17:
                ball.setPosition(players[receiver].posX + this.kickOffset + shift, players[receiver].posY + ball.offsetY);
                dir = 0;
                break;
            case 1:
                ball.setPosition(players[receiver].posX + players[receiver].width - ball.offsetX, players[receiver].posY + ball.offsetY);
                break;
            case 2:
                ball.setPosition(players[receiver].posX + players[receiver].width - ball.offsetX, players[receiver].posY + this.dribbleOffset);
                break;
            case 3:
                ball.setPosition(players[receiver].posX + players[receiver].width - ball.offsetX, players[receiver].posY + players[receiver].height - ball.offsetY);
                break;
            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                ball.setPosition(players[receiver].posX + this.kickOffset + shift, players[receiver].posY + players[receiver].height - ball.offsetY);
                dir = 4;
                break;
            case 5:
                ball.setPosition(players[receiver].posX - ball.offsetX, players[receiver].posY + players[receiver].height - ball.offsetY);
                break;
            case 6:
                ball.setPosition(players[receiver].posX - ball.offsetX, players[receiver].posY + this.dribbleOffset);
                break;
            case 7:
                ball.setPosition(players[receiver].posX - ball.offsetX, players[receiver].posY + ball.offsetY);
                break;
        }
        // Top and bottom placements give the ball direction 0 or 4; every other pose takes the
        // player's getDirection().
        if (dir == -1) {
            dir = players[receiver].getDirection();
        }
        ball.normalizeDirection(dir);
    }

    /**
     * Starts the kick countdown for a shooter that has arrived. While the shooter is active it
     * only brings the ball to its feet and returns, which leaves the routine in state 2 to try
     * again next tick. Otherwise the ball is stopped at its saved spot.
     */
    public final void startShot(int shooter) {
        placeBallAtFeet();
        if (players[shooter].active) {
            return;
        }
        ball.clearMotion();
        ball.setPosition(ball.savedX, ball.savedY);

        // Outside open play the shooter's facing depends on where it stands against the box: side
        // 0 uses 3 left of the box, 5 right of it and 4 inside it, and side 1 uses 1, 7 and 0.
        if (Settings.getState() != 0) {
            if (side == 0) {
                if (players[shooter].posX < field.boxLeft) {
                    players[shooter].normalizeDirection(3);
                } else if (players[shooter].posX > field.boxLeft + field.boxWidth) {
                    players[shooter].normalizeDirection(5);
                } else {
                    players[shooter].normalizeDirection(4);
                }
            } else if (players[shooter].posX < field.boxLeft) {
                players[shooter].normalizeDirection(1);
            } else if (players[shooter].posX > field.boxLeft + field.boxWidth) {
                players[shooter].normalizeDirection(7);
            } else {
                players[shooter].normalizeDirection(0);
            }
        }
        players[shooter].clearMotion();
        kickDelay = 6;
        players[shooter].animState = 3;
        // A human side outside states 11, 7 and 9 gets the shooter selected with a queue, and the
        // cursor starts on the last entry; an empty queue leaves the cursor at -1.
        if (humanControlled && Settings.getState() != 11
                && Settings.getState() != 7 && Settings.getState() != 9) {
            selectPlayer(shooter);
            buildPassQueue(shooter);
            players[shooter].queueIndex = players[shooter].queueSize - 1;
        }
    }

    /**
     * The ball copies the player's velocity, then the screen refreshes.
     */
    public final void moveBallWithPlayer(int pid) {
        ball.setVelocity(players[pid].velX, players[pid].velY);
        screen.refresh();
    }

    /**
     * factor scales the player's velocity onto the ball, and moveBallNormal passes 1. The call
     * also marks this side busy.
     */
    private void moveBall(int pid, int factor) {
        ball.setVelocity(players[pid].velX * factor, players[pid].velY * factor);
        this.isBusy = true;
    }

    public final void moveBallNormal(int pid) {
        moveBall(pid, 1);
    }

    /**
     * Sends a player to its spot before a restart kick. The keeper slot only positions itself.
     */
    private void placeForPlay(int player) {
        if (player == 0) {
            updateKeeper(player);
            return;
        }
        int x = 0, y = 0;
        // Kind 2 players go to their viewport's far x edge, either on the middle line or middleGap
        // beyond it, depending on side and wing.
        if (players[player].kind == 2) {
            x = players[player].viewport.baseX + players[player].viewport.offsetX;
            if (side == 1) {
                if (players[player].wing != 1) {
                    y = field.middleLineY;
                    players[player].aimAt(x, y);
                    return;
                }
            } else if (players[player].wing == 1) {
                y = field.middleLineY;
                players[player].aimAt(x, y);
                return;
            }
            y = field.middleLineY + field.middleGap;
            players[player].aimAt(x, y);
            return;
        }
        // movingCount counts players still walking to a set-piece spot. Kind 1 players with wing
        // other than 1 are taken back out of the count. updatePassing lowers the count when a
        // counted player arrives, and passes only once it reaches zero.
        this.movingCount += 1;
        if (side == 1) {
            if (players[player].kind == 1 && players[player].wing != 1) {
                this.movingCount -= 1;
                if (players[player].wing == 0) {
                    x = field.boxLeft;
                } else {
                    x = field.boxLeft + field.boxWidth;
                }
                y = Config.top + field.boxDepth;
                players[player].aimAt(x, y);
                return;
            }
            // The remainder keeps nextInt's sign, so x falls within centerX plus or minus (centerX
            // - boxLeft - 1), across the box. y runs from boxDepth in from Config.top down to just
            // short of keeperY: boxDepth 100 and keeperY 30 give top + 31 to top + 100. Both
            // divisors must be non-zero, or % throws ArithmeticException.
            x = Config.centerX + random.nextInt() % (Config.centerX - field.boxLeft);
            y = Config.top + field.boxDepth - Math.abs(random.nextInt() % (field.boxDepth - field.keeperY));
            players[player].aimAt(x, y);
            return;
        }
        if (players[player].kind == 1 && players[player].wing != 1) {
            this.movingCount -= 1;
            if (players[player].wing == 0) {
                x = field.boxLeft;
            } else {
                x = field.boxLeft + field.boxWidth;
            }
            y = Config.bottom - field.boxDepth;
            players[player].aimAt(x, y);
            return;
        }
        // Side 0 mirrors this, measuring from Config.bottom.
        x = Config.centerX + random.nextInt() % (Config.centerX - field.boxLeft);
        y = Config.bottom - field.boxDepth + Math.abs(random.nextInt() % (field.boxDepth - field.keeperY));
        players[player].aimAt(x, y);
    }

    /**
     * Moves a defending player before a passing restart. Kind 3 positions as keeper, kind 0 goes
     * to its viewport's far x on the centre line, and every other kind goes to a random spot in
     * the box at this side's own end (Config.top for side 0).
     */
    private void repositionPlayer(int pid) {
        int x = 0, y = 0;
        switch (players[pid].kind) {
            case 3: {
                updateKeeper(pid);
                return;
            }
            case 0: {
                if (side == 1) {
                    x = players[pid].viewport.baseX + players[pid].viewport.offsetX;
                    y = Config.centerY;
                    players[pid].aimAt(x, y);
                    return;
                }
                x = players[pid].viewport.baseX + players[pid].viewport.offsetX;
                y = Config.centerY;
                players[pid].aimAt(x, y);
                return;
            }
            default: {
                if (side == 0) {
                    x = Config.centerX + random.nextInt() % (Config.centerX - field.boxLeft);
                    y = Config.top + field.boxDepth - Math.abs(random.nextInt() % (field.boxDepth - field.keeperY));
                    players[pid].aimAt(x, y);
                    return;
                }
                x = Config.centerX + random.nextInt() % (Config.centerX - field.boxLeft);
                y = Config.bottom - field.boxDepth + Math.abs(random.nextInt() % (field.boxDepth - field.keeperY));
                players[pid].aimAt(x, y);
            }
        }

    }

    /**
     * Gives a player its idle spot while its own side takes a restart. In period 4, outfield
     * players line up on centerY, stepped out by height times kind: kind 2 with height 20 stands
     * 40 away, above the line when side 1 is active and below it otherwise. Outside period 4 the
     * taker stays put, the keeper tracks the ball, and the rest stand boxDepth plus
     * |viewport.offsetY| out from Config.top when side 1 is active, or from Config.bottom
     * otherwise.
     */
    private void driftIdle(int pid) {
        int y;
        if (MatchManager.period == 4 && pid != 0) {
            if (MatchManager.activeSide == 1) {
                players[pid].aimAt(players[pid].viewport.baseX, Config.centerY - players[pid].height * players[pid].kind);
                return;
            }
            players[pid].aimAt(players[pid].viewport.baseX, Config.centerY + players[pid].height * players[pid].kind);
            return;
        }
        if (pid == this.restartTaker || pid == 0) {
            if (pid == 0) {
                updateKeeper(pid);
            }
            return;
        }
        if (MatchManager.activeSide == 1) {
            y = Config.top + field.boxDepth + Math.abs(players[pid].viewport.offsetY);
            players[pid].aimAt(players[pid].viewport.baseX, y);
            return;
        }
        y = Config.bottom - field.boxDepth - Math.abs(players[pid].viewport.offsetY);
        players[pid].aimAt(players[pid].viewport.baseX, y);
    }

    /**
     * Same placement as driftIdle, used while the other side is active.
     */
    private void driftIdleOther(int pid) {
        int y;
        if (MatchManager.period == 4 && pid != 0) {
            if (MatchManager.activeSide == 1) {
                players[pid].aimAt(players[pid].viewport.baseX, Config.centerY - players[pid].height * players[pid].kind);
                return;
            }
            players[pid].aimAt(players[pid].viewport.baseX, Config.centerY + players[pid].height * players[pid].kind);
            return;
        }
        if (pid == this.restartTaker || pid == 0) {
            if (pid == 0) {
                updateKeeper(pid);
            }
            return;
        }
        if (MatchManager.activeSide == 1) {
            y = Config.top + field.boxDepth + Math.abs(players[pid].viewport.offsetY);
            players[pid].aimAt(players[pid].viewport.baseX, y);
            return;
        }
        y = Config.bottom - field.boxDepth - Math.abs(players[pid].viewport.offsetY);
        players[pid].aimAt(players[pid].viewport.baseX, y);
    }

    /**
     * In state 0 a player heads for the ball's target when it is the target of a flying pass, or
     * when no pass is flying, the ball is halted and nobody carries it. Otherwise it moves by
     * kind.
     */
    public final void chooseMove(int pid) {
        if (Settings.getState() == 0) {
            if ((this.passInFlight && this.ballDest == pid) || (!this.passInFlight && ((MovingSprite) ball).halted && this.receiver == -1)) {
                players[pid].aimAt(ball.targetX, ball.targetY);
                return;
            }
        }
        if (players[pid].kind == 1) {
            trackBallSide(pid);
        } else if (players[pid].kind == 2) {
            trackBall(pid);
        } else if (players[pid].kind == 0) {
            moveAlongLine(pid);
        } else if (players[pid].kind == 3) {
            updateKeeper(pid);
        }
    }

    /**
     * Acts only when the player is not in range of absY; it then aims at its viewport's base x
     * plus x, at absY.
     */
    private void movePlayer(int pid, int x, int absY) {
        if (!players[pid].isInRange(absY)) {
            if (Settings.getState() == 0 || Settings.getState() != 0) {
                if (side == 1) {
                    players[pid].aimAt(players[pid].viewport.baseX + x, absY);
                    return;
                }
                players[pid].aimAt(players[pid].viewport.baseX + x, absY);
                return;
            }
            if (Settings.getState() == 0) {
                players[pid].moveToExit();
            }
        }
    }

    /**
     * Kind 0 players keep to screen.lineY at their viewport's base x.
     */
    private void moveAlongLine(int p) {
        movePlayer(p, 0, screen.lineY);
    }

    /**
     * Moves the player level with the ball, kept between the box and the middle line.
     */
    private void clampAndMove(int pid, int x, int baseY) {
        // Side 1 adds baseY to the ball's y, clamps it to middleLineY + middleGap .. Config.bottom
        // - boxDepth, then subtracts height unless wing is 1. Side 0 mirrors this with baseY
        // subtracted and limits Config.top + boxDepth .. middleLineY. The ball's target y is used
        // while the ball is halted, and no move is issued when y is already in range.
        int y = 0;
        int ballY = 0;
        int targetX = 0;
        if (side == 1) {
            targetX = players[pid].viewport.baseX + x;
            if (!((MovingSprite) ball).halted) {
                ballY = ball.posY;
            } else {
                ballY = ball.targetY;
            }
            // Example for side 1: ball y 300 and baseY 40 give 340. With middleLineY + middleGap
            // at 320 and Config.bottom - boxDepth at 500 it stays 340, then a wing other than 1
            // takes off a height of 24, giving 316.
            y = ballY + baseY;
            if (y > Config.bottom - field.boxDepth) {
                y = Config.bottom - field.boxDepth;
            } else if (y < field.middleLineY + field.middleGap) {
                y = field.middleLineY + field.middleGap;
            }
            if (players[pid].wing != 1) {
                y -= players[pid].height;
            }
        } else {
            targetX = players[pid].viewport.baseX + x;
            if (!((MovingSprite) ball).halted) {
                ballY = ball.posY;
            } else {
                ballY = ball.targetY;
            }
            y = ballY - baseY;
            if (y < Config.top + field.boxDepth) {
                y = Config.top + field.boxDepth;
            } else if (y > field.middleLineY) {
                y = field.middleLineY;
            }
            if (players[pid].wing != 1) {
                y += players[pid].height;
            }
        }
        if (!players[pid].isInRange(y)) {
            players[pid].aimAt(targetX, y);
        }
    }

    private void trackBall(int pid) {
        clampAndMove(pid, 0, kickHeightYOffset);
    }

    /**
     * Moves the player level with the ball, kept between the edge margin and the line.
     */
    private void clampAndMoveX(int player, int x, int baseY) {
        int targetY = 0;
        int targetX = 0;
        int ballY = 0;
        if (side == 1) {
            targetX = players[player].viewport.baseX + x;
            if (!((MovingSprite) ball).halted) {
                ballY = ball.posY;
            } else {
                ballY = ball.targetY;
            }
            // Side 1 subtracts baseY. A value below Config.top + edgeMargin is raised to that
            // margin, and any other value below screen.lineY is raised to the line: top 0,
            // edgeMargin 30, lineY 200, ball y 150 and baseY 20 give 130, which becomes 200.
            targetY = ballY - baseY;
            if (targetY < Config.top + field.edgeMargin) {
                targetY = Config.top + field.edgeMargin;
            } else if (targetY < this.screen.lineY) {
                targetY = this.screen.lineY;
            }
            if (players[player].wing != 1) {
                targetY -= players[player].height;
            }
        } else {
            targetX = players[player].viewport.baseX + x;
            if (!((MovingSprite) ball).halted) {
                ballY = ball.posY;
            } else {
                ballY = ball.targetY;
            }
            // Side 0 mirrors this, adding baseY and capping first at Config.bottom - edgeMargin,
            // then at screen.lineY.
            targetY = ballY + baseY;
            if (targetY > Config.bottom - field.edgeMargin) {
                targetY = Config.bottom - field.edgeMargin;
            } else if (targetY > this.screen.lineY) {
                targetY = this.screen.lineY;
            }
            if (players[player].wing != 1) {
                targetY += players[player].height;
            }
        }
        if (!players[player].isInRange(targetY)) {
            players[player].aimAt(targetX, targetY);
        }
    }

    private void trackBallSide(int pid) {
        clampAndMoveX(pid, 0, kickHeightYOffset);
    }

    public final void updateOwner(int pid) {
        // In these states, when the screen allows, the preferredPlayer player goes for the ball or
        // follows the selected unit. Otherwise it gives up ballDest if it held it.
        if (Settings.getState() != 10 && Settings.getState() != 6 && Settings.getState() != 7
                && screen.receiver != 0 && screen.ballDest != 0 && pid == this.preferredPlayer) {
            if (screen.receiver == -1 && !screen.passInFlight) {
                moveToBall(pid);
            } else {
                followSelected(pid);
            }
        } else if (ballDest == pid) {
            ballDest = -1;
        }
        // Unless this player was sent for the ball, it moves by kind; keepDistance then runs for
        // every player.
        if (ballDest != pid) {
            if (players[pid].kind == 1) {
                moveAhead(pid);
            } else if (players[pid].kind == 2) {
                guardGoal(pid);
            } else if (players[pid].kind == 0) {
                retreat(pid);
            } else if (players[pid].kind == 3) {
                updateKeeper(pid);
            }
        }
        keepDistance(pid);
    }

    public final void moveToBall(int player) {
        // Aims at the ball's target once the ball is halted, no unit is active and altitude exceeds
        // 15; otherwise it aims at the ball's current spot. Either way this player becomes
        // ballDest.
        if (((MovingSprite) ball).halted && screen.receiver == -1 && ball.altitude > 15) {
            players[player].aimAt(ball.targetX + ball.offsetX, ball.targetY + ball.offsetY);
        } else {
            players[player].aimAt(ball.posX + ball.offsetX, ball.posY + ball.offsetY);
        }
        this.ballDest = player;
    }

    /** Tells whether the player's centre lies inside the box at this side's goal line. */
    public final boolean isInGoalArea(int pid) {
        // The centre is position plus offset, and all four box edges are exclusive.
        if ((side == 0 && players[pid].posY + players[pid].offsetY < Config.top + field.boxDepth
                || side == 1 && players[pid].posY + players[pid].offsetY > Config.bottom - field.boxDepth)
                && players[pid].posX + players[pid].offsetX > field.boxLeft
                && players[pid].posX + players[pid].offsetX < field.boxLeft + field.boxWidth) {
            return true;
        }
        return false;
    }

    /**
     * Turns the player, moves it on and pushes the ball along.
     */
    public final void resetThenMove(int pid) {
        // Facing comes first so that moveByDirection steps the new way. placeBallAtFeet then puts
        // the ball in front of the turned pose before moveBall copies the velocity.
        faceTarget(pid);
        players[pid].moveByDirection();
        placeBallAtFeet();
        moveBall(pid, 1);
    }

    /**
     * Attaches the ball to pid: the ball stops and enters state 1 with pid as its target, pid
     * becomes receiver, and ballDest is dropped. An outfield carrier slows to receiverSpeed/128 of
     * baseSpeed (8 becomes 6), the keeper keeps its speed, and kickDelay is set to 5.
     */
    public final void startDribble(int pid) {
        screen.refresh();
        // The selected player rebuilds its facing queue with a full scan before it becomes
        // receiver.
        if (pid == this.holderIndex) {
            queueByFacing(this.holderIndex);
        }
        ball.clearMotion();
        ball.state = 1;
        ball.target = players[pid];
        ballDest = -1;
        receiver = pid;
        if (pid != 0) {
            players[pid].speed = (players[pid].baseSpeed * receiverSpeed) >> 7;
        }
        ball.side = side;
        Ball.isMoving = true;
        kickDelay = 5;
    }

    /**
     * An index of -1 deselects and stops aimMeter. The previous holder drops its queue and returns to
     * base speed.
     */
    public final void selectPlayer(int index) {
        if (holderIndex != -1) {
            players[holderIndex].clearQueue();
            players[holderIndex].speed = players[holderIndex].baseSpeed;
        }
        if (index != -1) {
            players[index].speed = players[index].baseSpeed;
            holderIndex = index;
            // Selecting the carrier resets its cursor and builds a facing queue; selecting any
            // other player publishes that player's facing to MatchManager.direction.
            if (index == receiver) {
                players[holderIndex].queueIndex = 0;
                queueByFacing(holderIndex);
            } else {
                MatchManager.direction = players[index].direction;
            }
        } else {
            if (holderIndex != -1) {
                players[holderIndex].clearQueue();
                players[holderIndex].queueIndex = 0;
            }
            aimMeter.stop();
            holderIndex = -1;
        }
    }

    /**
     * Refills this player's bounds with each other-side player, from slot 1 up, whose centre
     * canMoveTo accepts; slot 0 and null slots are not checked.
     */
    public final void updateBallKeeping(int player) {
        players[player].bounds.reset();
        for (int i = 1; i < screen.players.length; i++) {
            if (screen.players[i] == null) {
                continue;
            }
            if (players[player].canMoveTo(screen.players[i].posX + screen.players[i].offsetX,
                    screen.players[i].posY + screen.players[i].offsetY)) {
                players[player].bounds.collect(screen.players[i], players[player]);
            }
        }
    }

    /**
     * Keeper logic for pid. dir is the facing passed to moveToWithSpeed: 8 for side 1 and 9 for
     * side 0. State 0 handles possession, dives and positioning, and states 6 and 7 run down
     * cooldowns. Any other state, and state 6 once its cooldown ends, falls through to animState
     * 0.
     */
    public final void updateKeeper(int pid) {
        int targetX = ball.posX;
        int targetY;
        int dir;
        if (side == 1) {
            targetY = Config.bottom - players[pid].offsetY;
            dir = 8;
        } else {
            targetY = Config.top + players[pid].offsetY;
            dir = 9;
        }
        switch (players[pid].animState) {
            case 0: {
                // When the keeper has the ball it stops, every selection on both sides is dropped,
                // the ball stops, and state 14 gives this side play.
                if (receiver == pid) {
                    players[pid].animState = 0;
                    players[pid].speed = players[pid].baseSpeed;
                    players[pid].clearMotion();
                    selectPlayer(-1);
                    screen.selectUnit(-1);
                    ball.clearMotion();
                    Settings.setState(14);
                    MatchManager.activeSide = side;
                    return;
                }
                // Dive check: the ball is halted, nobody carries it, and it moves toward this
                // keeper's line, so velY is non-zero in the division. t is the number of ticks
                // until the ball reaches the keeper's y, and targetX is the ball's x at that
                // point: keeper y 40, ball y 100 and velY -6 give t 10, and ball x 120 with velX 2
                // gives 140.
                if (((MovingSprite) ball).halted && receiver == -1 && screen.receiver == -1
                        && ((side == 1 && ball.velY > 0) || (side == 0 && ball.velY < 0))) {
                    int dy = Math.abs(ball.posY - players[pid].posY);
                    int t = (players[pid].posY - ball.posY) / ball.velY;
                    targetX = ball.posX + t * ball.velX;
                    // A dive needs that x strictly between leftBound and rightBound, the ball
                    // within one tick's travel of the keeper's y, and the horizontal test against
                    // the keeper to pass. Otherwise the predicted x goes on to the clamped
                    // positioning below.
                    if (targetX > Config.leftBound && targetX < Config.rightBound && dy <= Math.abs(ball.velY)
                            && (ball.drawX < players[pid].posX || ball.posX > players[pid].drawX)) {
                        int reach = Math.abs(ball.drawX - players[pid].drawX);
                        // Dive speed is the horizontal gap, capped at twice baseSpeed. A gap of 50
                        // with baseSpeed 8 becomes 16.
                        if (reach > players[pid].baseSpeed * 2) {
                            reach = players[pid].baseSpeed * 2;
                        }
                        players[pid].speed = reach;
                        int pose;
                        // Side 0 dives with pose 12 toward larger x and 13 otherwise, and side 1
                        // with poses 10 and 11. A cooldown of 4 times the dive.
                        if (side == 0) {
                            pose = targetX > players[pid].posX ? 12 : 13;
                        } else {
                            pose = targetX > players[pid].posX ? 10 : 11;
                        }
                        players[pid].setAnimation(pose);
                        players[pid].cooldown = 4;
                        return;
                    }
                } else {
                    // Outside state 9, a loose ball inside the goal mouth and within ballMargin of
                    // this side's line is collected by the keeper.
                    if (Settings.getState() != 9
                            && targetX > field.goalMin && targetX < field.goalMin + field.goalWidth
                            && ((side == 1 && ball.posY + ball.height >= Config.bottom - field.ballMargin) || (side == 0 && ball.posY <= Config.top + field.ballMargin))
                            && receiver == -1) {
                        moveToBall(pid);
                        return;
                    }
                    // Inside the kickHeightYOffset band the keeper covers half the ball's offset
                    // from centre: centerX 160 and ball drawX 240 give 200.
                    if ((side == 1 && ball.posY + ball.height > Config.bottom - kickHeightYOffset) || (side == 0 && ball.posY < Config.top + kickHeightYOffset)) {
                        targetX = Config.centerX + ((ball.drawX - Config.centerX) >> 1);
                    }
                }
                if (targetX < Config.leftBound) {
                    targetX = Config.leftBound;
                } else if (targetX > Config.rightBound) {
                    targetX = Config.rightBound;
                }
                // The same band pulls the keeper's y onto the line itself.
                if ((side == 1 && ball.posY + ball.height > Config.bottom - kickHeightYOffset) || (side == 0 && ball.posY < Config.top + kickHeightYOffset)) {
                    targetY = (side == 0) ? Config.top : Config.bottom;
                }
                // If already in range of its y, the keeper moves with moveToWithSpeed and dir;
                // otherwise aimAt walks it there.
                if (players[pid].isInRange(targetY)) {
                    players[pid].moveToWithSpeed(targetX, targetY, dir);
                    return;
                }
                players[pid].aimAt(targetX, targetY);
                return;
            }
            case 6: {
                // Once the cooldown ends, the break drops through to the reset to animState 0.
                if (players[pid].tickCooldown()) {
                    break;
                }
                return;
            }
            case 7: {
                if (players[pid].tickCooldown()) {
                    // A diving pose is followed by its recovery pose
                    int pose = players[pid].direction;
                    switch (pose) {
                        case 10:
                            pose = 16;
                            break;
                        case 11:
                            pose = 17;
                            break;
                        case 12:
                            pose = 15;
                            break;
                        case 13:
                            pose = 14;
                            break;
                        default:
                            break;
                    }
                    players[pid].clearMotion();
                    players[pid].speed = players[pid].baseSpeed;
                    players[pid].setDirection(pose);
                    players[pid].animState = 6;
                    players[pid].cooldown = 4;
                    return;
                }
                return;
            }
            default: {
                break;
            }
        }
        players[pid].animState = 0;
    }

    /**
     * Restart where the other side forms a wall. On the attacking side the preferred player claims
     * it, walks to the ball, starts the shot and waits in state 3 for the wall. It then gets the
     * meters (human), or serves after the delay (AI) with Settings state 8, whose touches
     * checkBallCollision tests against headerChance. On the defending side, kind 1 players are
     * sent to wall spots and the rest move by kind.
     */
    public final void updateDefender(int defenderId) {
        if (MatchManager.activeSide == side) {
            switch (players[defenderId].animState) {
                case 0:
                    if (defenderId == preferredPlayer && this.restartTaker == -1) {
                        this.restartTaker = defenderId;
                        moveToBall(defenderId);
                        players[defenderId].animState = 1;
                        return;
                    }
                    if (ballDest == -1 && receiver == -1) {
                        return;
                    } else {
                        chooseMove(defenderId);
                    }
                    break;
                case 1:
                    // While Settings.timer is above 0, the taker is snapped onto the ball's drawn
                    // spot and both are stopped.
                    if (Settings.timer > 0) {
                        ball.clearMotion();
                        players[defenderId].setPosition(ball.drawX, ball.drawY);
                        players[defenderId].clearMotion();
                    }
                    if (!players[defenderId].walking) {
                        startDribble(defenderId);
                        players[defenderId].aimAt(ball.savedX, ball.savedY);
                        players[defenderId].animState = 2;
                    }
                    break;
                case 2:
                    startShot(defenderId);
                    break;
                case 3:
                    // In wall mode 4 the taker faces 2 or 6, toward the wall's x.
                    if (screen.wallMode == 4) {
                        if (players[defenderId].posX < screen.wallX) {
                            players[defenderId].normalizeDirection(2);
                        } else {
                            players[defenderId].normalizeDirection(6);
                        }
                    }
                    // Waits until screen.wallReady reaches wallSize, then resets both counters
                    // for the next run.
                    if (screen.wallReady < screen.wallSize) {
                        return;
                    }
                    // Zeroing the other side's counters lets a later wall start from its anchor.
                    screen.wallSent = 0;
                    screen.wallReady = 0;
                    this.restartTaker = -1;
                    players[defenderId].animState = 6;
                    if (humanControlled) {
                        selectPlayer(defenderId);
                        aimMeter.start();
                        powerMeter.start();
                    }
                    break;
                case 6:
                    if (humanControlled) {
                        return;
                    }
                    if (!tryConsumeDelay()) {
                        return;
                    }
                    serve();
                    aimMeter.stop();
                    powerMeter.stop();
                    Settings.setState(8);
                    players[defenderId].animState = 0;
                    break;
            }
        } else {
            switch (players[defenderId].animState) {
                case 0:
                    // A line forms only while wallSent < wallSize, so at the initial -1
                    // it never does. Each kind 1 player placed adds one to wallSent.
                    if (this.wallSent < this.wallSize && players[defenderId].kind == 1) {
                        int spotX, spotY;
                        if (this.wallMode != 4) {
                            // Each player is offset by wallSent * offsetX: wallX 100, offsetX
                            // 12 and wallSent 2 give 124. The x-based value goes to wallX and the
                            // y-based value to wallY, and state 4 passes them to setPosition in
                            // that order.
                            spotX = this.wallX + this.wallSent * players[defenderId].offsetX;
                        } else {
                            spotX = this.wallX;
                        }
                        players[defenderId].wallX = spotX;
                        // Mode 1 steps this value down, mode 2 keeps it, and modes 3 and 4 step it
                        // up. Mode 4 also keeps the other value fixed. Any other mode leaves wallY
                        // unchanged.
                        switch (this.wallMode) {
                            case 1:
                                spotY = this.wallY - this.wallSent * players[defenderId].offsetX;
                                players[defenderId].wallY = spotY;
                                break;
                            case 2:
                                spotY = this.wallY;
                                players[defenderId].wallY = spotY;
                                break;
                            case 3:
                            case 4:
                                spotY = this.wallY + this.wallSent * players[defenderId].offsetX;
                                players[defenderId].wallY = spotY;
                                break;
                        }
                        players[defenderId].moveToWall();
                        players[defenderId].animState = 4;
                        this.wallSent++;
                        return;
                    }
                    // Players not placed in the wall move once by kind and are then parked in
                    // state 2.
                    dispatchMove(defenderId);
                    players[defenderId].animState = 2;
                    break;
                case 4:
                    // While Settings.timer is above 0, the wall player is snapped straight onto
                    // its spot.
                    if (Settings.timer > 0) {
                        players[defenderId].setPosition(players[defenderId].wallX, players[defenderId].wallY);
                        players[defenderId].clearMotion();
                    }
                    if (!players[defenderId].walking) {
                        // Each arrival adds one to wallReady, which the attacking side's state 3
                        // compares with wallSize through screen.
                        this.wallReady++;
                        players[defenderId].animState = 6;
                        Engine.setHintVisible(false);
                    }
                    break;
                case 6:
                    // Each tick, a placed wall player is turned back to idleDirection.
                    players[defenderId].normalizeDirection(players[defenderId].idleDirection);
                    break;
            }
        }
    }

    /**
     * Restart where the taker walks onto the ball, faces the centre and passes. The preferred
     * player claims it while restartTaker is -1, and the others press toward the ball's half. The
     * defending side moves by kind.
     */
    public final void updateCatch(int pid) {
        if (MatchManager.activeSide == side) {
            switch (players[pid].animState) {
                case 0:
                    if (pid != this.preferredPlayer || this.restartTaker != -1) {
                        pressBall(pid);
                        break;
                    } else {
                        players[pid].moveTo(ball);
                        this.restartTaker = pid;
                        ballDest = pid;
                        players[pid].animState = 1;
                        break;
                    }
                case 1:
                    if (players[pid].walking) {
                        return;
                    } else {
                        startDribble(pid);
                        players[pid].clearMotion();
                        // The ball is put at the taker's position and kickDelay is set to 20
                        // before the queue is built.
                        ball.setPosition(players[pid].posX, players[pid].posY);
                        kickDelay = 20;
                        players[pid].animState = 3;
                        // The taker faces the centre: 2 when it stands left of centerX, 6
                        // otherwise.
                        if (players[pid].posX < Config.centerX) {
                            players[pid].normalizeDirection(2);
                        } else {
                            players[pid].normalizeDirection(6);
                        }
                        buildPassQueue(pid);
                        if (humanControlled) {
                            selectPlayer(pid);
                            return;
                        }
                        break;
                    }
                case 3:
                    if (receiver != pid || humanControlled) {
                        return;
                    }
                    // A forward's line queue is empty once its partner is sent off: the thrower
                    // then throws to whoever stands the way it faces.
                    if (players[receiver].isQueueEmpty()) {
                        queueByFacing(pid);
                    }
                    // Because tryConsumeDelay is called first, the delay runs down even while
                    // nobody is queued. Once spent it keeps returning true, so the pass goes on
                    // the first tick a queue entry exists.
                    if (tryConsumeDelay() && !players[receiver].isQueueEmpty()) {
                        passTo(players[receiver].queue[0]);
                        this.restartTaker = -1;
                        Settings.setState(0);
                        players[pid].animState = 0;
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        } else {
            moveByKind(pid);
            return;
        }
    }


    /**
     * Restart taken by the keeper slot. Slot 0 walks to the ball after savedX is clamped into the
     * goal mouth, while the others hold their bands. After arrival, savedX moves to a post and
     * savedY to keeperY in from this side's own line, and states 2 and 3 shoot and then kick
     * through kickBall. The other side falls back through trackOpponent.
     */
    public final void updateSwing(int pid) {
        if (MatchManager.activeSide == side) {
            switch (players[pid].animState) {
                default:
                    if (pid == 0) {
                        if (ball.savedX < field.goalMin) {
                            ball.savedX = (field.goalMin);
                        } else if (ball.savedX > field.goalMin + field.goalWidth) {
                            ball.savedX = (field.goalMin + field.goalWidth);
                        }
                        players[pid].moveTo(ball);
                        this.restartTaker = pid;
                        players[pid].animState = 1;
                        return;
                    }
                    holdPosition(pid);
                    return;
                case 1:
                    if (!players[pid].walking) {
                        startDribble(pid);
                        // savedX goes to goalMin when it lies left of Config.leftBound, and to the
                        // far post otherwise.
                        if (ball.savedX < Config.leftBound) {
                            ball.savedX = field.goalMin;
                        } else {
                            ball.savedX = field.goalMin + field.goalWidth;
                        }
                        if (side == 0) {
                            ball.savedY = Config.top + field.keeperY - ball.offsetY;
                        } else {
                            ball.savedY = Config.bottom - field.keeperY - ball.offsetY;
                        }
                        players[pid].aimAt(ball.savedX, ball.savedY);
                        players[pid].animState = 2;
                        return;
                    }
                    return;
                case 2:
                    startShot(pid);
                    return;
                case 3:
                    Engine.setHintVisible(false);
                    kickBall(pid);
                    return;
            }
        } else {
            trackOpponent(pid);
        }
    }

    /**
     * Restart taken from an end-line start spot. The preferred player walks to leftStartX or
     * rightStartX on the line opposite its keeper, while the others walk to placeForPlay spots
     * that movingCount tracks. An AI taker passes only when movingCount is 0 or less and the delay
     * is spent, and the restart then sets Settings state 5. The other side repositions once.
     */
    public final void updatePassing(int pid) {
        if (MatchManager.activeSide == side) {
            switch (players[pid].animState) {
                case 1:
                    if (!players[pid].walking) {
                        startDribble(pid);
                        ball.setPosition(ball.savedX, ball.savedY);
                        players[pid].clearMotion();
                        if (players[pid].posX < Config.centerX) {
                            players[pid].normalizeDirection(2);
                        } else {
                            players[pid].normalizeDirection(6);
                        }
                        if (humanControlled) {
                            selectPlayer(pid);
                        }
                        kickDelay = 10;
                        players[pid].animState = 3;
                        return;
                    }
                    return;
                case 2:
                    if (!players[pid].walking) {
                        players[pid].animState = 0;
                        // Arrival lowers movingCount only for kind 0, and for kind 1 with wing 1.
                        if (players[pid].kind != 0 && (players[pid].kind != 1 || players[pid].wing != 1)) {
                            return;
                        }
                        this.movingCount -= 1;
                    }
                    return;
                case 3:
                    if (receiver != pid) {
                        return;
                    }
                    if (humanControlled) {
                        // A human taker's facing queue is rebuilt every tick, with the cursor
                        // reset to the first entry.
                        players[pid].queueIndex = 0;
                        queueByFacing(pid);
                        return;
                    }
                    // The count is forced to 0 before passing. A random queue entry gets the ball;
                    // with an empty queue no pass is made, but the restart still ends.
                    if (this.movingCount <= 0) {
                        if (tryConsumeDelay()) {
                            this.movingCount = 0;
                            buildPassQueue(pid);
                            if (!players[pid].isQueueEmpty()) {
                                passTo(players[pid].queue[Math.abs(random.nextInt() % players[pid].queueSize)]);
                            }
                            this.restartTaker = -1;
                            Settings.setState(5);
                            players[pid].animState = 0;
                            return;
                        }
                    }
                    return;
                default:
                    if (pid == this.preferredPlayer && this.restartTaker == -1) {
                        this.restartTaker = pid;
                        if (ball.savedX < Config.centerX) {
                            ball.savedX = Config.leftStartX;
                        } else {
                            ball.savedX = Config.rightStartX;
                        }
                        if (side == 1) {
                            ball.savedY = Config.top;
                        } else {
                            ball.savedY = Config.bottom;
                        }
                        players[pid].aimAt(ball.savedX, ball.savedY);
                        players[pid].animState = 1;
                        ballDest = -1;
                        return;
                    }
                    // Players already inside the viewport of screen.players[0] stay where they are
                    // and keep their state, so they are checked again next tick.
                    if (screen.players[0].viewport.contains(players[pid].posX, players[pid].posY)) {
                        return;
                    } else {
                        placeForPlay(pid);
                    }
                    players[pid].animState = 2;
                    return;
            }
        } else {
            // On the other side, the keeper slot and parked players are skipped; the others
            // reposition once and are parked in state 2.
            if (players[pid].animState == 2 || pid == 0) {
                return;
            }
            repositionPlayer(pid);
            players[pid].animState = 2;
        }
    }

    public final void resetMatch(int pid) {
        if (isOnline()) {
            Settings.setState(10);
            MatchManager.activeSide = screen.side;
            screen.restartTaker = -1;
            ball.savedX = players[pid].queue[0].posX;
            ball.savedY = players[pid].queue[0].posY;
            selectPlayer(-1);
            screen.selectUnit(-1);
        }
    }

    /**
     * Same steps as resetThenMove, with moveBallNormal pushing the ball.
     */
    public final void finishPlay(int pid) {
        faceTarget(pid);
        players[pid].moveByDirection();
        placeBallAtFeet();
        moveBallNormal(pid);
    }

    /** Turns the player by where it stands against the two x limits. */
    private void faceTarget(int playerId) {
        if (side == 0) {
            // isPastX and isLeftOf split the width into three zones. The middle zone passes 2 as
            // findDirection's second argument, and the outer zones pass 1.
            if (!players[playerId].isPastX(field.xLimitA)) {
                players[playerId].normalizeDirection(players[playerId].findDirection(3, 1));
            } else if (!players[playerId].isLeftOf(field.xLimitB)) {
                players[playerId].normalizeDirection(players[playerId].findDirection(5, 1));
            } else {
                players[playerId].normalizeDirection(players[playerId].findDirection(4, 2));
            }
        } else if (!players[playerId].isPastX(field.xLimitA)) {
            players[playerId].normalizeDirection(players[playerId].findDirection(1, 1));
        } else if (!players[playerId].isLeftOf(field.xLimitB)) {
            players[playerId].normalizeDirection(players[playerId].findDirection(7, 1));
        } else {
            players[playerId].normalizeDirection(players[playerId].findDirection(0, 2));
        }
    }

    /**
     * Kind 0 stays two player heights back from screen.lineY on its own side: lineY 300 and height
     * 20 put side 0 at 260. If the player is in range of that y and already beyond it toward its
     * own line, it stops; otherwise it walks there at viewport.baseX.
     */
    private void retreat(int pid) {
        if (players[pid].isInRange(screen.lineY - (players[pid].height * 2)) && (side == 0) &&
                players[pid].posY < screen.lineY - (players[pid].height * 2)
                || players[pid].isInRange(screen.lineY + (players[pid].height * 2)) && (side == 1) &&
                players[pid].posY > screen.lineY + (players[pid].height * 2)) {
            players[pid].clearMotion();
        } else if (side == 1) {
            players[pid].aimAt(players[pid].viewport.baseX,
                    screen.lineY + players[pid].height * 2);
        } else {
            players[pid].aimAt(players[pid].viewport.baseX,
                    screen.lineY - players[pid].height * 2);
        }
    }

    private void guardGoal(int pid) {
        // aimAt is called at running speed, and the speed goes back to base before the method
        // returns.
        setPlayerSpeed(pid, true);
        int ballY = 0;
        if (!((MovingSprite) ball).halted) {
            ballY = ball.posY;
        } else {
            ballY = ball.targetY;
        }
        // Zones are tested in order. Within kickHeightYOffset of the line the player stands
        // keeperY off the line at homeX; within edgeMargin it returns to its start; otherwise
        // it tracks the ball.
        if ((side == 0 && ballY < Config.top + kickHeightYOffset)
                || (side == 1 && ballY > Config.bottom - kickHeightYOffset)) {
            if (side == 1) {
                players[pid].aimAt(players[pid].homeX, Config.bottom - field.keeperY);
            } else {
                players[pid].aimAt(players[pid].homeX, Config.top + field.keeperY);
            }
        } else if ((side == 0 && ballY < Config.top + field.edgeMargin)
                || (side == 1 && ballY > Config.bottom - field.edgeMargin)) {
            players[pid].moveToStart();
        } else {
            trackBall(pid);
        }
        setPlayerSpeed(pid, false);
    }

    /**
     * Kind 1 shadows the ball's y on its own side at viewport.baseX. Side 1 example: ball y 300
     * and height 20 give 320, under the cap Config.bottom - edgeMargin (560 with bottom 600 and
     * margin 40); a wing other than 1 then takes the height back off, giving 300. The player moves
     * only when not already in range.
     */
    private void moveAhead(int pid) {
        int targetY;
        int targetX;
        if (side == 1) {
            targetX = players[pid].viewport.baseX;
            if (!((MovingSprite) ball).halted) {
                targetY = ball.posY;
            } else {
                targetY = ball.targetY;
            }
            targetY += players[pid].height;
            if (targetY > Config.bottom - field.edgeMargin) {
                targetY = Config.bottom - field.edgeMargin;
            }
            if (players[pid].wing != 1) {
                targetY -= players[pid].height;
            }
        } else {
            targetX = players[pid].viewport.baseX;
            if (!((MovingSprite) ball).halted) {
                targetY = ball.posY - players[pid].height;
            } else {
                targetY = ball.targetY + players[pid].height;
            }
            if (targetY < Config.top + field.edgeMargin) {
                targetY = Config.top + field.edgeMargin;
            }
            if (players[pid].wing != 1) {
                targetY += players[pid].height;
            }
        }
        if (!players[pid].isInRange(targetY)) {
            players[pid].aimAt(targetX, targetY);
        }
    }

    /**
     * Aims at the ball only while the other side has a carrier; either way, this player becomes
     * ballDest.
     */
    private void followSelected(int pid) {
        if (screen.receiver != -1) {
            players[pid].aimAt(ball.posX + ball.offsetX, ball.posY + ball.offsetY);
        }
        ballDest = pid;
    }

    /**
     * Outside state 0, a defending outfield player whose spot lies within 915 * Config.scale of
     * the ball on both axes is pushed to 920 * Config.scale from the ball's y toward its own line,
     * keeping its x. With scale 1 and ball y 1000, side 1 goes to 1920 and side 0 to 80. The spot
     * is the player's target while it is active, else its position. Returns whether the player was
     * moved.
     */
    private boolean keepDistance(int pid) {
        if (Settings.getState() == 0 || pid == 0) {
            return false;
        }
        int x;
        int y;
        if (players[pid].active) {
            x = players[pid].targetX;
            y = players[pid].targetY;
        } else {
            x = players[pid].posX;
            y = players[pid].posY;
        }
        if (Math.abs(x - ball.posX) >= 915 * Config.scale || Math.abs(y - ball.posY) >= 915 * Config.scale || MatchManager.activeSide == side) {
            return false;
        }
        y = side == 1 ? ball.posY + 920 * Config.scale : ball.posY - 920 * Config.scale;
        players[pid].aimAt(x, y);
        return true;
    }

    /**
     * pressX shifts the target 3000 toward the half the ball is in and is added to viewport.baseX
     * with no x clamp; field.pressDepth is the y offset. The keeper positions itself.
     */
    private void pressBall(int pid) {
        int pressX = 0;
        if (ball.posX < Config.centerX) {
            pressX = -3000;
        } else {
            pressX = 3000;
        }
        if (players[pid].kind == 1) {
            clampAndMoveX(pid, pressX, field.pressDepth);
        } else if (players[pid].kind == 2) {
            clampAndMove(pid, pressX, field.pressDepth);
        } else if (players[pid].kind == 0) {
            movePlayer(pid, pressX, screen.lineY);
        } else if (players[pid].kind == 3) {
            updateKeeper(pid);
        }
    }

    /**
     * Same kind dispatch as updateOwner's fallback, without keepDistance.
     */
    private void moveByKind(int p) {
        if (players[p].kind == 1) {
            moveAhead(p);
        } else if (players[p].kind == 2) {
            guardGoal(p);
        } else if (players[p].kind == 0) {
            retreat(p);
        } else if (players[p].kind == 3) {
            updateKeeper(p);
        }
    }

    /**
     * Kind 1 shadows with baseY 2 * edgeMargin, kind 2 with -edgeMargin, and kind 0 holds
     * screen.lineY; a kind 3 player is not moved.
     */
    private void holdPosition(int p) {
        if (players[p].kind == 1) {
            clampAndMoveX(p, 0, field.edgeMargin << 1);
        } else if (players[p].kind == 2) {
            clampAndMove(p, 0, -field.edgeMargin);
        } else if (players[p].kind == 0) {
            movePlayer(p, 0, screen.lineY);
        }
    }

    /**
     * Kind 1 shadows with baseY -2 * edgeMargin, kind 2 returns to its start and kind 0 holds
     * screen.lineY; a kind 3 player is not moved.
     */
    private void trackOpponent(int p) {
        if (players[p].kind == 1) {
            clampAndMoveX(p, 0, -field.edgeMargin * 2);
        } else if (players[p].kind == 2) {
            players[p].moveToStart();
        } else if (players[p].kind == 0) {
            movePlayer(p, 0, screen.lineY);
        }
    }

    /**
     * Runs moveByKind's dispatch, then keepDistance.
     */
    private void dispatchMove(int targetIndex) {
        if (players[targetIndex].kind == 1) {
            moveAhead(targetIndex);
        } else if (players[targetIndex].kind == 2) {
            guardGoal(targetIndex);
        } else if (players[targetIndex].kind == 0) {
            retreat(targetIndex);
        } else if (players[targetIndex].kind == 3) {
            updateKeeper(targetIndex);
        }
        keepDistance(targetIndex);
    }

    /**
     * Spends one tick of kickDelay. Starting from 2 it returns false, false, then true on the
     * third call, and after that every call returns true until kickDelay is set again.
     */
    public final boolean tryConsumeDelay() {
        this.kickDelay -= 1;
        if (this.kickDelay < 0) {
            this.kickDelay = 0;
            return true;
        } else {
            return false;
        }
    }

    private static boolean isOnline() {
        return false;
    }

    /**
     * Serves the ball toward a chosen x on this side's end line.
     */
    public final void serve() {
        // Serve speed is 10/6 of kickRange, so 60 gives 100.
        int speed = 10 * ball.kickRange / 6;
        int x;
        // A human serve lands at leftBound plus aimMeter's scale. An AI serve picks an x from
        // leftBound to rightBound - 1 using a fresh Random rather than the field.
        if (humanControlled) {
            x = Config.leftBound + this.aimMeter.getScale();
        } else {
            Random random = new Random();
            x = Config.leftBound + Math.abs(random.nextInt() % (Config.rightBound - Config.leftBound));
            System.gc();
        }
        // Side 1 serves to Config.top, side 0 to Config.bottom.
        int y = side == 1 ? Config.top : Config.bottom;
        ball.launchWithSpeed(x, y, speed, 8);
        if (receiver != -1) {
            players[receiver].clearMotion();
        }
        if (humanControlled) {
            selectPlayer(-1);
        }
        clearSelection();
    }

    /**
     * Decides whether player index takes the ball on contact. Away from the ball the result is
     * false, and a player in animState 10 always takes it and claims ball.side. State 0 rolls
     * shootChance for outfield players and saveChance for the keeper, and a failed keeper roll
     * still sets ball.side. State 8 rolls headerChance for any player, state 17 rolls catchChance
     * for the keeper only, and every other state accepts the touch.
     */
    public final boolean checkBallCollision(int index) {
        if (!players[index].isNear(ball.drawX, ball.drawY, footMarginX, footMarginY)) {
            return false;
        }
        if (players[index].animState == 10) {
            System.out.println("isCollisionWithBall  STATE_KICK");
            ball.side = side;
            return true;
        }
        switch (Settings.getState()) {
            case 0: {
                // random.nextInt() % 50 keeps the sign of the dividend, so it yields -49..49 and
                // each chance field is a cut-off in that range. At 0 the outfield block passes on
                // -49..-1, which is 49 of the 99 values.
                if (index != 0 && random.nextInt() % 50 < shootChance) {
                    return true;
                }
                if (index == 0 && random.nextInt() % 50 < saveChance) {
                    SoundPlayer.getInstance().playGoalkeeper();
                    return true;
                }
                if (index == 0) {
                    ball.side = side;
                }
                break;
            }
            case 8: {
                if (random.nextInt() % 50 < headerChance) {
                    return true;
                }
                break;
            }
            case 17: {
                if (index == 0 && random.nextInt() % 50 < catchChance) {
                    return true;
                }
                break;
            }
            default: {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: (0, 0) and (3, -4) give 7.
     */
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    /**
     * The limit is the end line opposite this side's keeper.
     */
    public final int findClosestPlayer(int bx, int by) {
        if (side == 0) {
            return findClosestPlayerTo(bx, by, Config.bottom);
        } else {
            return findClosestPlayerTo(bx, by, Config.top);
        }
    }

    public final int findClosestPlayerTo(int bx, int by, int limitY) {
        int index = -1;
        int bestDist = Integer.MAX_VALUE;
        int dist = 0;
        // In state 7 only indices rowEnds[0]+1..rowEnds[1] count, measured by Manhattan distance.
        // Only players short of limitY in this side's direction are kept.
        if (Settings.getState() == 7) {
            for (int i = rowEnds[0] + 1; i <= rowEnds[1]; i++) {
                if (players[i] != null) {
                    dist = manhattanDistance(players[i].posX, players[i].posY, bx, by);
                    // Only a strictly smaller distance replaces the best, so ties keep the lower
                    // slot.
                    if (bestDist > dist) {
                        if (side == 0 && players[i].posY < limitY ||
                                side == 1 && players[i].posY > limitY) {
                            index = i;
                            bestDist = dist;
                        }
                    }
                }
            }
        } else {
            // Outside state 7, slot 0 is skipped and limitY is ignored; the result is -1 only when
            // every other slot is null.
            for (int i = 1; i < players.length; i++) {
                if (players[i] == null) {
                    continue;
                }
                // Coordinates are scaled down before squaring to keep the sum in range
                int x = Math.abs(players[i].posX - bx) >> 3;
                int y = Math.abs(players[i].posY - by) >> 3;
                // dx 40 and dy 24 shift to 5 and 3, giving 34; gaps under 8 count as 0.
                dist = (x * x + y * y);
                if (bestDist > dist) {
                    index = i;
                    bestDist = dist;
                }
            }
        }
        return index;
    }


    public final int findClosestTo(MovingSprite target, int limitY) {
        return findClosestPlayerTo(target.posX, target.posY, limitY);
    }

}
