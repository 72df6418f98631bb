/*
 * Runs a single-player tournament kept in static state: seven team slots with the player in slot
 * 0, six group rounds among slots 0 to 3 paired by matchPairs, then knockout levels 6 to 10
 * against slots 4, 5 and 6. Every result goes into a 7x12x2 goals table. start draws fresh teams
 * and open reads them back from SaveData. After each match, advanceRound records the goals from
 * MatchManager and then either ends the tournament by switching the controller to state 2, or
 * raises level and saves. The draw methods turn the same table into fixture rows and a group
 * table.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Tournament extends Scene {
    /**
     * Controller switched to state 2 whenever advanceRound ends the tournament.
     */
    private static GameController gameController;
    /**
     * Current round: 0 to 5 are group rounds and 6 to 10 knockout matches; it also equals the
     * number of rounds already recorded.
     */
    private static int level;
    /**
     * Slot 0 is the player's team, slots 1 to 3 the other group teams, and slots 4 to 6 the
     * knockout opponents.
     */
    private static int[] teamIds = new int[7];
    /**
     * Goals per slot per round, own goals first and conceded second; -1 marks an unplayed round.
     */
    private static int[][][] results = new int[7][12][2];
    private static final int[][] matchPairs;
    private static final String[] labels;
    /**
     * Index into labels, 0 to 7, naming the group letter shown in the table.
     */
    private static int groupIndex;
    private static Random random;

    /**
     * Resumes a saved tournament: the static state is read back before the scene is returned.
     */
    public static Tournament open(GameController gameController) {
        Tournament tournament = new Tournament();
        Tournament.gameController = gameController;
        loadState();
        return tournament;
    }

    /**
     * Starts a new tournament for the given team and sets SaveData slot 5 to 1, the flag that
     * hasSavedTournament reads and removeTournament clears.
     */
    public static Tournament start(int team, GameController gameController) {
        Tournament.gameController = gameController;
        reset(team);
        Tournament tournament = new Tournament();
        SaveData.getInstance().setSlot(5, 1);
        return tournament;
    }

    private static void reset(int team) {
        level = 0;
        groupIndex = randomInt(8);
        pickTeams(team);
        clearResults();
        // Saved at once, so a fresh tournament can be resumed through open.
        saveState();
    }

    /**
     * Each index gets the key (100 + r) * 100 + index with r from 0 to 999; index 5 with r = 250
     * gives 35005, and 35005 % 100 recovers 5. The player's entry is set to the bare team number,
     * below every key of 10000 or more, so after sorting it becomes slot 0. The six smallest
     * random keys fill slots 1 to 6. team must be 0 to 31.
     */
    private static void pickTeams(int team) {
        int[] packed = new int[32];
        for (int index = 0; index < 32; ++index) {
            packed[index] = (100 + randomInt(1000)) * 100 + index;
        }
        packed[team] = team;
        shellSort(packed);
        for (int index = 0; index < 7; ++index) {
            teamIds[index] = packed[index] % 100;
        }
    }

    private static void clearResults() {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 12; ++j) {
                results[i][j][0] = -1;
                results[i][j][1] = -1;
            }
        }
    }

    /**
     * Only clears the flag; the record written by saveState stays.
     */
    public static void removeTournament() {
        SaveData.getInstance().setSlot(5, 0);
        System.out.println("Active tournament was removed");
    }

    public static boolean hasSavedTournament() {
        if (SaveData.getInstance().getSlot(5) == 0) {
            return false;
        }
        return true;
    }

    private Tournament() {
    }

    public final void paint(Graphics graphics) {
    }

    public final void onKey(int code, int kind) {
    }

    public static int getPlayerTeam() {
        return teamIds[0];
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isGroupStage() {
        if (level < 6) {
            return true;
        }
        return false;
    }

    /**
     * In the group, the player is always first in its matchPairs row and meets the second entry.
     * In the knockout, 4 + (level / 2 - 3) gives slot 4 for levels 6 and 7, slot 5 for 8 and 9,
     * and slot 6 for 10.
     */
    public static int getOpponent() {
        int opponent;
        if (isGroupStage()) {
            opponent = teamIds[matchPairs[level][1]];
        } else {
            opponent = teamIds[4 + (level / 2 - 3)];
        }
        return opponent;
    }

    /**
     * Team 0's goals from MatchManager are credited to slot 0, the player.
     */
    public static void advanceRound() {
        if (isGroupStage()) {
            // The other group match is simulated with 0 to 4 goals per side.
            int home = randomInt(5);
            int away = randomInt(5);
            // Each match is written into both teams' rows, so each row reads own goals then
            // conceded.
            results[matchPairs[level][0]][level][0] = MatchManager.instance.teams[0].goals;
            results[matchPairs[level][0]][level][1] = MatchManager.instance.teams[1].goals;
            results[matchPairs[level][1]][level][0] = MatchManager.instance.teams[1].goals;
            results[matchPairs[level][1]][level][1] = MatchManager.instance.teams[0].goals;
            results[matchPairs[level][2]][level][0] = home;
            results[matchPairs[level][2]][level][1] = away;
            results[matchPairs[level][3]][level][0] = away;
            results[matchPairs[level][3]][level][1] = home;
            // After the sixth group round, slots 0 to 3 get points: 3 for a win, 1 for a draw.
            if (level == 5) {
                int[] points = new int[4];
                for (int i = 0; i < 4; ++i) {
                    for (int j = 0; j < level + 1; ++j) {
                        if (results[i][j][0] != -1) {
                            int goalsFor = results[i][j][0];
                            int goalsAgainst = results[i][j][1];
                            if (goalsFor > goalsAgainst) {
                                points[i] += 3;
                            }
                            if (goalsFor == goalsAgainst) {
                                points[i]++;
                            }
                            if (goalsFor < goalsAgainst) {
                                points[i] += 0;
                            }
                        }
                    }
                }
                // top keeps the player's points before sorting. Sorted ascending, the last two
                // entries are the two best totals, and the player goes out unless equal to one of
                // them. Points 7, 9, 4, 10 sort to 4, 7, 9, 10; 7 matches neither 10 nor 9, so the
                // tournament ends.
                int top = points[0];
                shellSort(points);
                if (points[points.length - 1] != top && points[points.length - 2] != top) {
                    // Returns before level is raised or the state saved.
                    removeTournament();
                    gameController.lastState = 2;
                    gameController.state = 2;
                    gameController.createScreen(2);
                    return;
                }
            }
        } else {
            results[0][level][0] = MatchManager.instance.teams[0].goals;
            results[0][level][1] = MatchManager.instance.teams[1].goals;
            results[4 + (level / 2 - 3)][level][0] = MatchManager.instance.teams[1].goals;
            results[4 + (level / 2 - 3)][level][1] = MatchManager.instance.teams[0].goals;
            // Only this leg's score counts. It is checked on levels 7 and 9, the second match
            // against each opponent, so a first-leg loss does not end the tournament.
            final boolean gameLost = results[0][level][0] < results[0][level][1];
            if (level % 2 == 1 && gameLost) {
                removeTournament();
                gameController.lastState = 2;
                gameController.state = 2;
                gameController.createScreen(2);
                return;
            }
            // The level-10 match against slot 6 ends the tournament whatever its score.
            if (level == 10) {
                System.out.println("END START");
                removeTournament();
                gameController.lastState = 2;
                gameController.state = 2;
                gameController.createScreen(2);
                return;
            }
        }
        ++level;
        saveState();
    }

    public final void onShow() {
    }

    public final void onHide() {
        Sound.getInstance().stopTrack();
    }

    /**
     * nextInt() % bound lies from -(bound - 1) to bound - 1, and negating negatives gives 0 to
     * bound - 1; a remainder of -2 for bound 5 becomes 2.
     */
    private static int randomInt(int bound) {
        int result;
        if ((result = Tournament.random.nextInt() % bound) < 0) {
            return -result;
        }
        return result;
    }

    /**
     * Sorts ascending in place with gap 3, then gap 1: 3 / 2 = 1 sets gap 1, and after that pass
     * the loop sets 0 and stops. The gap-1 pass is a plain insertion sort, so the result is fully
     * ordered.
     */
    private static void shellSort(int[] values) {
        int length = values.length;
        int gap = 3;
        while (gap > 0) {
            for (int i = 0; i < length; ++i) {
                int position;
                int current;
                for (position = i, current = values[i]; position >= gap && values[position - gap] > current; position -= gap) {
                    values[position] = values[position - gap];
                }
                values[position] = current;
            }
            if (gap / 2 != 0) {
                gap /= 2;
            } else if (gap == 1) {
                gap = 0;
            } else {
                gap = 1;
            }
        }
    }

    /**
     * Draws only the fixtures that include the player's team, stacked from y = 23 with no gaps.
     * Row height is 144 divided by the fixture count: 12 group fixtures give 12 pixels and 2
     * knockout legs give 72. The columns hold the home name, the score and the away name, each 40
     * pixels wide on a 42-pixel step.
     */
    private void drawStandings(Graphics graphics, int[] homeTeams, int[] homeScores, int[] awayTeams, int[] awayScores) {
        int rowHeight = 144 / homeTeams.length + 0;
        graphics.setColor(13, 90, 13);
        String[][] cells = new String[homeTeams.length][];
        String[] names = GameData.getInstance().labels;
        for (int index = 0; index < homeTeams.length; ++index) {
            String[] row;
            (row = new String[3])[0] = names[homeTeams[index]];
            // Both scores -1 means the match has not been played.
            if (homeScores[index] == -1 && awayScores[index] == -1) {
                row[1] = "- / -";
            } else {
                row[1] = String.valueOf(homeScores[index]) + " - " + String.valueOf(awayScores[index]);
            }
            row[2] = names[awayTeams[index]];
            cells[index] = row;
        }
        int rowIndex = 0;
        for (int i = 0; i < awayScores.length; ++i) {
            if (homeTeams[i] == getPlayerTeam() || awayTeams[i] == getPlayerTeam()) {
                graphics.setColor(15, 80, 15);
                graphics.fillRoundRect(0, 23 + rowHeight * rowIndex, 128, rowHeight - 1, 10, 10);
                graphics.setColor(30, 100, 30);
                for (int column = 0; column < 3; ++column) {
                    graphics.fillRoundRect(0 + column * 42, 23 + rowHeight * rowIndex, 40, rowHeight - 1, 10, 10);
                    // Outlines the cell whose text equals the player's team name.
                    if (names[getPlayerTeam()].equals(cells[i][column])) {
                        int color = graphics.getColor();
                        graphics.setColor(16776960);
                        graphics.drawRect(0 + column * 42, 23 + rowHeight * rowIndex, 40, rowHeight - 1);
                        graphics.setColor(color);
                    }
                    if (column != 1) {
                        FontRenderer.drawText(cells[i][column], graphics, 0 + column * 42 + 21 - FontRenderer.measureWidth(cells[i][column], 0) / 2, 23 + rowHeight * rowIndex + 0, 0);
                    } else {
                        FontRenderer.drawCenteredText(cells[i][column], graphics, 23 + rowHeight * rowIndex + 0, 0);
                    }
                }
                ++rowIndex;
            }
        }
    }

    /**
     * Draws a 4-team table with team, played, wins, draws, losses and points in 21-pixel columns.
     * group selects the group letter.
     */
    private void drawRoundTable(Graphics graphics, int group, int[] teamIds, int[] played, int[] wins, int[] draws, int[] losses, int[] points) {
        // Five background bars at y = 14 * row + 12: a header bar at 26 and team bars at 40, 54,
        // 68 and 82. Each bar holds six 16-pixel cells on a 21-pixel step.
        for (int row = 1; row < 6; ++row) {
            graphics.setColor(15, 80, 15);
            graphics.fillRoundRect(0, 14 * row + 17 - 5, 128, 12, 10, 10);
            for (int column = 0; column < 6; ++column) {
                graphics.setColor(30, 100, 30);
                graphics.fillRect(column * 21 + 3, 14 * row + 17 - 5, 16, 12);
            }
        }
        FontRenderer.drawCenteredText(Strings.get(38) + " " + Tournament.labels[group], graphics, 16, 0);
        String[] headers;
        // Headers come from string array 10, each centered in its 21-pixel column, the first over
        // the team column.
        FontRenderer.drawText((headers = Strings.getStringArray(10))[0], graphics, 0 + (21 - FontRenderer.measureWidth(headers[0], 0)) / 2, 38 - FontRenderer.getSpacing(0), 0);
        for (int row = 1; row < headers.length; ++row) {
            FontRenderer.drawText(headers[row], graphics, row * 21 + 0 + (21 - FontRenderer.measureWidth(headers[row], 0)) / 2, 38 - FontRenderer.getSpacing(0), 0);
        }
        final int[] rowOrder = {0, 1, 2, 3};
        int[][] stats;
        (stats = new int[5][])[0] = played;
        stats[1] = wins;
        stats[2] = draws;
        stats[3] = losses;
        stats[4] = points;
        // Teams are listed in slot order 0 to 3, not sorted by points, and each stat is centered
        // in columns 1 to 5.
        for (int row = 0; row < 4; ++row) {
            int rowIndex = row;
            drawTeamCell(graphics, 21, 14, 0, (row + 2) * 14 + 17, teamIds[row]);
            for (int statIndex = 0; statIndex < stats.length; ++statIndex) {
                FontRenderer.drawText(new StringBuffer("").append(stats[statIndex][rowIndex]).toString(), graphics, (statIndex + 1) * 21 + 0 + (21 - FontRenderer.measureWidth(new StringBuffer("").append(stats[statIndex][rowIndex]).toString(), 0)) / 2, (row + 2) * 14 + 17 + 7 - FontRenderer.getSpacing(0), 0);
            }
        }
    }

    /**
     * Centers the name in a cell of the given width and outlines it for the player's team; with
     * height 14, the text top is y - 5.
     */
    private void drawTeamCell(Graphics graphics, int width, int height, int x, int y, int teamId) {
        String[] names;
        String name;
        FontRenderer.drawText(name = (names = GameData.getInstance().labels)[teamId], graphics, x + (width - FontRenderer.measureWidth(name, 0)) / 2, y - 5 + (height - 14) / 2, 0);
        if (getPlayerTeam() == teamId) {
            graphics.setColor(16776960);
            graphics.drawRect(x + (width - FontRenderer.measureWidth(name, 0)) / 2, y - 5 + (height - 14) / 2, FontRenderer.measureWidth(name, 0), 13);
        }
    }

    public final void drawResults(Graphics graphics) {
        // Every slot is shown as having played level rounds. Results are counted over rounds 0 to
        // level - 1 with the same 3 and 1 point rule as advanceRound.
        final int[] played = {Tournament.level, Tournament.level, Tournament.level, Tournament.level};
        final int[] wins = new int[4];
        final int[] draws = new int[4];
        final int[] losses = new int[4];
        final int[] points = new int[4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < Tournament.level; ++j) {
                final int goalsFor = Tournament.results[i][j][0];
                final int goalsAgainst = Tournament.results[i][j][1];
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
        drawRoundTable(graphics, Tournament.groupIndex, Tournament.teamIds, played, wins, draws, losses, points);
    }

    public final void drawBracket(Graphics graphics) {
        // Lays out all 12 group fixtures, two per round, at indexes 2i and 2i + 1. In odd rounds
        // both fixtures swap home and away and trade places; round 1 gives slot 3 against slot 2
        // at index 2 and slot 1 against slot 0 at index 3.
        if (isGroupStage()) {
            int[] homeTeams = new int[12];
            int[] awayTeams = new int[12];
            int[] homeScores = new int[12];
            int[] awayScores = new int[12];
            for (int i = 0; i < 6; ++i) {
                if (i % 2 == 0) {
                    homeTeams[i * 2 + 0] = teamIds[matchPairs[i][0]];
                    awayTeams[i * 2 + 0] = teamIds[matchPairs[i][1]];
                    // Each team's score comes from the own-goals column of its own row.
                    homeScores[i * 2 + 0] = results[matchPairs[i][0]][i][0];
                    awayScores[i * 2 + 0] = results[matchPairs[i][1]][i][0];
                    homeTeams[i * 2 + 1] = teamIds[matchPairs[i][2]];
                    awayTeams[i * 2 + 1] = teamIds[matchPairs[i][3]];
                    homeScores[i * 2 + 1] = results[matchPairs[i][2]][i][0];
                    awayScores[i * 2 + 1] = results[matchPairs[i][3]][i][0];
                } else {
                    homeTeams[i * 2 + 1] = teamIds[matchPairs[i][1]];
                    awayTeams[i * 2 + 1] = teamIds[matchPairs[i][0]];
                    homeScores[i * 2 + 1] = results[matchPairs[i][1]][i][0];
                    awayScores[i * 2 + 1] = results[matchPairs[i][0]][i][0];
                    homeTeams[i * 2 + 0] = teamIds[matchPairs[i][3]];
                    awayTeams[i * 2 + 0] = teamIds[matchPairs[i][2]];
                    homeScores[i * 2 + 0] = results[matchPairs[i][3]][i][0];
                    awayScores[i * 2 + 0] = results[matchPairs[i][2]][i][0];
                }
            }
            drawStandings(graphics, homeTeams, homeScores, awayTeams, awayScores);
            return;
        }
        int[] homeTeams = new int[2];
        int[] awayTeams = new int[2];
        int[] homeScores = new int[2];
        int[] awayScores = new int[2];
        // Shows both legs of the current tie: level 8 gives legs 8 and 9 against slot 5, with the
        // player at home in the first.
        int first = level / 2 * 2;
        int second = level / 2 * 2 + 1;
        homeTeams[0] = teamIds[0];
        awayTeams[0] = teamIds[4 + (level / 2 - 3)];
        homeScores[0] = results[0][first][0];
        awayScores[0] = results[4 + (level / 2 - 3)][first][0];
        homeTeams[1] = teamIds[4 + (level / 2 - 3)];
        awayTeams[1] = teamIds[0];
        homeScores[1] = results[4 + (level / 2 - 3)][second][0];
        awayScores[1] = results[0][second][0];
        drawStandings(graphics, homeTeams, homeScores, awayTeams, awayScores);
    }

    /**
     * Unlike isGroupStage, this also includes level 6, the first knockout leg.
     */
    public static boolean isEarlyStage() {
        if (level <= 6) {
            return true;
        }
        return false;
    }

    /**
     * Layout is level, 7 team ids, 7*12*2 results, then groupIndex: 177 bytes in a 256-byte buffer. Each
     * value is cast to a signed byte, so -1 survives, and team ids below 32 fit. loadState must
     * read the same order.
     */
    private static void saveState() {
        int index = 0;
        byte[] bytes = new byte[256];
        bytes[index++] = (byte) level;
        for (int slot = 0; slot < 7; ++slot) {
            bytes[index++] = (byte) teamIds[slot];
        }
        for (int slot = 0; slot < 7; ++slot) {
            for (int round = 0; round < 12; ++round) {
                for (int side = 0; side < 2; ++side) {
                    bytes[index++] = (byte) results[slot][round][side];
                }
            }
        }
        bytes[index++] = (byte) groupIndex;
        // Stored as record 0, then SaveData.save is called.
        SaveData.getInstance().setRecord(0, bytes);
        SaveData.getInstance().save();
        System.out.println("LENGTH = " + index);
    }

    private static void loadState() {
        int index = 0;
        // Each byte widens back to int with its sign, so a stored -1 returns as -1.
        byte[] bytes = SaveData.getInstance().getRecord(0);
        SaveData.getInstance().load();
        Tournament.level = bytes[index++];
        for (int slot = 0; slot < 7; ++slot) {
            teamIds[slot] = bytes[index++];
        }
        for (int slot = 0; slot < 7; ++slot) {
            for (int round = 0; round < 12; ++round) {
                for (int side = 0; side < 2; ++side) {
                    Tournament.results[slot][round][side] = bytes[index++];
                }
            }
        }
        // groupIndex is the byte at index 176, after 1 + 7 + 168 values.
        Tournament.groupIndex = bytes[index];
    }

    static {
        Tournament.random = new Random();
        // Each pairing fills two consecutive rows, so every pair of group teams meets twice, and
        // slot 0 always comes first.
        matchPairs = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 2, 1, 3}, {0, 2, 1, 3}, {0, 3, 1, 2}, {0, 3, 1, 2}};
        labels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    }
}
