/*
 * Base for proxies that pair a codec of message type M with a broadcast transport of type T, plus
 * an optional listener for decoded messages and SMS results. The constructor sets all three. Codec
 * and broadcast are then read through public getters, and the listener can be swapped at any time
 * through setMessageListener.
 */
package pt.isa.smslib.commons;

import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.ICodec;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.IProxy;

public abstract class AProxy<M extends IMessage, T extends IBroadcast>  implements IProxy<M, T> {

	protected ICodec<M> Codec;

	protected T Broadcast;

	protected IMessageListener messageListener = null;

	/**
	 * Stores the three collaborators as given, with no null checks, so a null listener is accepted
	 * and stays null until set.
	 */
	protected AProxy(ICodec<M> codec, T broadcast, IMessageListener messageListener)
	{
		Codec = codec;
		Broadcast = broadcast;
		this.messageListener = messageListener;
	}

	public ICodec<M> getCodec() {
		return Codec;
	}

	private void setCodec(ICodec<M> codec) {
		Codec = codec;
	}

	public T getBroadcast() {
		return Broadcast;
	}

	private void setBroadcast(T broadcast) {
		Broadcast = broadcast;
	}

	public IMessageListener getMessageListener() {
		return messageListener;
	}

	public void setMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}


}
