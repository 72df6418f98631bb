/**
 * What GameScreen2.loadGame starts a match from: the saved match bytes (null for a new match) and
 * the two team ids.
 */
public final class SaveState {
    public byte[] state;
    public int firstTeam;
    public int secondTeam;

    public SaveState(byte[] state, int firstTeam, int secondTeam) {
        this.state = state;
        this.firstTeam = firstTeam;
        this.secondTeam = secondTeam;
    }
}
