public final class GameInput {
    public static boolean enabled = false;
    private static int state = 11;
    public static int lastKeyCode = 0;
    public static int keyRepeatCount = 0;

    public static void handleKey (int keyCode) {
        // In state 24 every key except 23 is dropped; 23 always resets the state to 11.
        if (state == 24 && keyCode != 23) return;
        if (keyCode == 23) {
            state = 11;
            return;
        }

        if (keyCode == 4 || keyCode == 11 || keyCode == 12)
            Game.view.screens[Game.sceneIndex].dispatch (
                    Game.view.screens[Game.sceneIndex].frameCounter, 0,
                    Game.view.screens[Game.sceneIndex].stateHolder);

        if (keyCode == 19) Engine.setLoopEnabled (false);
        if (keyCode == 18 || keyCode == 21 || keyCode == 20
                || keyCode == 3 || keyCode == 6 || keyCode == 7)
            Engine.setLoopEnabled (true);

        // state 21 ignores input until enough ticks have passed
        if (state == 21) {
            // While in state 21, keys are ignored until 25 ticks pass; in stage 4 a key 15 is
            // still remembered as pending.
            if (Engine.tickCounter < 25) {
                if (Game.stage == 4 && keyCode == 15) Game.pendingKey = keyCode;
                return;
            }
            Engine.tickCounter = 0;
        }

        if (keyCode == 21) Sound.getInstance ().stop ();

        // Stage 4 with key 4, or key 11 in state 4, records a pending key and re-enters as key 21,
        // which also stops sound and leaves state 21.
        if (Game.stage == 4 && keyCode == 4) {
            Game.pendingKey = 9;
            // The result is discarded, so this only advances the shared random sequence.
            Math.abs (Game.random.nextInt ());
            handleKey (21);
            return;
        }
        if (keyCode == 11 && state == 4) {
            Game.pendingKey = 11;
            Math.abs (Game.random.nextInt ());
            handleKey (21);
            return;
        }
        // Every key that reaches here becomes the new state, including the ones that only toggled
        // the loop.
        state = keyCode;

        if (keyCode == 0)
            Game.view.screens[Game.sceneIndex].dispatch (
                    Game.view.screens[Game.sceneIndex].frameCounter,
                    Game.view.screens[Game.sceneIndex].startX,
                    Game.view.screens[Game.sceneIndex].stateHolder);
    }

    public static int getState () { return state; }
}
