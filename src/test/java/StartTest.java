/*
 * Starts the game, checks the main menu's highlight by sampling one pixel of each row's bar, moves
 * it with DOWN and UP, then selects Exit and reads the record store to see that a slot set just
 * before was written. savedSlot is also used by other test classes to read saved settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start: splash, then the main menu; up and down move the highlight; Exit saves and ends. */
public class StartTest {
    /** The bar colours of MenuRow.drawHighlightBar: highlighted and plain. */
    static final int HIGHLIGHT = 0xA85100, PLAIN = 0x117606;

    /**
     * Samples x 66 one pixel below each bar's top; rows lie 18 pixels apart from y 23, so row 7
     * reads y 150. Alpha is masked off.
     */
    static int bar(BufferedImage screen, int row) {
        return screen.getRGB(66, 23 + 18 * row + 1) & 0xFFFFFF;
    }

    @Test
    public void startReachesTheMainMenuAndExitSavesTheSettings() throws Exception {
        final football midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> midlet.game.menu.state == 1);
        Thread.sleep(400);
        BufferedImage menu = Phone.screen("main-menu");
        // The block holds a heading plus eight items.
        assertEquals(8, Strings.getStringArray(3).length - 1);
        assertEquals(HIGHLIGHT, bar(menu, 0));
        for (int row = 1; row < 8; row++) {
            assertEquals("row " + row, PLAIN, bar(menu, row));
        }

        Phone.key(Phone.DOWN);
        Thread.sleep(300);
        BufferedImage down = Phone.screen("main-menu-down");
        assertEquals(PLAIN, bar(down, 0));
        assertEquals(HIGHLIGHT, bar(down, 1));
        // From row 1 the second UP wraps past the top to row 7, Exit.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Thread.sleep(300);
        assertEquals(HIGHLIGHT, bar(Phone.screen("main-menu-exit"), 7));

        // Changes slot 3 in memory only; the wait below passes once Exit has written it.
        SaveData.getInstance().setSlot(3, 2);
        Phone.key(Phone.FIRE);
        Phone.until("the settings saved", 5000, () -> savedSlot(3) == 2);
        assertTrue(midlet.game.menu == null);
    }

    /**
     * Record 1 of store "1" holds the slots as consecutive 4-byte ints, so slot n starts at byte
     * 4n, e.g. slot 3 at byte 12.
     */
    static int savedSlot(int slot) throws Exception {
        RecordStore store = RecordStore.openRecordStore("1", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.skipBytes(4 * slot);
        return in.readInt();
    }
}
