/*
 * Stand-in for the field data logger (the job's "unit"), a device that the app reaches by SMS only.
 * It reads the text the app sent to it (status "ABCDI ", set-up "ABCDI C1:... SID:... SYS:...
 * TEL:...") and answers in the logger's own format, ISA or Repsol, with the values its sensors read
 * on the channels the set-up asked for. Each answer reaches the app as an incoming SMS: an
 * SMS_RECEIVED broadcast carrying a 3GPP SMS-DELIVER PDU from the logger's number, as a phone's
 * radio delivers it (under Robolectric the app's registered receivers get it).
 */
package pt.isa.mammut.stubs.logger;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DataLogger {

    public enum Protocol { ISA, REPSOL }

    private static final String CONTROL_CODE = "ABCD";
    private static final int MAX_SMS_LENGTH = 160;

    private final String phone;
    private final Protocol protocol;
    /** Repsol answers start with this 8-character code of the logger. */
    private String setupCode = "10000001";
    private String battery = "3.6";
    private String signal = "18";
    private boolean memoryGood = true;
    private String firmware = "1.0";
    private int errorCode = 0;
    /** Level read by the sensor on each channel; a channel without one answers INV. */
    private final Map<Integer, Integer> levels = new TreeMap<>();
    private final Map<Integer, Integer> radioQualities = new TreeMap<>();
    private final Map<Integer, String> sensorTypes = new TreeMap<>();
    /** Channel configuration from the last set-up, e.g. 1 -> "1AC", 2 -> "2AW"; "-" is unused. */
    private final Map<Integer, String> configuration = new TreeMap<>();
    private final List<String> received = new ArrayList<>();

    public DataLogger(String phone, Protocol protocol) {
        this.phone = phone;
        this.protocol = protocol;
    }

    public DataLogger level(int channel, int level) {
        levels.put(channel, level);
        return this;
    }

    public DataLogger radioQuality(int channel, int quality) {
        radioQualities.put(channel, quality);
        return this;
    }

    /** Repsol sensor type of a channel (ROJ, ROS, MAG, CAB, P25, P16, UNV); UNV by default. */
    public DataLogger sensorType(int channel, String type) {
        sensorTypes.put(channel, type);
        return this;
    }

    /** Battery voltage, e.g. "3.6". */
    public DataLogger battery(String volts) {
        battery = volts;
        return this;
    }

    public DataLogger signal(String quality) {
        signal = quality;
        return this;
    }

    public DataLogger memoryGood(boolean good) {
        memoryGood = good;
        return this;
    }

    /** From now on the logger answers every request with this error code (1..8). */
    public DataLogger failWith(int code) {
        errorCode = code;
        return this;
    }

    /** Every text the logger received, oldest first. */
    public List<String> received() {
        return received;
    }

    /**
     * Reads a request and delivers its answers to the app, one incoming SMS each; returns them.
     */
    public List<String> receive(Context context, String request) {
        List<String> answers = answer(request);
        for (String answer : answers) {
            context.sendBroadcast(smsReceived(phone, answer));
        }
        return answers;
    }

    /**
     * The answers, one text per SMS, that the logger sends to a request; none for a text that is
     * not a request for this logger.
     */
    public List<String> answer(String request) {
        received.add(request);
        String text = request.trim();
        if (!text.toUpperCase(Locale.ROOT).startsWith(CONTROL_CODE)) {
            return new ArrayList<>();
        }
        if (errorCode != 0) {
            List<String> error = new ArrayList<>();
            error.add("????: " + errorCode);
            return error;
        }

        String[] tokens = text.split(" +");
        String type = tokens[0].substring(CONTROL_CODE.length()).toUpperCase(Locale.ROOT);
        boolean setup = false;
        String sid = "";
        if (type.equals("I")) {
            for (int i = 1; i < tokens.length; i++) {
                String[] keyValue = tokens[i].split(":", 2);
                if (keyValue.length < 2) {
                    continue;
                }
                String key = keyValue[0].toUpperCase(Locale.ROOT);
                if (key.matches("C\\d+")) {
                    if (!setup) {
                        configuration.clear();
                        setup = true;
                    }
                    configuration.put(Integer.parseInt(key.substring(1)), keyValue[1]);
                } else if (key.equals("SID")) {
                    sid = keyValue[1];
                }
            }
        } else if (!type.equals("S") && !type.equals("GS")) {
            return new ArrayList<>();
        }

        return protocol == Protocol.ISA ? answerIsa(setup) : answerRepsol(setup, sid);
    }

    private List<String> answerIsa(boolean setup) {
        List<String> values = new ArrayList<>();
        List<String> radio = new ArrayList<>();
        boolean hasRadioChannels = false;
        for (int channel : reportedChannels()) {
            Integer level = levels.get(channel);
            values.add("C" + channel + ":" + (level != null ? level + "-00" : "INV"));
            String config = configuration.get(channel);
            boolean radioChannel = config != null && config.toUpperCase(Locale.ROOT).endsWith("W");
            hasRadioChannels |= radioChannel;
            if (radioChannel && level != null) {
                // A radio channel's entry is the radio id of its transmitter.
                String radioId = config.replaceAll("^(\\d+).*$", "$1");
                Integer quality = radioQualities.get(channel);
                radio.add("R" + channel + ":" + radioId);
                radio.add("Q" + channel + ":" + (quality != null ? quality : 57));
            }
        }
        List<String> unit = new ArrayList<>();
        unit.add("SQ:" + signal);
        unit.add("BAT:" + battery + "V");
        unit.add("MEM:" + (memoryGood ? "1" : "0"));
        unit.add("DAT:" + clock());
        unit.add("VER:" + firmware);

        List<String> answers = new ArrayList<>();
        if (setup) {
            // The set-up answer comes in two parts when there are radio channels: first the
            // channel values with the unit's own data, then what the radios report.
            values.addAll(unit);
            answers.addAll(pack("ABCDS", values));
            if (hasRadioChannels) {
                radio.add("VER:" + firmware);
                answers.addAll(pack("ABCDS", radio));
            }
        } else {
            values.addAll(radio);
            values.addAll(unit);
            answers.addAll(pack("ABCDS", values));
        }
        return answers;
    }

    private List<String> answerRepsol(boolean setup, String sid) {
        List<String> tokens = new ArrayList<>();
        for (int channel : reportedChannels()) {
            Integer level = levels.get(channel);
            String type = sensorTypes.containsKey(channel) ? sensorTypes.get(channel) : "UNV";
            tokens.add(channel + ":" + type + ":" + (level != null ? String.valueOf(level) : "INV"));
        }
        if (setup && !sid.isEmpty()) {
            tokens.add("SID:" + sid);
        }
        tokens.add("SQ:" + signal);
        tokens.add("VBATT:" + battery + "V");
        tokens.add("DAT:" + clock());
        tokens.add("MEM:" + (memoryGood ? "1" : "0"));
        tokens.add("VER:" + firmware);
        return pack(setupCode, tokens);
    }

    /** Channels set up and in use; before any set-up, the channels that read a level. */
    private List<Integer> reportedChannels() {
        List<Integer> channels = new ArrayList<>();
        if (configuration.isEmpty()) {
            channels.addAll(levels.keySet());
        } else {
            for (Map.Entry<Integer, String> entry : configuration.entrySet()) {
                if (!entry.getValue().equals("-")) {
                    channels.add(entry.getKey());
                }
            }
        }
        return channels;
    }

    /** Puts the tokens after the header into as few SMS of at most 160 characters as they fit. */
    private static List<String> pack(String header, List<String> tokens) {
        List<String> messages = new ArrayList<>();
        StringBuilder current = new StringBuilder(header);
        for (String token : tokens) {
            if (current.length() + 1 + token.length() > MAX_SMS_LENGTH) {
                messages.add(current.toString());
                current = new StringBuilder(header);
            }
            current.append(' ').append(token);
        }
        messages.add(current.toString());
        return messages;
    }

    /** The logger's clock as it reports it: date and time as two space-separated pieces. */
    private static String clock() {
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.ROOT).format(Calendar.getInstance().getTime());
    }

    /** An SMS_RECEIVED broadcast carrying one SMS-DELIVER PDU with this text from this number. */
    public static Intent smsReceived(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { deliverPdu(from, text) });
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /**
     * A 3GPP TS 23.040 SMS-DELIVER PDU: no service centre, originating address, GSM 7-bit default
     * alphabet, the current time as service centre time stamp, and the packed text.
     */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = from.replaceAll("[^0-9]", "");
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);
        pdu.write(0x00);
        Calendar now = Calendar.getInstance();
        int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
        for (int value : stamp) {
            pdu.write(((value % 10) << 4) | (value / 10));
        }
        pdu.write(text.length());
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int septet = gsm7(text.charAt(i));
            int index = i * 7 / 8;
            int shift = i * 7 % 8;
            packed[index] |= (byte) (septet << shift);
            if (shift > 1) {
                packed[index + 1] |= (byte) (septet >> (8 - shift));
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }

    /** Code of a character in the GSM 7-bit default alphabet (the characters loggers send). */
    private static int gsm7(char c) {
        if (c == '@') return 0x00;
        if (c == '$') return 0x02;
        if (c == '_') return 0x11;
        if (c == '\n' || c == '\r' || (c >= ' ' && c <= '#') || (c >= '%' && c <= '?')
                || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return c;
        }
        throw new IllegalArgumentException("Not in the GSM 7-bit default alphabet: " + c);
    }
}
