/*
 * Starts the game, opens the tell-a-friend number entry and checks what sms.SmsNetwork writes to
 * its log file: nothing for an empty number, then the entered number and the SMS text. It then
 * selects more games with standard output captured, to see the game end with exitToBrowser set and
 * the page address printed. The dialog's sent flag is read from the screen the controller holds
 * and tracks the note shown after sending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** Tell a friend sends the game's text by SMS; more games ends the game with the sponsor page. */
public class SmsTest {
    @Test
    public void tellAFriendSendsTheTextToTheNumberAndMoreGamesOpensThePage() throws Exception {
        File log = new File(sms.SmsNetwork.LOG);
        // With the log gone, its existence alone shows that a message went out.
        log.delete();
        final football midlet = Phone.start();
        Phone.until("the main menu", 20000, () -> midlet.game.menu.state == 1);
        // Five DOWNs from the first row reach tell a friend, which opens state 14.
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.until("the number entry", 3000, () -> midlet.game.menu.state == 14);
        final MenuScreen2 page = (MenuScreen2) Phone.field(midlet.game.menu, "screen");

        // SOFT_LEFT sends; with no digits entered nothing is written.
        Phone.key(Phone.SOFT_LEFT);
        assertFalse("nothing is sent to an empty number", log.exists());
        assertFalse(page.dialog.sent);

        for (char digit : "5551234".toCharArray()) {
            Phone.key(digit);
        }
        // LEFT and 9 turn the last digit into 9, so the number becomes 5551239, logged with a
        // leading plus.
        Phone.key(Phone.LEFT);
        Phone.key('9');
        Phone.key(Phone.SOFT_LEFT);
        assertTrue(page.dialog.sent);
        Phone.screen("sms-sent");
        // The log line is the number, a bar, then text 1 of Strings.smsTexts.
        assertEquals("+555123" + "9|" + Strings.smsTexts[1], new String(Files.readAllBytes(log.toPath()), "UTF-8").trim());
        Phone.until("the sent note to go", 3000, () -> !page.dialog.sent);

        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", 3000, () -> midlet.game.menu.state == 1);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The buffer catches the address the game prints on leaving; finally restores the console
        // even if the wait times out.
        System.setOut(new PrintStream(out, true));
        try {
            Phone.key(Phone.FIRE);
            Phone.until("the game to end", 5000, () -> midlet.game.menu == null);
            // menu turns null when the game ends; the pause lets the printing finish.
            Thread.sleep(300);
        } finally {
            System.setOut(console);
        }
        assertTrue(football.exitToBrowser);
        assertTrue(out.toString().contains("http://www.sponsor.example/euro2008-mobilehome"));
    }
}
