/*
 * Creates logger messages by type and later decodes text through the same message objects. Encode
 * builds a new status or set-up message and keeps it in a field. Decode hands the text to the kept
 * message of the matching type, so Encode for that type must run first on the same codec.
 */
package pt.isa.smslib.ILoggerProxy;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.interfaces.ICodec;

public class LoggerCodec implements ICodec<ILoggerMessage> {
    private StatusMessage statusMessage;
    private SetUpMessage setUpMessage;

    @Override
    public ILoggerMessage Encode(MessageType type) {
        ILoggerMessage returnValue = null;
        if (type != null) {
            String stringType = type.toString();
            // Types are compared through toString; any type other than STATUS or SETUP leaves the
            // result null.
            if (stringType.equals(MessageType.STATUS.toString())) {//Creating status message
                statusMessage = new StatusMessage();
                returnValue = statusMessage;
            }
            else if (stringType.equals(MessageType.SETUP.toString())) {//Creating Set-up message
                // Each Encode replaces the kept message, so a later Decode uses the most recent
                // one.
                setUpMessage = new SetUpMessage();
                returnValue = setUpMessage;
            }
        }
        return returnValue;
    }

    @Override
    public ILoggerMessage Decode(MessageType type, String messageToParse) {
        ILoggerMessage returnValue = null;
        if (type != null && messageToParse != null) {
            if (type.toString().equals(MessageType.STATUS.toString())) {//Decoding status message
                if (statusMessage != null) {
                    returnValue = statusMessage.decodeMessage(messageToParse);
                }
            }
            else if (type.toString().equals(MessageType.SETUP.toString())) {//Decoding Set-up message
                // Without a prior SETUP Encode there is no message to decode with, and null is
                // returned.
                if (setUpMessage != null) {
                    returnValue = setUpMessage.decodeMessage(messageToParse);
                }
            }
        }
        return returnValue;
    }
}
