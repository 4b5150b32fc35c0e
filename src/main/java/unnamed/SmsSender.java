package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import midlet0.DDZ;

/**
 * Sends one pay message as a text SMS. Under MicroEmulator the SMS connection has no network, so
 * every send fails and the game stays unpaid.
 */
public final class SmsSender {
    private static final String NUMBER = "10665123";
    private static final String TEXT = "DDZ";
    /**
     * Shown on the failure page, one line each.
     */
    public static String[] failureMessages = new String[]{"短信未能发出,", "请检查信号和", "话费余额后,", "再试一次."};

    /**
     * The midlet is not kept.
     */
    public SmsSender(DDZ midlet) {
    }

    /**
     * Returns 0 when the message was sent, 1 when the phone refused the permission, -1 on any other
     * failure.
     */
    public final int send(byte code) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + NUMBER);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            // The code is appended in decimal. A byte prints signed, so codes above 127 come out
            // negative.
            message.setPayloadText(TEXT + code);
            connection.send(message);
            return 0;
        } catch (SecurityException e) {
            return 1;
        } catch (Exception e) {
            System.out.println("send sms error " + e);
            return -1;
        } finally {
            // The close runs on every path. A failure to close doesn't change the value already
            // returned.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                System.out.println("close sms error");
            }
        }
    }
}
