/*
 * Bridges the Otto event bus to the sync steps: each @Subscribe handler receives one network
 * result event and runs the matching step's static callback on a new thread. The constructor must
 * run before register, since it stores the instance and takes the bus from SessionsManager.
 * register then subscribes that instance once.
 */
package pt.isa.mammut.activities.syncManager.calls;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.CancelJobEvent;
import pt.isa.mammut.network.events.CloseJobEvent;
import pt.isa.mammut.network.events.GetClientMaterialsEvent;
import pt.isa.mammut.network.events.GetDeviceTypesEvent;
import pt.isa.mammut.network.events.GetJobsEvent;
import pt.isa.mammut.network.events.GetMalfunctionsEvent;
import pt.isa.mammut.network.events.GetMaterialsEvent;
import pt.isa.mammut.network.events.GetSensorTypeEvent;
import pt.isa.mammut.network.events.GetTankTypesEvent;
import pt.isa.mammut.network.events.GetUnitTypesEvent;
import pt.isa.mammut.network.events.UploadPhotoEvent;

/*
 * BUS EVENT MANAGER class controller for registered events
 */
public class SubscribedEvents {

    /**
     * Taken from SessionsManager by the constructor; before any construction, instance is null and
     * register does nothing.
     */
    private static Bus mEventBus;
    /**
     * Holds the most recently constructed object; register subscribes this object to the bus.
     */
    public static SubscribedEvents instance = null;
    /**
     * Once true, later register calls do nothing, so the instance is subscribed at most once.
     */
    private static boolean isRegistered = false;

    public SubscribedEvents() {
        mEventBus = SessionsManager.getInstance().getEventBus();
        instance = this;
    }

    public static void register() {
        if (!isRegistered && instance != null) {
            mEventBus.register(instance);
            isRegistered = true;
        }
    }

    @Subscribe
    public static void onEvent(final GetClientMaterialsEvent event) {
        // Every handler follows this pattern: a new thread per event lets the bus's posting thread
        // return at once while the step's callback does its storage and logging work.
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetClientMaterials.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetMaterialsEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetAllMaterials.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetJobsEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // GetUserJobs.callback is static synchronized, so two job events arriving together
                // run one after the other on its class lock.
                GetUserJobs.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final CancelJobEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CancelJob.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetSensorTypeEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetSensorTypes.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetTankTypesEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetTankTypes.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetDeviceTypesEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetDeviceTypes.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final CloseJobEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CloseJob.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetUnitTypesEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetUnitTypes.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetMalfunctionsEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetMalfunctions.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final UploadPhotoEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UploadPhotos.callback(event);
            }
        }).start();
    }

}
