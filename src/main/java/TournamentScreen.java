import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A tournament of 7 team slots. Rounds 0-5 are a group of slots 0-3 following gameplan. Rounds
 * 6-10 are knockout games between slot 0 and slots 4-6. State persists in data slot 0, and int 5
 * flags an active run.
 */
public final class TournamentScreen extends BaseScreen {

    private static final int TEAMS_COUNT = GameData.teamCount;
    private static int currentRound = 0;
    private static GameController controller;
    private static int[] results_team = new int[7];
    /**
     * The indices are [slot][round][0 = own goals, 1 = opponent goals]. -1 means the game is not
     * played yet.
     */
    private static int[][][] results = new int[7][12][2];
    /**
     * One row per group round: slot 0 meets slot 1, and slot 2 meets slot 3. Every pairing appears
     * in two consecutive rows, with sides swapped when drawn.
     */
    private final static int[][] gameplan = {
        {0, 1, 2, 3},
        {0, 1, 2, 3},
        {0, 2, 1, 3},
        {0, 2, 1, 3},
        {0, 3, 1, 2},
        {0, 3, 1, 2}
    };
    private final static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private static int startSeed;
    private static Random random = new Random();

    /**
     * This restores the saved run. loadTournament is the one that builds a fresh run.
     */
    public static TournamentScreen newTournament(GameController gc) {
        TournamentScreen tournScr = new TournamentScreen();
        controller = gc;
        loadTournamentData();
        return tournScr;
    }

    public static TournamentScreen loadTournament(int teamId_, GameController gc) {
        controller = gc;
        initTournament(teamId_);
        TournamentScreen tournScr = new TournamentScreen();
        SaveData.getInstance().setSlot(5, 1);
        return tournScr;
    }

    private static void initTournament(int teamID_) {
        currentRound = 0;
        // startSeed is 0-7 and indexes letters for the group label.
        startSeed = nextRandom(8);
        shuffleTeams(teamID_);
        clearResults();
        saveTournament();
    }

    private static void shuffleTeams(int teamID_) {       
        
    	int[] order = new int[TEAMS_COUNT];
    	
        for (int i = 0; i < TEAMS_COUNT; i++) {
            // The key is (100 + r) * 100 + i, with r from 0 to 999, so key % 100 gives back i. For
            // example, team 7 with r = 42 gives 14207. This needs TEAMS_COUNT <= 100.
            order[i] = ((100 + nextRandom(1000)) * 100 + i);
        }
        
        // the chosen team gets the smallest key so it always sorts first
        order[teamID_] = teamID_;
        shellSort(order);
        
        // Only the 7 smallest keys enter. TEAMS_COUNT must be at least 7.
        for (int i = 0; i < 7; i++) {
            results_team[i] = order[i] % 100;
        }
        
    }

