/**
 * What GameScreen2.loadGame starts a match from: the saved match bytes (null for a new match) and
 * the two team ids.
 */
public final class SaveState {
    public byte[] state;
    public int firstValue;
    public int secondValue;

    public SaveState(byte[] state, int firstValue, int secondValue) {
        this.state = state;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
