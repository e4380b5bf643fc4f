/*
 * Marker subtype of IProtocolLogic that declares nothing further, used for logger protocol logic.
 */
package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IProtocolLogic;

public interface ILoggerLogic extends IProtocolLogic {

}
