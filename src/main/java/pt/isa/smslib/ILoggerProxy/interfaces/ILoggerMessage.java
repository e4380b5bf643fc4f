/*
 * Empty subtype of IMessage, implemented by the setup and status logger messages.
 */
package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IMessage;

public interface ILoggerMessage extends IMessage {

}
