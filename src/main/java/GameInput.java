public final class GameInput {
    public static boolean enabled = false;
    private static int state = 11;
    public static int remaining = 0;
    public static int timer = 0;

    public static void setState (int newState) {
        // In state 24 every request except 23 is dropped; 23 always resets the state to 11.
        if (state == 24 && newState != 23) return;
        if (newState == 23) {
            state = 11;
            return;
        }

        if (newState == 4 || newState == 11 || newState == 12)
            Game.view.screens[Game.sceneIndex].dispatch (
                    Game.view.screens[Game.sceneIndex].frameCounter, 0,
                    Game.view.screens[Game.sceneIndex].stateHolder);

        if (newState == 19) Engine.setLoopEnabled (false);
        if (newState == 18 || newState == 21 || newState == 20
                || newState == 3 || newState == 6 || newState == 7)
            Engine.setLoopEnabled (true);

        // state 21 ignores requests until enough ticks have passed
        if (state == 21) {
            // While in state 21, requests are ignored until 25 ticks pass; in stage 4 a request
            // for 15 is still remembered as pending.
            if (Engine.tickCounter < 25) {
                if (Game.stage == 4 && newState == 15) Game.pendingKey = newState;
                return;
            }
            Engine.tickCounter = 0;
        }

        if (newState == 21) Sound.getInstance ().stop ();

        // Stage 4 with a request for 4, or 11 in state 4, records a pending state and re-enters as
        // 21, which also stops sound and leaves state 21.
        if (Game.stage == 4 && newState == 4) {
            Game.pendingKey = 9;
            // The result is discarded, so this only advances the shared random sequence.
            Math.abs (Game.random.nextInt ());
            setState (21);
            return;
        }
        if (newState == 11 && state == 4) {
            Game.pendingKey = 11;
            Math.abs (Game.random.nextInt ());
            setState (21);
            return;
        }
        // Every request that reaches here becomes the new state, including the ones that only
        // toggled the loop.
        state = newState;

        if (newState == 0)
            Game.view.screens[Game.sceneIndex].dispatch (
                    Game.view.screens[Game.sceneIndex].frameCounter,
                    Game.view.screens[Game.sceneIndex].startX,
                    Game.view.screens[Game.sceneIndex].stateHolder);
    }

    public static int getState () { return state; }
}
