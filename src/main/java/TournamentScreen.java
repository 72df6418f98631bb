/*
 * Runs a single-player tournament kept entirely in static fields: seven team slots, a per-slot
 * table of goals for and against over up to twelve rounds, the round counter and a group letter.
 * Rounds 0 to 5 are a group of slots 0 to 3 that follows gameplan, with the player's team in slot
 * 0. Rounds 6 to 10 are knockout ties against slots 4, 5 and 6. playRound records each finished
 * match from MatchManager and either ends the run through the GameController or saves to record 0,
 * which resumeTournament reads back. The drawing methods turn the same arrays into a group table
 * and a fixture list.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TournamentScreen extends BaseScreen {

    /**
     * Must be at least 7 and at most 100 for shuffleTeams to pick seven teams and recover their
     * ids from the sort keys.
     */
    private static final int TEAMS_COUNT = GameData.teamCount;
    private static int currentRound = 0;
    private static GameController controller;
    private static int[] teamIds = new int[7];
    /**
     * Indexed by slot, round and side. Side 0 holds the slot's own goals and side 1 its
     * opponent's, and -1 marks a match not yet played.
     */
    private static int[][][] results = new int[7][12][2];
    /**
     * One row per group round. Columns 0 and 1 meet, with slot 0 always the player, and columns 2
     * and 3 play a simulated match. Each pairing comes up in two consecutive rounds.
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
    private static int groupIndex;
    private static Random random = new Random();

    /**
     * This restores the saved run. startTournament is the one that builds a fresh run.
     */
    public static TournamentScreen resumeTournament(GameController gc) {
        TournamentScreen tournScr = new TournamentScreen();
        controller = gc;
        loadTournamentData();
        return tournScr;
    }

    public static TournamentScreen startTournament(int teamId, GameController gc) {
        controller = gc;
        initTournament(teamId);
        TournamentScreen tournScr = new TournamentScreen();
        // hasTournament reports slot 5 set to 1, and removeTournament resets it to 0.
        SaveData.getInstance().setSlot(5, 1);
        return tournScr;
    }

    private static void initTournament(int teamId) {
        currentRound = 0;
        // groupIndex is 0-7 and indexes letters for the group label.
        groupIndex = nextRandom(8);
        shuffleTeams(teamId);
        clearResults();
        saveTournament();
    }

    private static void shuffleTeams(int teamId) {       
        
    	int[] order = new int[TEAMS_COUNT];
    	
        for (int i = 0; i < TEAMS_COUNT; i++) {
            // Each key is 10000 plus a random multiple of 100, with the team index in the last two
            // digits. Example: i = 5 with a draw of 42 gives 14205, and 14205 % 100 = 5.
            order[i] = ((100 + nextRandom(1000)) * 100 + i);
        }
        
        // the chosen team gets the smallest key so it always sorts first
        order[teamId] = teamId;
        // Sorting ascending puts the other teams in random order behind the player. The distinct
        // last two digits rule out equal keys.
        shellSort(order);
        
        for (int i = 0; i < 7; i++) {
            // Only the first seven teams are kept: slot 0 is the player, slots 1 to 3 complete the
            // group, and slots 4 to 6 are the knockout opponents.
            teamIds[i] = order[i] % 100;
        }
        
    }

    private static void clearResults() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 12; j++) {
                // -1 is the not-played marker that drawStandings shows as "- / -".
                results[i][j][0] = -1;
                results[i][j][1] = -1;
            }
        }
    }

    public static void removeTournament() {
        // Only the flag is cleared; record 0 keeps the last saved data.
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

    public static int getPlayerTeam() {
        return teamIds[0];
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
            team = teamIds[gameplan[currentRound][1]];
        } else {
            // The knockout opponent's slot is 4 + round/2 - 3. Rounds 6 and 7 give slot 4, rounds
            // 8 and 9 give slot 5, and round 10 gives slot 6.
            team = teamIds[4 + (currentRound / 2 - 3)];
        }
        return team;
    }

    public static void playRound() {
        if (isGroupStage()) {
            // The non-player group match is drawn at random, with each side scoring 0 to 4 goals.
            int homeGoals = nextRandom(5);
            int awayGoals = nextRandom(5);
            // Each match is written twice, once per side, so every slot reads its own goals in
            // side 0. Slot 0's goals come from MatchManager teams[0].
            results[gameplan[currentRound][0]][currentRound][0] = MatchManager.instance.teams[0].goals;
            results[gameplan[currentRound][0]][currentRound][1] = MatchManager.instance.teams[1].goals;
            results[gameplan[currentRound][1]][currentRound][0] = MatchManager.instance.teams[1].goals;
            results[gameplan[currentRound][1]][currentRound][1] = MatchManager.instance.teams[0].goals;
            results[gameplan[currentRound][2]][currentRound][0] = homeGoals;
            results[gameplan[currentRound][2]][currentRound][1] = awayGoals;
            results[gameplan[currentRound][3]][currentRound][0] = awayGoals;
            results[gameplan[currentRound][3]][currentRound][1] = homeGoals;
            // After the last group round, points are 3 per win and 1 per draw over rounds 0 to 5,
            // skipping -1 entries.
            if (currentRound == 5) {
                int[] points = new int[4];
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < currentRound + 1; j++) {
                        if (results[i][j][0] != -1) {
                            int goalsFor = results[i][j][0];
                            int goalsAgainst = results[i][j][1];
                            if (goalsFor > goalsAgainst) {
                                points[i] += 3;
                            } else if (goalsFor == goalsAgainst) {
                                points[i] += 1;
                            } else {
                                points[i] += 0;
                            }
                        }
                    }
                }
                int playerPoints = points[0];
                // The array is sorted ascending in place, which is why the player's total was
                // copied first. The player goes through if that total equals either of the two
                // highest, ties included. Example: totals 7, 9, 4, 7 sort to 4, 7, 7, 9, so a
                // player on 7 advances.
                shellSort(points);
                if (points[points.length - 1] == playerPoints || points[points.length - 2] == playerPoints) {
                } else {
                    // Elimination returns before the round counter moves or anything is saved.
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
            // A draw counts as not lost. Only this match's score is checked, not the two legs
            // added together.
            boolean gameLost = results[0][currentRound][0] < results[0][currentRound][1];
            boolean isSecondLeg = currentRound % 2 == 1;
            // Only an odd, second-leg round can eliminate; losing round 6 or 8 alone moves on to
            // the next leg.
            if (isSecondLeg && gameLost) {
                removeTournament();
                controller.lastState = 2;
                controller.state = 2;
                controller.createScreen(2);
                return;
            }
            // Round 10 is a single match against slot 6 and always ends the run: screen 64 on a
            // win or draw, screen 2 on a loss.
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
        // Reached only when the run continues, so the saved record always holds the next round to
        // play.
        currentRound++;
        saveTournament();
    }

    public void onShow() {
    }

    public void onHide() {
        SoundPlayer.getInstance().closePlayer();
    }
    
    private static int nextRandom(int i) {
        // nextInt() % i keeps the sign of nextInt, so negating a negative remainder gives 0 to
        // i-1. Example: -13 % 8 = -5, which is returned as 5.
        int j = random.nextInt() % i;
        if (j < 0) {
            return -j;
        } else {
            return j;
        }
    }

    private static void shellSort(int[] a) {
        int n = a.length;
        // The gaps run 3 then 1. The final gap-1 pass is a plain insertion sort, so the array ends
        // in ascending order.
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
            // From 3, 3/2 = 1 sets the gap to 1. From 1, 1/2 = 0 and h == 1, which ends the loop.
            if (h / 2 != 0) {
                h = h / 2;
            } else if (h == 1) {
                h = 0;
            } else {
                h = 1;
            }
        }
    }

    private void drawStandings(Graphics g, int homeTeams[], int homeScores[], int awayScores[], int awayTeams[]) {

        // The 144 px are split among all entries, not just the drawn ones: 12 entries give 12 px
        // rows and 2 give 72 px rows.
        int rowHeight = 144 / homeTeams.length;
        g.setColor(13,90,13);
        String cells[][] = new String[homeTeams.length][];
        String names[] = GameData.getInstance().labels;
        for (int index = 0; index < homeTeams.length; index++) {
            String[] row = new String[3];
            row[0] = names[homeTeams[index]];
            if (homeScores[index] == -1 && awayScores[index] == -1) {
                row[1] = "- / -";
            } else {
                row[1] = String.valueOf(homeScores[index]) + " - " + String.valueOf(awayScores[index]);
            }
            row[2] = names[awayTeams[index]];
            cells[index] = row;
        }

        int rowIndex = 0;
        for (int l = 0; l < awayScores.length; l++) {
            // Only matches involving the player's team are drawn, packed upward by rowIndex.
            if (homeTeams[l] != getPlayerTeam() && awayTeams[l] != getPlayerTeam()) {
                continue;
            }
            g.setColor(15,80,15);
            g.fillRoundRect(0, 26 + rowIndex * rowHeight, 132, rowHeight - 1, 10, 10);
            g.setColor(30,100,30);            
            for (int column = 0; column < 3; column++) {
                // Three 42 px cells on a 44 px pitch span the 132 px width. A cell whose text
                // equals the player's team name gets a yellow outline.
                g.fillRoundRect(0 + column * 44, 26 + rowIndex * rowHeight, 42, rowHeight - 1, 10, 10);
                if (names[getPlayerTeam()].equals(cells[l][column])) {
                    int color = g.getColor();
                    g.setColor(0x00ffff00);
                    g.drawRect(0 + column * 44, 26 + rowIndex * rowHeight, 42, rowHeight - 1);
                    g.setColor(color);
                }
                // Name columns are centred on their own cell. The score text is placed by
                // drawTextCentered, which takes only a y coordinate.
                if (column != 1) {
                    BitmapFont.drawText(cells[l][column], g, column * 44 + 22 - BitmapFont.getTextWidth(cells[l][column], 0) / 2, 26 + rowIndex * rowHeight + 0, 0);
                } else {
                    BitmapFont.drawTextCentered(cells[l][column], g, 26 + rowIndex * rowHeight + 0, 0);
                }
            }

            rowIndex++;
        }

    }

    /**
     * Four team rows and five 22 px number columns. group must be 0-7 to index letters.
     */
    private void drawTable(Graphics g, int group, int teamIds[], int played[], int wins[], int draws[], int losses[], int points[]) {
        
        // Draws five banded rows, one for the header and four for teams, each split into six 17 px
        // cells on a 22 px pitch.
        for (int j = 1; j < 6; j++) {
        	
            g.setColor(15,80,15);
            g.fillRoundRect(0, 14 + 22 * j - 5, 132, 20, 10, 10);
            
            for (int column = 0; column < 6; column++) {
                g.setColor(30,100,30);
                g.fillRect(column * 22 + 3, 14 + 22 * j - 5, 17, 20);
            }
        }

        // The title joins string 38 with the group letter and is centred at y 18.
        BitmapFont.drawTextCentered(Strings.get(38) + " " + letters[group], g, 12 + 6, 0);
        String headers[] = Strings.getStringArray(10);
        BitmapFont.drawText(headers[0], g, 0 + (22 - BitmapFont.getTextWidth(headers[0], 0)) / 2, 35 + 12 - BitmapFont.getLineHeight(0), 0);
        for (int column = 1; column < headers.length; column++) {
            BitmapFont.drawText(headers[column], g, column * 22 + 0 + (22 - BitmapFont.getTextWidth(headers[column], 0)) / 2, 35 + 12 - BitmapFont.getLineHeight(0), 0);
        }
        
        
        // This is the identity order, so teams are listed by slot, not sorted by points.
        int rowOrder[] = {
            0, 1, 2, 3
        };
        int stats[][] = new int[5][];
        stats[0] = played;
        stats[1] = wins;
        stats[2] = draws;
        stats[3] = losses;
        stats[4] = points;        

        for (int row = 0; row < 4; row++) {
            int rowIndex = rowOrder[row];
            // The name goes in column 0 and stat k in column k+1, each centred in its 22 px cell.
            drawTeamName(g, 22, 22, 0, (row + 2) * 22 + 14, teamIds[row]);
            for (int statIndex = 0; statIndex < stats.length; statIndex++) {
                String s = "" + stats[statIndex][rowIndex];
                BitmapFont.drawText(s, g, (statIndex + 1) * 22 + 0 + (22 - BitmapFont.getTextWidth(s, 0)) / 2, (row + 2) * 22 + 14 + 11 - BitmapFont.getLineHeight(0), 0);
            }

        }

    }

    private void drawTeamName(Graphics g, int width, int height, int x, int y, int teamId)
    {
        String names[] = GameData.getInstance().labels;
    	BitmapFont.drawText(names[teamId], g, x + (width - BitmapFont.getTextWidth(names[teamId], 0)) / 2, y - 5 + (height - 13) / 2, 0);
    	// The player's name gets a yellow box as wide as the text and 12 px high.
    	if(getPlayerTeam() == teamId) {   	
            g.setColor(0x00ffff00);
            g.drawRect(x + (width - BitmapFont.getTextWidth(names[teamId], 0)) / 2, y - 5 + (height - 13) / 2, BitmapFont.getTextWidth(names[teamId], 0), 12);
    	}
    }

    public final void drawGroupTable(Graphics g) {
        // Every team has played currentRound matches, because each group round involves all four
        // group slots.
        int played[] = {
            currentRound, currentRound, currentRound, currentRound
        };
        int wins[] = new int[4];
        int draws[] = new int[4];
        int losses[] = new int[4];
        int points[] = new int[4];
        for (int i = 0; i < 4; i++) {
            // Only rounds below currentRound are tallied, so -1 entries for rounds still to come
            // are left out.
            for (int j = 0; j < currentRound; j++) {
                int goalsFor = results[i][j][0];
                int goalsAgainst = results[i][j][1];
                if (goalsFor > goalsAgainst) {
                    wins[i]++;
                    points[i] += 3;
                }
                if (goalsFor == goalsAgainst) {
                    draws[i]++;
                    points[i]++;
                }
                if (goalsFor < goalsAgainst) {
                    losses[i]++;
                    points[i] += 0;
                }
            }

        }

        drawTable(g, groupIndex, teamIds, played, wins, draws, losses, points);
    }

    public final void drawBracket(Graphics g) {
        int homeTeams[];
        int awayTeams[];
        int homeScores[];
        int awayScores[];
        if (isGroupStage()) {
            homeTeams = new int[12];
            awayTeams = new int[12];
            homeScores = new int[12];
            awayScores = new int[12];
            // Each group round fills entries 2l and 2l+1. Odd rounds swap home and away and the
            // order of the two matches, as return fixtures. Scores use each slot's side-0 goals.
            for (int l = 0; l < 6; l++) {
                if (l % 2 == 0) {
                    homeTeams[l * 2 + 0] = teamIds[gameplan[l][0]];
                    awayTeams[l * 2 + 0] = teamIds[gameplan[l][1]];
                    homeScores[l * 2 + 0] = results[gameplan[l][0]][l][0];
                    awayScores[l * 2 + 0] = results[gameplan[l][1]][l][0];
                    homeTeams[l * 2 + 1] = teamIds[gameplan[l][2]];
                    awayTeams[l * 2 + 1] = teamIds[gameplan[l][3]];
                    homeScores[l * 2 + 1] = results[gameplan[l][2]][l][0];
                    awayScores[l * 2 + 1] = results[gameplan[l][3]][l][0];
                } else {
                    homeTeams[l * 2 + 1] = teamIds[gameplan[l][1]];
                    awayTeams[l * 2 + 1] = teamIds[gameplan[l][0]];
                    homeScores[l * 2 + 1] = results[gameplan[l][1]][l][0];
                    awayScores[l * 2 + 1] = results[gameplan[l][0]][l][0];
                    homeTeams[l * 2 + 0] = teamIds[gameplan[l][3]];
                    awayTeams[l * 2 + 0] = teamIds[gameplan[l][2]];
                    homeScores[l * 2 + 0] = results[gameplan[l][3]][l][0];
                    awayScores[l * 2 + 0] = results[gameplan[l][2]][l][0];
                }
            }

        } else {
            homeTeams = new int[2];
            awayTeams = new int[2];
            homeScores = new int[2];
            awayScores = new int[2];
            // i and j are the two rounds of the current tie; at round 7, i = 6 and j = 7. For the
            // final at round 10, j is 11, which playRound never writes, so that row shows "- / -".
            int i = currentRound / 2 * 2;
            int j = currentRound / 2 * 2 + 1;
            homeTeams[0] = teamIds[0];
            awayTeams[0] = teamIds[4 + (currentRound / 2 - 3)];
            homeScores[0] = results[0][i][0];
            awayScores[0] = results[4 + (currentRound / 2 - 3)][i][0];
            homeTeams[1] = teamIds[4 + (currentRound / 2 - 3)];
            awayTeams[1] = teamIds[0];
            homeScores[1] = results[4 + (currentRound / 2 - 3)][j][0];
            awayScores[1] = results[0][j][0];
        }
        drawStandings(g, homeTeams, homeScores, awayScores, awayTeams);
    }

    public static boolean hasMoreRounds() {
        // Stays true through round 6, the first knockout round, and is false from round 7 on.
        if (currentRound <= 6) {
            return true;
        } else {
            return false;
        }
    }

    private static void saveTournament() {
        // Layout: the round, 7 team ids, 168 result bytes in slot/round/side order, then
        // groupIndex. That is 177 of 256 bytes. loadTournamentData must read them in the same
        // order.
        byte buffer[] = new byte[256];
        int i = 0;
        // Casting to byte keeps the -1 markers, because reading them back sign-extends them to -1.
        buffer[i++] = (byte) currentRound;
        for (int j = 0; j < 7; j++) {
            buffer[i++] = (byte) teamIds[j];
        }

        for (int k = 0; k < 7; k++) {
            for (int l = 0; l < 12; l++) {
                for (int side = 0; side < 2; side++) {
                    buffer[i++] = (byte) results[k][l][side];
                }

            }

        }
        buffer[i++] = (byte) groupIndex;
        SaveData.getInstance().setRecord(0, buffer);
        SaveData.getInstance().save();
        // Prints 177, the number of bytes written.
        System.out.println("LENGTH = " + i);
    }

    private static void loadTournamentData() {
        int j = 0;
        byte data[] = null;
        data = SaveData.getInstance().getRecord(0);
        SaveData.getInstance().load();
        // The field order must match saveTournament exactly. The last 79 bytes of the record are
        // ignored.
        currentRound = data[j++];
        for (int l = 0; l < 7; l++) {
            teamIds[l] = data[j++];
        }

        for (int k = 0; k < 7; k++) {
            for (int l = 0; l < 12; l++) {
                for (int side = 0; side < 2; side++) {
                    results[k][l][side] = data[j++];
                }

            }

        }

        // The last field, at offset 176, sets the group letter that drawTable shows.
        groupIndex = data[j];
    }
}
