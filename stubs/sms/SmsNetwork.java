package sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the phone's SMS network, which this machine does not have: given to MicroEmulator as
 * "--impl sms.SmsNetwork", it serves the "sms" scheme of Connector.open. Each text message sent is
 * taken by the network and recorded as the line "address|text" in the file sms.log of the working
 * directory, and in a log line. A message to a number without digits (nothing entered after the
 * "+") is refused with an IOException.
 */
public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {
    public static final String LOG = "sms.log";

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        final String address = name.substring(name.indexOf("://") + 3);
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new Text(address);
            }

            public Message newMessage(String type, String to) {
                return new Text(to.substring(to.indexOf("://") + 3));
            }

            public void send(Message message) throws IOException {
                String to = message.getAddress();
                if (!to.matches(".*[0-9].*")) {
                    throw new IOException("SMS network: no number to send to");
                }
                String line = to + "|" + ((TextMessage) message).getPayloadText();
                FileWriter log = new FileWriter(LOG, true);
                log.write(line + "\n");
                log.close();
                System.out.println("SMS network: sent " + line);
            }

            public int numberOfSegments(Message message) {
                return 1;
            }

            public Message receive() throws IOException {
                throw new IOException("SMS network: nothing to receive");
            }

            public void setMessageListener(MessageListener listener) {
            }

            public void close() {
            }
        };
    }

    /** A text message with its number and payload. */
    static class Text implements TextMessage {
        private String address;
        private String text;
        private final Date timestamp = new Date();

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
