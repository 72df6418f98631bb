/**
 * The referee. MatchManager builds one per match and updates it every frame; a foul break (state
 * 16) runs on, and the fouling player may be sent off, only while the whistle is blown.
 */
public final class Input {
    private static boolean whistleBlown = false;

    public final void update() {
        whistleBlown = Settings.getState() == 16;
    }

    public static boolean isWhistleBlown() {
        return whistleBlown;
    }
}
