/*
 * Exercises LoggerProxy from end to end under Robolectric. Each send goes through the shadowed
 * SmsManager, where the test reads the outgoing text back, and each reply is injected as an
 * SMS_RECEIVED broadcast built by receive and deliverPdu. A single listener records every callback
 * as a short string in heard and keeps the last decoded message, so each test asserts the exact
 * sequence of callbacks. The asserted sequences show that an exchange may report several partial
 * messages before one final message, after which the proxy is no longer running.
 */
package pt.isa.smslib.ILoggerProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolIsa;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolRepsol;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.smsengine.SmsBroadcast;

/** Logger SMS exchanges through LoggerProxy, LoggerCodec and SmsBroadcast, wired as SmsFragment wires them. */
@RunWith(RobolectricTestRunner.class)
public class LoggerProxyTest {
    /**
     * Sends are asserted to go to this number, while receive injects replies from a different
     * sender and they are still decoded.
     */
    private static final String UNIT = "912345678";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Only getIMessage sets this field. The error test can expect null because JUnit creates a new
     * test instance for each test method.
     */
    private IMessage lastMessage;
    private final IMessageListener listener = new IMessageListener() {
        public void getIMessage(int status, IMessage message, boolean isComplete) {
            lastMessage = message;
            // The status is -1 for every decoded reply here and the error code for an error reply,
            // so "????: 3" is recorded as "3 partial".
            heard.add(status + (isComplete ? " final" : " partial"));
        }
        public void onSmsResultSendBroadcastReceiver(int code) { heard.add("sent " + code); }
        public void onSmsResultDeliveryBroadcastReceiver(int code) { heard.add("delivered " + code); }
        public void onSmsResultTimeout() { heard.add("timeout"); }
    };
    /**
     * 300000 ms is the 300 s that the timeout test steps through as 299 s and then 1 s.
     */
    private final LoggerProxy<SmsBroadcast> proxy =
            new LoggerProxy<>(new LoggerCodec(), SmsBroadcast.getInstance(), 300000L, listener);

    @After
    public void stop() { // the SmsBroadcast singleton outlives the test: leave it unregistered
        if (proxy.IsRunning()) {
            proxy.StopBroadcast();
        }
    }