    private static void clearResults() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 12; j++) {
                results[i][j][0] = -1;
                results[i][j][1] = -1;
            }
        }
    }

    public static void removeTournament() {
        SaveData.getInstance().setSlot(5, 0);
        System.out.println("Active tournament was removed");
    }

    public static boolean hasTournament() {
        if (SaveData.getInstance().getSlot(5) == 0) {
            return false;
        } else {
            return true;
        }
    }

    private TournamentScreen() {
    }

    public final void paint(Graphics g) {
    }

    public final void handleKey(int i, int j) {
    }

    public static int getLeader() {
        return results_team[0];
    }

    public static boolean canContinue() {
        return true;
    }

    public static boolean isGroupStage() {
        if (currentRound < 6) {
            return true;
        } else {
            return false;
        }
    }

    public static int getNextTeam() {
        int team = 0;
        if (isGroupStage()) {
            team = results_team[gameplan[currentRound][1]];
        } else {
            // Rounds 6-7 meet slot 4, rounds 8-9 slot 5, and round 10 slot 6.
            team = results_team[4 + (currentRound / 2 - 3)];
        }
        return team;
    }

    public static void playRound() {
        if (isGroupStage()) {
            // Goals for the other group game are random, from 0 to 4.
            int o = nextRandom(5);
            int p = nextRandom(5);
            // teams[0] is slot 0's side of the match just played.
            results[gameplan[currentRound][0]][currentRound][0] = MatchManager.instance.teams[0].goals;
            results[gameplan[currentRound][0]][currentRound][1] = MatchManager.instance.teams[1].goals;
            results[gameplan[currentRound][1]][currentRound][0] = MatchManager.instance.teams[1].goals;
            results[gameplan[currentRound][1]][currentRound][1] = MatchManager.instance.teams[0].goals;
            results[gameplan[currentRound][2]][currentRound][0] = o;
            results[gameplan[currentRound][2]][currentRound][1] = p;
            results[gameplan[currentRound][3]][currentRound][0] = p;
            results[gameplan[currentRound][3]][currentRound][1] = o;
            if (currentRound == 5) {
                int[] points = new int[4];
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < currentRound + 1; j++) {
                        if (results[i][j][0] != -1) {
                            int k = results[i][j][0];
                            int l = results[i][j][1];
                            if (k > l) {
                                points[i] += 3;
                            } else if (k == l) {
                                points[i] += 1;
                            } else {
                                points[i] += 0;
                            }
                        }
                    }
                }
                // Slot 0's points are captured before the in-place sort loses slot order.
                int topScore = points[0];
                shellSort(points);
                // Sorting is ascending. Slot 0 goes on only if its points equal the highest or
                // second highest total, so ties pass.
                if (points[points.length - 1] == topScore || points[points.length - 2] == topScore) {
                } else {
                    removeTournament();
                    controller.lastState = 2;
                    controller.state = 2;
                    controller.createScreen(2);
                    return;
                }
            }
        } else {
            results[0][currentRound][0] = MatchManager.instance.teams[0].goals;
            results[0][currentRound][1] = MatchManager.instance.teams[1].goals;
            results[4 + (currentRound / 2 - 3)][currentRound][0] = MatchManager.instance.teams[1].goals;
            results[4 + (currentRound / 2 - 3)][currentRound][1] = MatchManager.instance.teams[0].goals;
            // A draw does not count as lost.
            boolean gameLost = results[0][currentRound][0] < results[0][currentRound][1];
            // Only a loss in the odd round of a pair ends the run. A loss in the even round is
            // ignored.
            boolean isFinal = currentRound % 2 == 1;
            if (isFinal && gameLost) {
                removeTournament();
                controller.lastState = 2;
                controller.state = 2;
                controller.createScreen(2);
                return;
            }
            // Round 10 ends the tournament either way. Only a non-lost game there leads to screen
            // 64.
            if (currentRound == 10) {
                System.out.println("END START");
                removeTournament();
                controller.lastState = 2;
                controller.state = 2;
                if (!gameLost) {
                    controller.createScreen(64);
                    return;
                } else {
                    controller.createScreen(2);
                    return;
                }
            }
        }
        // The round advances and is saved only when the run continues.
        currentRound++;
        saveTournament();
    }

    public void onShow() {
    }

    public void onHide() {
        SoundPlayer.getInstance().closePlayer();
    }
    
    /**
     * % keeps the sign of nextInt, so the result is flipped into 0..i-1.
     */
    private static int nextRandom(int i) {
        int j = random.nextInt() % i;
        if (j < 0) {
            return -j;
        } else {
            return j;
        }
    }

    /**
     * Ascending in-place sort with gaps 3 then 1. The last pass is a plain insertion sort, so the
     * result is fully ordered.
     */
    private static void shellSort(int[] a) {
        int n = a.length;
        int h = 3;
        while (h > 0) {
            for (int i = 0; i < n; i++) {
                int j = i;
                int temp = a[i];
                while ((j >= h) && (a[j - h] > temp)) {
                    a[j] = a[j - h];
                    j = j - h;
                }
                a[j] = temp;
            }
            if (h / 2 != 0) {
                h = h / 2;
            } else if (h == 1) {
                h = 0;
            } else {
                h = 1;
            }
        }
    }

    private void drawStandings(Graphics g, int ai[], int ai1[], int ai2[], int ai3[]) {

        // Row height is 144 / rows: 12 rows give 12 px, and 2 rows give 72 px.
        int k = 144 / ai.length;
        g.setColor(13,90,13);
        String as[][] = new String[ai.length][];
        String as1[] = GameData.getInstance().labels;
        for (int j1 = 0; j1 < ai.length; j1++) {
            String[] sss = new String[3];
            sss[0] = as1[ai[j1]];
            // A -1 / -1 pair is shown as "- / -".
            if (ai1[j1] == -1 && ai2[j1] == -1) {
                sss[1] = "- / -";
            } else {
                sss[1] = new String(String.valueOf(ai1[j1]) + " - " + String.valueOf(ai2[j1]));
            }
            sss[2] = as1[ai3[j1]];
            as[j1] = sss;
        }

        int l1 = 0;
        for (int l = 0; l < ai2.length; l++) {
            // Only matches involving the leader are drawn, packed upward by l1.
            if (ai[l] != getLeader() && ai3[l] != getLeader()) {
                continue;
            }
            g.setColor(15,80,15);
            g.fillRoundRect(0, 26 + l1 * k, 132, k - 1, 10, 10);
            g.setColor(30,100,30);            
            for (int k1 = 0; k1 < 3; k1++) {
                g.fillRoundRect(0 + k1 * 44, 26 + l1 * k, 42, k - 1, 10, 10);
                if (as1[getLeader()].equals(as[l][k1])) {
                    int color = g.getColor();
                    g.setColor(0x00ffff00);
                    g.drawRect(0 + k1 * 44, 26 + l1 * k, 42, k - 1);
                    g.setColor(color);
                }
                if (k1 != 1) {
                    BitmapFont.drawText(as[l][k1], g, k1 * 44 + 22 - BitmapFont.getTextWidth(as[l][k1], 0) / 2, 26 + l1 * k + 0, 0);
                } else {
                    BitmapFont.drawTextCentered(as[l][k1], g, 26 + l1 * k + 0, 0);
                }
            }

            l1++;
        }

    }

    /**
     * Four team rows and five 22 px number columns. k must be 0-7 to index letters.
     */
    private void drawMatch(Graphics g, int k, int ai[], int ai1[], int ai2[], int ai3[], int ai4[], int ai5[]) {
        
        for (int j = 1; j < 6; j++) {
        	
            g.setColor(15,80,15);
            g.fillRoundRect(0, 14 + 22 * j - 5, 132, 20, 10, 10);
            
            for (int k1 = 0; k1 < 6; k1++) {
                g.setColor(30,100,30);
                g.fillRect(k1 * 22 + 3, 14 + 22 * j - 5, 17, 20);
            }
        }

        BitmapFont.drawTextCentered(Strings.get(38) + " " + letters[k], g, 12 + 6, 0);
        String as[] = Strings.getStringArray(10);
        BitmapFont.drawText(as[0], g, 0 + (22 - BitmapFont.getTextWidth(as[0], 0)) / 2, 35 + 12 - BitmapFont.getLineHeight(0), 0);
        for (int l1 = 1; l1 < as.length; l1++) {
            BitmapFont.drawText(as[l1], g, l1 * 22 + 0 + (22 - BitmapFont.getTextWidth(as[l1], 0)) / 2, 35 + 12 - BitmapFont.getLineHeight(0), 0);
        }
        
        
        int ai6[] = {
            0, 1, 2, 3
        };
        int ai7[][] = new int[5][];
        ai7[0] = ai1;
        ai7[1] = ai2;
        ai7[2] = ai3;
        ai7[3] = ai4;
        ai7[4] = ai5;        

        for (int i1 = 0; i1 < 4; i1++) {
            int i = ai6[i1];
            drawTeamName(g, 22, 22, 0, (i1 + 2) * 22 + 14, ai[i1]);
            for (int j1 = 0; j1 < ai7.length; j1++) {
                String s = "" + ai7[j1][i];
                byte byte0 = 0;
                BitmapFont.drawText(s, g, (j1 + 1) * 22 + byte0 + (22 - BitmapFont.getTextWidth(s, 0)) / 2, (i1 + 2) * 22 + 14 + 11 - BitmapFont.getLineHeight(0), 0);
            }

        }

    }

    private void drawTeamName(Graphics g, int j, int k, int l, int i1, int j1)
    {
        String as[] = GameData.getInstance().labels;
    	BitmapFont.drawText(as[j1], g, l + (j - BitmapFont.getTextWidth(as[j1], 0)) / 2, i1 - 5 + (k - 13) / 2, 0);
    	if(getLeader() == j1) {   	
            g.setColor(0x00ffff00);
            g.drawRect(l + (j - BitmapFont.getTextWidth(as[j1], 0)) / 2, i1 - 5 + (k - 13) / 2, BitmapFont.getTextWidth(as[j1], 0), 12);
    	}
    }

    /**
     * Only rounds before currentRound are counted. Every team shows currentRound as played, since
     * all four play each round. A win is 3 points and a draw is 1.
     */
    public final void drawGroupTable(Graphics g) {
        int k = currentRound;

        int ai2[] = {
            k, k, k, k
        };
        int ai3[] = new int[4];
        int ai4[] = new int[4];
        int ai5[] = new int[4];
        int ai6[] = new int[4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < currentRound; j++) {
                int l = results[i][j][0];
                int i1 = results[i][j][1];
                if (l > i1) {
                    ai3[i]++;
                    ai6[i] += 3;
                }
                if (l == i1) {
                    ai4[i]++;
                    ai6[i]++;
                }
                if (l < i1) {
                    ai5[i]++;
                    ai6[i] += 0;
                }
            }

        }

        drawMatch(g, startSeed, results_team, ai2, ai3, ai4, ai5, ai6);
    }

    public final void drawBracket(Graphics g) {
        int ai[];
        int ai1[];
        int ai2[];
        int ai3[];
        if (isGroupStage()) {
            ai = new int[12];
            ai1 = new int[12];
            ai2 = new int[12];
            ai3 = new int[12];
            for (int l = 0; l < 6; l++) {
                // Odd rounds list each pair with home and away swapped. Only column 0, each side's
                // own goals, is shown.
                if (l % 2 == 0) {
                    ai[l * 2 + 0] = results_team[gameplan[l][0]];
                    ai1[l * 2 + 0] = results_team[gameplan[l][1]];
                    ai2[l * 2 + 0] = results[gameplan[l][0]][l][0];
                    ai3[l * 2 + 0] = results[gameplan[l][1]][l][0];
                    ai[l * 2 + 1] = results_team[gameplan[l][2]];
                    ai1[l * 2 + 1] = results_team[gameplan[l][3]];
                    ai2[l * 2 + 1] = results[gameplan[l][2]][l][0];
                    ai3[l * 2 + 1] = results[gameplan[l][3]][l][0];
                } else {
                    ai[l * 2 + 1] = results_team[gameplan[l][1]];
                    ai1[l * 2 + 1] = results_team[gameplan[l][0]];
                    ai2[l * 2 + 1] = results[gameplan[l][1]][l][0];
                    ai3[l * 2 + 1] = results[gameplan[l][0]][l][0];
                    ai[l * 2 + 0] = results_team[gameplan[l][3]];
                    ai1[l * 2 + 0] = results_team[gameplan[l][2]];
                    ai2[l * 2 + 0] = results[gameplan[l][3]][l][0];
                    ai3[l * 2 + 0] = results[gameplan[l][2]][l][0];
                }
            }

        } else {
            ai = new int[2];
            ai1 = new int[2];
            ai2 = new int[2];
            ai3 = new int[2];
            // i and j are the two rounds of the current knockout pair. Rounds 6-7 give 6 and 7,
            // and round 10 gives 10 and 11.
            int i = currentRound / 2 * 2;
            int j = currentRound / 2 * 2 + 1;
            ai[0] = results_team[0];
            ai1[0] = results_team[4 + (currentRound / 2 - 3)];
            ai2[0] = results[0][i][0];
            ai3[0] = results[4 + (currentRound / 2 - 3)][i][0];
            ai[1] = results_team[4 + (currentRound / 2 - 3)];
            ai1[1] = results_team[0];
            ai2[1] = results[4 + (currentRound / 2 - 3)][j][0];
            ai3[1] = results[0][j][0];
        }
        // Argument order is home team, home goals, away goals, away team.
        drawStandings(g, ai, ai2, ai3, ai1);
    }

    public static boolean hasMoreRounds() {
        if (currentRound <= 6) {
            return true;
        } else {
            return false;
        }
    }

    private static void saveTournament() {
        // Layout: the round, 7 team ids, 168 result bytes in slot/round/side order, then
        // startSeed. That is 177 of 256 bytes. loadTournamentData must read them in the same
        // order.
        byte buffer[] = new byte[256];
        int i = 0;
        buffer[i++] = (byte) currentRound;
        for (int j = 0; j < 7; j++) {
            buffer[i++] = (byte) results_team[j];
        }

        for (int k = 0; k < 7; k++) {
            for (int l = 0; l < 12; l++) {
                for (int i1 = 0; i1 < 2; i1++) {
                    // The byte cast keeps -1 and values up to 127 intact.
                    buffer[i++] = (byte) results[k][l][i1];
                }

            }

        }
        buffer[i++] = (byte) startSeed;
        SaveData.getInstance().setRecord(0, buffer);
        SaveData.getInstance().save();
        System.out.println("LENGTH = " + i);
    }

    private static void loadTournamentData() {
        int j = 0;
        byte abyte0[] = null;
        abyte0 = SaveData.getInstance().getRecord(0);
        SaveData.getInstance().load();
        currentRound = abyte0[j++];
        for (int l = 0; l < 7; l++) {
            results_team[l] = abyte0[j++];
        }

        for (int k = 0; k < 7; k++) {
            for (int i1 = 0; i1 < 12; i1++) {
                for (int j1 = 0; j1 < 2; j1++) {
                    results[k][i1][j1] = abyte0[j++];
                }

            }

        }

        startSeed = abyte0[j];
    }
}
