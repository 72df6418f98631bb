/*
 * A digit entry box that wraps digits over up to maxLines lines by measured width and draws them
 * in a filled box that grows one line at a time. send uses the joined digits as an SMS address and
 * sends a fixed text to it. After a successful send, the sent flag shows a notice in place of the
 * lines until tick clears it.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class TextEntry {
   private int x;
   private int y;
   private int width;
   private String[] lines;
   private int lineIndex;
   private int lineHeight;
   private byte padding = 3;
   private byte gap = 1;
   private int textX;
   private int maxLines;
   private int maxWidth;
   private int align;
   public boolean sent;
   private int sentTicks = 0;

   public TextEntry(int x, int y, int width, String firstLine, int maxLines, int align) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.lineIndex = 0;
      this.maxLines = maxLines;
      this.lines = new String[maxLines];
      this.lines[0] = firstLine;
      this.align = align;
      this.sent = false;
      this.computeLayout();
   }

   /**
    * After a send, the first 15 calls count sentTicks up to 15; the 16th call clears sent, so the
    * typed lines show again.
    */
   public final void tick() {
      if(this.sent && this.sentTicks < 15) {
         this.sentTicks++;
      } else {
         this.sent = false;
         this.sentTicks = 0;
      }

   }

   private void computeLayout() {
      // One line is 14 pixels of text plus gap above and below: 2 * 1 + 14 = 16.
      this.lineHeight = (2 * this.gap + 14);

      // Text sits padding pixels inside the left edge, and a line may use width less padding on
      // both sides; width 100 gives maxWidth 94.
      this.textX = this.x + this.padding;
      this.maxWidth = this.width - 2 * this.padding;
   }

   public final void draw(Graphics g) {
      g.setClip(0, 0, 128, 128);
      g.setColor(10, 100, 10);
      // The box height grows with the lines in use: on the second line, lineIndex 1, it is 32
      // pixels. The box reaches 5 pixels past the text area on each side.
      g.fillRect(this.x - 5, this.y, this.width + 10, this.lineHeight * (this.lineIndex + 1));
      g.setColor(0, 0, 0);
      g.drawRect(this.x - 5, this.y, this.width + 10, this.lineHeight * (this.lineIndex + 1));
      // While sent is true, only the notice string is drawn.
      if(this.sent) {
         FontRenderer.drawText(Strings.getStringArray(25)[1], g, this.textX - 5, this.y + this.gap, 0);
      } else {
         for(int i = 0; i < this.lineIndex + 1; i++) {
            FontRenderer.drawText(this.lines[i], g, this.textX - 5, this.y + this.lineHeight * i + this.gap, this.align);
         }

      }
   }

   public final void appendDigit(int num) {
      String digit = String.valueOf(num);
      // Проверяем, помещается ли текущая строка на экране с учетом новой цифры
      if(FontRenderer.measureWidth(digit, 0) + FontRenderer.measureWidth(this.lines[this.lineIndex], this.align) > this.maxWidth) {
         // Если нет, переходим на новую строку
         this.lineIndex++;
         if(this.lineIndex > this.maxLines - 1) {
            this.lineIndex--;
            return;
         }
         this.lines[this.lineIndex] = new String(digit);
      } else {
         // Если помещается, просто добавляем цифру к концу текущей строки
         this.lines[this.lineIndex] = this.lines[this.lineIndex].concat(digit);
      }
   }

   public final void backspace() {
      if(this.lines[this.lineIndex].length() > 1) {
         this.lines[this.lineIndex] = this.lines[this.lineIndex].substring(0, this.lines[this.lineIndex].length() - 1);
      } else if(this.lineIndex != 0) {
         --this.lineIndex;
      }

   }

   private String getText() {
      String text = new String();

      for(int i = 0; i < this.lineIndex + 1; i++) {
         text = text.concat(this.lines[i]);
      }

      return text;
   }

   /**
    * Leaves every line null, so a caller must put a string in lines[0] before draw or appendDigit
    * reads it, as send does.
    */
   private void clearText() {
      this.lineIndex = 0;

      for(int i = 0; i < this.lines.length; i++) {
         this.lines[i] = null;
      }

   }

   public final void send() {
      // Further sends are ignored while the notice is shown.
      if(!this.sent) {
         MessageConnection connection = null;
         try {
            // The joined text becomes the message address after the sms scheme prefix.
            String address = "sms://" + this.getText();
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            // The message body is the fixed Strings.smsTexts[1], not anything typed.
            message.setPayloadText(Strings.smsTexts[1]);
            connection.send(message);
            // sent turns true only after send returns, which starts the notice period counted by
            // tick.
            this.sent = true;
            // A number that could not be sent stays, to be mended and sent again.
            this.clearText();
            this.lines[0] = new String("+");
         } catch (Exception ex) {
            System.out.println("SMS sending exception TextField");
            ex.printStackTrace();
         } finally {
            // Runs after success or failure; any exception from close is ignored.
            try {
               connection.close();
            } catch (Exception ex) {
            }
         }
      }
   }
}