    @Test
    public void statusExchangeDecodesIsaAndRepsolReplies() {
        proxy.SendStatusMessage(app, UNIT);
        assertEquals(UNIT, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The whole outgoing text is asserted, including its trailing space.
        assertEquals("ABCDI ", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        receive("Call me back later");                       // not a logger reply: ignored
        receive("ABCDS C1:40-12 C2:55", "-10 BAT:3.6V VER:1.0"); // in two segments; no SQ yet: partial
        receive("ABCDS SQ:18 MEM:1 DAT:22/05/07 17:15 VER:1.0");
        // Two callbacks for three broadcasts, because the unrelated text produces none. Once the
        // final callback is reported the proxy is no longer running.
        assertEquals(List.of("-1 partial", "-1 final"), heard);
        assertFalse(proxy.IsRunning());
        LoggerProtocolIsa isa = ((StatusMessage) lastMessage).getLoggerProtocolIsa();
        assertEquals(TypeProtocol.ISA, ((StatusMessage) lastMessage).getTypeProtocol());
        assertEquals("3.6V", isa.getBattery());
        assertEquals("18", isa.getNetworkSignal());
        assertEquals("22/05/07 17:15", isa.getClock());
        // The two segments are joined before decoding: C2's value "55-10" is split across them.
        assertEquals("55-10", isa.getChannelList().get(1).getChannelValue());
        assertEquals("1.0", isa.getFirmwareVersion());

        heard.clear();
        proxy.SendStatusMessage(app, UNIT);
        // A reply led by an eight-digit setup code is decoded under the other protocol and
        // completes in one message.
        receive("12345678 1:ROJ:45 2:MAG:60 VBATT:3.6V SQ:18 MEM:1 DAT:22/05/07 17:15 VER:1.0");
        assertEquals(List.of("-1 final"), heard);
        LoggerProtocolRepsol repsol = ((StatusMessage) lastMessage).getLoggerProtocolRepsol();
        assertEquals(TypeProtocol.Repsol, ((StatusMessage) lastMessage).getTypeProtocol());
        assertEquals("12345678", repsol.getSetupCode());
        assertEquals("3.6V", repsol.getBattery());
        assertEquals("60", repsol.getSensorList().get(1).getValue());
        // isComplete is true once the sensor's value has been read. In the setup test, an "INV"
        // value leaves it false.
        assertTrue(repsol.getSensorList().get(1).isComplete());
        assertEquals("1.0", repsol.getFirmwareVersion());
    }

    @Test
    public void setupExchangeDecodesIsaAndRepsolReplies() {
        // ISA unit: cabled tank on C1, wireless tank on C2, display on C3, no SID sent
        proxy.SendSetupMessage(app, UNIT, "C1:1AC C2:2AW C3:3KW C4:- C5:- C6:- C7:- C8:- C9:- SID: SYS:"
                + UNIT + " TEL:961234567", new Integer[]{2, 3}, false);
        // The setup text is sent unchanged behind the same prefix. The array names channels 2 and
        // 3, which are the channels whose R and Q fields appear in the replies below.
        assertEquals("ABCDI C1:1AC C2:2AW C3:3KW C4:- C5:- C6:- C7:- C8:- C9:- SID: SYS:912345678 TEL:961234567",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        receive("ABCDS C1:40-12 C2:55-10 C3:70-5 SQ:18 BAT:3.6V MEM:1 DAT:22/05/07 17:15 VER:1.0");
        // This reply adds radio id and quality for C2 and C3 to the channels of the first reply,
        // and that completes the message.
        receive("ABCDS R2:1970081209 Q2:57 R3:1970081210 Q3:60 VER:1.0");
        assertEquals(List.of("-1 partial", "-1 final"), heard);
        // get(1) is C2, since the channel list is indexed from zero.
        Channel radio = ((SetUpMessage) lastMessage).getLoggerProtocolIsa().getChannelList().get(1);
        assertEquals("55-10", radio.getChannelValue());
        assertEquals("1970081209", radio.getChannnelRadioID());
        assertEquals("57", radio.getChannnelQualityRadio());

        // the radio on C3 reports its quality before the logger reads C3: the second stage waits
        heard.clear();
        proxy.SendSetupMessage(app, UNIT, "C1:1AC C2:2AW C3:3KW C4:- C5:- C6:- C7:- C8:- C9:- SID: SYS:"
                + UNIT + " TEL:961234567", new Integer[]{2, 3}, false);
        receive("ABCDS C2:55-10 R2:1970081209 Q2:57 VER:1.0");
        receive("ABCDS Q3:60 VER:1.0");
        receive("ABCDS SQ:18 BAT:3.6V MEM:1 DAT:22/05/07 17:15 VER:1.0");
        receive("ABCDS VER:1.0");
        // The replies never carry R3 or a value for C3, so the last callback is still partial and
        // the proxy keeps running.
        assertEquals("-1 partial", heard.get(heard.size() - 1));
        assertTrue(proxy.IsRunning());

        // Repsol unit with its SID sent: a reply must carry that SID, in whatever case
        heard.clear();
        // Sent while the previous exchange is still running. heard below shows no callback left
        // over from that exchange.
        proxy.SendSetupMessage(app, UNIT, "C1:1AC C2:2AC C3:- C4:- C5:- SID:b7f2 SYS:" + UNIT
                + " TEL:961234567", new Integer[0], true);
        receive("12345678 1:ROJ:45 2:MAG:INV SID:b7f2 SQ:18 VBATT:3.6V MEM:1 VER:1.0");
        receive("12345678 1:ROJ:45 2:MAG:61 SQ:18 VBATT:3.6V MEM:1 VER:1.0"); // no SID: ignored
        assertEquals(List.of("-1 partial"), heard);
        // MAG's "INV" value leaves the sensor incomplete, so the exchange only reports partial.
        assertFalse(((SetUpMessage) lastMessage).getLoggerProtocolRepsol().getSensorList().get(1).isComplete());
        receive("12345678 1:ROJ:45 2:MAG:61 SID:b7f2 SQ:18 VBATT:3.6V MEM:1 VER:1.0");
        assertEquals(List.of("-1 partial", "-1 final"), heard);
        LoggerProtocolRepsol repsol = ((SetUpMessage) lastMessage).getLoggerProtocolRepsol();
        assertEquals("61", repsol.getSensorList().get(1).getValue());
        assertTrue(repsol.getSensorList().get(1).isComplete());
    }

    @Test
    public void errorsAndTimeoutReachTheListenerAndEndTheExchange() throws Exception {
        proxy.SendStatusMessage(app, UNIT);
        receive("????: 3");
        // An error reply reaches the listener with its code as status and no message, and ends the
        // exchange at once.
        assertEquals(List.of("3 partial"), heard);
        assertNull(lastMessage);
        assertFalse(proxy.IsRunning());

        heard.clear();
        proxy.SendStatusMessage(app, UNIT);
        // Advancing the main looper's clock fires the timeout, so the timeout is scheduled on that
        // looper. 299 s is just short of the 300000 ms given to the proxy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("timeout"), heard);
        assertFalse(proxy.IsRunning());
        receive("ABCDS C1:40-12 SQ:18 BAT:3.6V VER:1.0"); // too late: nobody listens any more
        assertEquals(List.of("timeout"), heard);

        // the radio reports a failed send; and a send the SmsManager refuses
        heard.clear();
        proxy.SendStatusMessage(app, UNIT);
        // Fires the send's PendingIntent with an error result code, as the platform would report a
        // failed send. Idling the looper then delivers it.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
                .send(SmsManager.RESULT_ERROR_RADIO_OFF);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proxy.IsRunning());
        // An empty destination is reported as "sent 0", and the proxy is left stopped.
        proxy.SendStatusMessage(app, "");
        assertFalse(proxy.IsRunning());
        assertEquals(List.of("sent " + SmsManager.RESULT_ERROR_RADIO_OFF, "sent 0"), heard);
    }

    /** Delivers a text to the app as the phone does: an SMS_RECEIVED broadcast carrying one PDU per segment. */
    private void receive(String... segments) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[segments.length];
        for (int i = 0; i < segments.length; i++) {
            // Every segment gets the same sender, which differs from UNIT.
            pdus[i] = deliverPdu("+351961234567", segments[i]);
        }
        intent.putExtra("pdus", pdus);
        // The format extra tells the platform's PDU parser which encoding the bytes use. "3gpp"
        // matches the GSM layout that deliverPdu builds.
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Idling runs the registered receivers before receive returns, so the callbacks are
        // already in heard when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM 03.40 SMS-DELIVER PDU without SMSC, 7-bit text (letters, digits, space and ":/.-?%" are the same code as in ASCII). */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes: 12 here once the plus is removed.
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        // An odd digit count is padded with F to fill the last semi-octet.
        String semiOctets = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < semiOctets.length(); i += 2) {
            // Each pair is written with its digits swapped, low nibble first, so "35" becomes
            // 0x53.
            pdu.write(Integer.parseInt("" + semiOctets.charAt(i + 1) + semiOctets.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // data coding: GSM 7-bit
        pdu.write(new byte[]{0x22, 0x50, 0x70, 0x71, 0x51, 0x00, 0x00}, 0, 7); // 22/05/07 17:15:00
        // For 7-bit text the length field counts characters (septets), not bytes.
        pdu.write(text.length());
        // Enough bytes for length × 7 bits, rounded up: 10 characters need 70 bits, so (70 + 7) /
        // 8 = 9 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Character i starts at bit i × 7. Its bits are shifted to that byte's offset, and the
            // compound assignment's narrowing to byte drops whatever does not fit.
            packed[bit / 8] |= text.charAt(i) << (bit % 8);
            // With an offset above 1, the 7 bits overrun the 8 − offset bits left in the byte, so
            // the top bits go into the next byte. For i = 2 the offset is 6, and the top 5 bits
            // land in byte 2.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }
}
