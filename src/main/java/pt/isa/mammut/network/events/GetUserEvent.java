/*
 * Event carrying a single User result; the constructor hands error and result to BaseEvent in
 * swapped order.
 */
package pt.isa.mammut.network.events;

import pt.isa.mammut.network.models.Error;
import pt.isa.mammut.network.models.User;

public class GetUserEvent extends BaseEvent<User> {

    public GetUserEvent(final boolean mSuccess, final int mCode, final Error error, final User mUser) {
        super(mSuccess, mCode, mUser, error);
    }
}
