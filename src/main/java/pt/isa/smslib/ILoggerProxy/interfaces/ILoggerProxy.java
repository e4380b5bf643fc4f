/*
 * Joins IProxy, fixed to ILoggerMessage, with ILoggerLogic, leaving the broadcast type T open.
 */
package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.IProxy;

public interface ILoggerProxy<T extends IBroadcast> extends IProxy<ILoggerMessage, T>, ILoggerLogic {

}
