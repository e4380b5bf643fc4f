package pt.isa.mammut.fragments.job;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The location screen (ChangeGpsFragment) registers a GpsStatus listener, which Android still
 * takes from apps that target API 30 or lower, as this one does (22). The host's location manager
 * for API 35 refuses it outright, so for the job screen tests it keeps the listeners as the
 * device does for this app.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsStatusListeners.add(listener) || true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
