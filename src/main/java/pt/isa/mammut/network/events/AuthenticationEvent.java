/*
 * Event carrying an authentication outcome with a Session result; the constructor hands error and
 * result to BaseEvent in swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Session;

public class AuthenticationEvent extends BaseEvent<Session>{

    public AuthenticationEvent(boolean mSuccess, int mCode, pt.isa.mammut.network.models.Error error, Session mResult) {
        super(mSuccess, mCode, mResult, error);
    }
}
