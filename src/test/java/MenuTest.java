/*
 * Drives the game's main menu by key presses through Phone, polling the controller's menu state
 * until each screen is up, then checks pixels, saved slots and sound fields. All tests share one
 * emulator start through startOnce, so a later test sees the game as an earlier one left it. The
 * first test opens each menu item, then changes the options and checks they are saved and applied.
 * The second drives both menu box classes directly through reflection. The third checks that
 * playing a kick closes the player it replaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every main-menu item opens its screen, back returns, and the options are saved and applied. */
public class MenuTest {
    /**
     * Set by the first startOnce call and reused by every later test in the class.
     */
    static football midlet;

    /** The tests of this class share one start of the game. */
    static void startOnce() throws Exception {
        // Only the first call starts the emulator; later calls keep the running game.
        if (midlet == null) {
            midlet = Phone.start();
        }
    }

    static int state() {
        return midlet.game.menu.state;
    }

    /**
     * Counts rows from the current highlight, so row equals the menu index only when the highlight
     * sits on the first row, as it does after arriving at the main menu.
     */
    static void open(int row, int expected) throws Exception {
        for (int i = 0; i < row; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.until("screen " + expected, 3000, () -> state() == expected);
    }

    /**
     * State 1 is the main menu in every wait of this class.
     */
    static void back() throws Exception {
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", 3000, () -> state() == 1);
    }

    @Test
    public void mainMenuItemsOpenTheirScreensAndOptionsAreSavedAndApplied() throws Exception {
        startOnce();
        // The long limit covers the splash shown before the main menu.
        Phone.until("the main menu", 20000, () -> state() == 1);
        open(0, 3);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", 3000, () -> state() == 1);
        // Rows 2 to 4 open states 15 to 17 (13 + row); each page is captured, moved four rows down
        // and captured again.
        for (int row = 2; row <= 4; row++) {
            open(row, 13 + row);
            byte[] before = pixels(Phone.screen("page-" + row));
            for (int i = 0; i < 4; i++) {
                Phone.key(Phone.DOWN);
            }
            Thread.sleep(200);
            if (row != 4) {
                // Different hashes of the two captures mean the page moved; row 4 is only
                // captured, not compared.
                assertNotEquals("page " + row + " scrolls", java.util.Arrays.hashCode(before), java.util.Arrays.hashCode(pixels(Phone.screen("page-" + row + "-down"))));
            }
            back();
        }

        // The theme plays in the menus; sound off silences it and is saved in slot 0.
        assertEquals(3, Phone.field(SoundPlayer.getInstance(), "currentSound"));
        // Row 1 opens the options (state 6); RIGHT changes the first row and FIRE confirms, which
        // returns to the main menu.
        open(1, 6);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", 3000, () -> state() == 1);
        assertEquals(1, saved(0));
        assertNull(Phone.field(SoundPlayer.getInstance(), "player"));
        // Opening and leaving another screen must not start the theme again while sound is off.
        open(0, 3);
        back();
        assertNull(Phone.field(SoundPlayer.getInstance(), "player"));

        // Language, difficulty, time, formation and strategy; the formation row previews the team.
        open(1, 6);
        // RIGHT on the first row turns sound back on, which slot 0 later reads as 0.
        Phone.key(Phone.RIGHT);
        // Each DOWN then RIGHT steps rows 1 to 4 one value on, which slots 1 to 4 read as 1 after
        // saving.
        for (int row = 1; row <= 4; row++) {
            Phone.key(Phone.DOWN);
            Phone.key(Phone.RIGHT);
        }
        Thread.sleep(300);
        // The tempo already reads 1 before the options are confirmed.
        assertEquals(1, Engine.focusTeam.tempo);
        Phone.screen("formation-preview");
        // A fifth row is stepped LEFT once before FIRE saves everything.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", 3000, () -> state() == 1);
        assertEquals(0, saved(0));
        assertEquals(1, saved(1));
        assertEquals(1, saved(2));
        assertEquals(1, saved(3));
        assertEquals(1, saved(4));
        assertEquals(2, saved(7));
        // The language takes effect at once: menu block 3 and the team names read in Italian.
        assertEquals("MENU PRINCIPALE", Strings.getStringArray(3)[0]);
        assertEquals("GERMANIA", GameData.getInstance().names[0]);
        assertEquals("no string block holds goal texts", 0, Strings.getStringArray(11).length);
        Phone.screen("main-menu-italian");
        assertEquals(3, Phone.field(SoundPlayer.getInstance(), "currentSound"));
        assertTrue(Phone.field(SoundPlayer.getInstance(), "player") != null);
    }

    /** Both menu boxes: text rows are stepped over and the selected row is kept in view. */
    @Test
    public void menusSelectPastTextRowsAndScrollToTheSelection() throws Exception {
        startOnce();
        // Both classes get the same ten rows, text at 0 and 2, options elsewhere; Menu needs init
        // and MenuScreen2 show before rows are added.
        for (BaseScreen page : new BaseScreen[] { new Menu("T"), new MenuScreen2("T") }) {
            page.getClass().getMethod(page instanceof Menu ? "init" : "show").invoke(page);
            java.lang.reflect.Method add = page.getClass().getMethod("addItem", MenuRow.class);
            java.lang.reflect.Method item = page.getClass().getMethod("getItem", int.class);
            for (int i = 0; i < 10; i++) {
                add.invoke(page, i == 0 || i == 2 ? new TextItem("TEXT") : new SelectMenu("PICK", null));
            }
            String name = page.getClass().getName();
            // Row 0 is text, so the highlight starts on row 1.
            assertTrue(name + ": the first option after a heading", ((MenuRow) item.invoke(page, 1)).isHighlighted());
            page.handleKey(Phone.DOWN, 0);
            assertTrue(name + ": down steps over a text row", ((MenuRow) item.invoke(page, 3)).isHighlighted());
            assertFalse(((MenuRow) item.invoke(page, 1)).isHighlighted());
            // Six more DOWNs from row 3 reach row 9, since rows 4 to 9 are all options.
            for (int i = 0; i < 6; i++) {
                page.handleKey(Phone.DOWN, 0);
            }
            // Row 9 starts at 13 + 15 + 13 + 6 * 15 = 131 pixels; the box shows 91 of them.
            int offset = (Integer) Phone.field(page, "scrollOffset");
            // Row 9's top must fall inside the visible 91 pixels, e.g. offset 50 puts it at 81.
            assertTrue(name + ": the last row is shown, offset " + offset, 131 - offset >= 0 && 131 - offset < 91);
        }
    }

    @Test
    public void aSoundClosesThePlayerItReplaces() throws Exception {
        startOnce();
        // Takes the player in slot 0 before playKick replaces it.
        javax.microedition.media.Player kick = ((javax.microedition.media.Player[]) Phone.field(SoundManager.getInstance(), "players"))[0];
        SoundManager.getInstance().playKick();
        assertEquals(javax.microedition.media.Player.CLOSED, kick.getState());
    }

    /**
     * Reads the record store through StartTest, so the check sees what was written rather than
     * memory.
     */
    static int saved(int slot) throws Exception {
        return StartTest.savedSlot(slot);
    }

    /**
     * out.write keeps only the low byte of each ARGB value, so the bytes are each pixel's blue
     * channel in row order.
     */
    static byte[] pixels(java.awt.image.BufferedImage image) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                out.write(image.getRGB(x, y));
            }
        }
        return out.toByteArray();
    }
}
