/*
 * Shared base for the job screens that JobsActivity hosts: it clears and refills the activity's
 * footer area, prepares a fade-in animation, and sends the common menu actions to the observations
 * screen, the photo manager or the activity's default back handling. It also holds job-level
 * helpers for subclasses: a check that no two cabled devices share an entry number, renumbering of
 * device channels into 1..n, lookup of a unit's material reference, turning faulty-equipment
 * records into an observations line, and a test for whether the logged user's jobs span several
 * clients. Subclasses must let onCreateView here run before calling loadFooterFragment, since it
 * sets footerLayout.
 */
package pt.isa.mammut.fragments.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.fragments.BaseFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.EquipmentType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.FaultyEquipment;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class BaseJobFragment extends BaseFragment {

    /**
     * Alpha 0 to 1 animation, rebuilt on every onCreateView; subclasses start it on their footer
     * views, as CancelJobFragment does with its cancel button.
     */
    public Animation fadeIn;
    /**
     * Activity-owned footer container, looked up again on each onCreateView; it is shared by all
     * job fragments, so each one clears it before adding its own footer.
     */
    public RelativeLayout footerLayout;
    /**
     * Duration of fadeIn in milliseconds.
     */
    public final int animationDuration=500;

    public BaseJobFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this fragment contributes items to the options menu
        setHasOptionsMenu(true);
    }

    // Handles an user pressing the back button once the fragment is loaded
    public void onBackPressed() {
        // getActivity() is null once the fragment is detached; the cast assumes the host is always
        // a JobsActivity.
        if (getActivity() != null) {
            ((JobsActivity)getActivity()).onBackPressedDefault();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        footerLayout = (RelativeLayout) getActivity().findViewById(R.id.footerFragments);
        // Removes whatever footer the previously shown job fragment left, so the subclass's
        // loadFooterFragment call starts from an empty container.
        footerLayout.removeAllViews();
        // A fresh animation each time: an accelerating fade from transparent to opaque over
        // animationDuration (500 ms).
        this.fadeIn = new AlphaAnimation(0, 1);
        this.fadeIn.setInterpolator(new AccelerateInterpolator());
        this.fadeIn.setDuration(animationDuration);

        // Subclasses inflate and return their own view; CancelJobFragment calls this only for the
        // footer and animation setup and ignores the result.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * Inflates the given layout straight into footerLayout (a non-null root makes inflate attach
     * the views); onCreateView must have run first or footerLayout is null.
     */
    public void loadFooterFragment(int footerLayoutId){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater.inflate(footerLayoutId, footerLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so the event counts as handled for every item, including ids that
        // subclasses pass down here.
        switch (item.getItemId()) {
            case R.id.action_obs:
                ((JobsActivity)getActivity()).switchFragment(new ObservationsFragment());
                break;
            case R.id.action_camera:
                // Opens the photo manager for the current job; IS_CLOSE is true here, whereas
                // CancelJobFragment's own camera branch sends false, and THEME_LIGHT tells it
                // whether the host uses the light theme.
                Intent intent = new Intent(getActivity(), PhotosActivity.class);
                Bundle b = new Bundle();
                b.putLong(BundleKey.JOBID.toString(), ((JobsActivity)getActivity()).getJob().getId());
                b.putBoolean(BundleKey.IS_CLOSE.toString(), true);
                b.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity)getActivity()).getThemeSelected()== BaseActivity.getThemeMammutLight());
                b.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                intent.putExtras(b);
                getActivity().startActivity(intent);
                break;
            // Any other item, such as the action bar's up button, behaves like the back button.
            default:
                ((JobsActivity)getActivity()).onBackPressedDefault();
        }
        return true;
    }

    //region Helpers ExistsSameNumberChannels
    protected void showErrorMessage(String errorMessage) {
        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), errorMessage, null);
    }

    /**
     * Returns the entry number shared by two cabled devices with different ids, or null if there
     * is none or the job, its unit or its device list is null. The inner break only leaves the
     * inner loop, so the outer loop keeps going and the last clashing device in list order decides
     * the value: entries [1, 2, 1] return 1, entries [3, 4] return null.
     */
    public Integer ExistsSameInputOnDifferentChannels(Job mJob) {
        Integer alreadyExists = null;
        if (mJob != null && mJob.getUnit() != null && mJob.getUnit().getDevices() != null) {
            // check if there is more than one device using the same entry number
            // examples: E1 === E1, E2 === E2
            List<Device> cabledDevices = getCabledDevices(mJob);

            for (Device device : cabledDevices) {
                for (Device device2 : cabledDevices) {
                    // Devices are told apart by id, so a device is never matched with itself;
                    // getId() is unboxed and must be non-null.
                    if (device.getId().longValue() != device2.getId().longValue()) {
                        // getCabledDevices only keeps devices with a non-null entry, so this
                        // unboxing cannot meet a null entry.
                        if (device.getEntry().intValue() == device2.getEntry().intValue()) {
                            alreadyExists = device.getEntry();
                            break;
                        }
                    }
                }
            }
        }
        return alreadyExists;
    }

    // checks if a cabled device other than the one with the given id already uses the given entry number;
    // with a null id, any cabled device using the entry counts
    public boolean ExistsSameInputOnDifferentChannels(Job mJob, Long deviceId, int entry) {
        // Unlike the one-argument overload there is no null check: mJob, its unit and its device
        // list must be non-null. Example: cabled entries [1, 2], entry 2 and the id of the device
        // already on entry 2 give false (that device keeps its entry); any other id, or null,
        // gives true.
        boolean alreadyExists = false;
        List<Device> cabledDevices = getCabledDevices(mJob);

        for (Device device : cabledDevices) {
            // getEntry() is unboxed for the comparison; devices with a null entry were already
            // dropped by getCabledDevices.
            if (device.getEntry() == entry) {
                if (deviceId != null) {
                    if (deviceId.longValue() != device.getId().longValue()) {
                        alreadyExists = true;
                        break;
                    }
                } else {
                    // means that the change is not needed in a device, we are just trying to add it
                    alreadyExists = true;
                    break;
                }
            }
        }

        return alreadyExists;
    }

    /**
     * Collects devices that occupy a wired input: tanks whose sensor type is missing or not
     * wireless, then all meters, each only when it has an entry and a device type. Tanks come
     * first in the result, then meters, each in the unit's order; other device types are ignored.
     */
    private List<Device> getCabledDevices(Job mJob) {
        List<Device> cabledDevices = new ArrayList<>();
        for (Device tank : mJob.getUnit().getDevices()) {
            if (tank.getEntry() != null && tank.getDeviceType() != null && tank.getDeviceType().getCode().equals(DeviceTypes.TANK.toString())) {
                if (tank.getSensorType() == null || !tank.getSensorType().isWireless()) {
                    cabledDevices.add(tank);
                }
            }
        }
        for (Device meter : mJob.getUnit().getDevices()) {
            if (meter.getEntry() != null && meter.getDeviceType() != null && meter.getDeviceType().getCode().equals(DeviceTypes.METER.toString())) {
                cabledDevices.add(meter);
            }
        }
        return cabledDevices;
    }

    /**
     * Makes the channels of the given devices run 1..n and saves each change. A single device is
     * forced to channel 1; for several, nothing changes if every value from 1 to n already
     * appears, otherwise channels are reassigned in list order. Example: channels [1, 3] on two
     * devices lack 2, so they become [1, 2]; [2, 1] already covers 1..2 and stays. The user is
     * warned only when something was saved; null or empty lists do nothing.
     */
    public void SortDeviceChannels(List<Device> devices) {
        boolean sorted = false;
        if (devices != null && devices.size() > 0) { // if list exists and it's not empty
            if (devices.size() == 1) { // if there's one device, its channel must be 1
                if (devices.get(0).getChannel() != 1) {
                    devices.get(0).setChannel(1);
                    devices.get(0).save();
                    sorted = true;
                }
            }
            // if channels are not already correctly sorted
            else if (!existsDevicesWithSequentialChannel(devices)) {
                // Renumbering follows list order, not the old channel values, so the caller's
                // ordering of devices decides who gets which channel.
                for (int i = 1; i <= devices.size(); i++) {
                    devices.get(i-1).setChannel(i);
                    devices.get(i-1).save();
                }
                sorted = true;
            }
        }

        if (sorted) { // inform user that channels have been sorted
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title), getString(R.string.common_device_channel_sorted), null);
        }
    }

    /**
     * Returns true only when each number from 1 to n appears as some device's channel; with n
     * devices that means the channels are exactly a permutation of 1..n. Null or empty lists give
     * false. Example: [1, 1, 2] finds no 3 and returns false.
     */
    private boolean existsDevicesWithSequentialChannel(List<Device> devices) {
        boolean exists = false;
        if (devices != null && devices.size() > 0) {
            for (int i = 1; i <= devices.size(); i++) {
                exists = false;
                for (int j = 0; j < devices.size(); j++) {
                    if (devices.get(j).getChannel() == i) {
                        exists = true;
                        break;
                    }
                }

                // Stops at the first missing number, as one gap already fails the check.
                if (!exists) {
                    return exists;
                }
            }
            return exists;
        }

        return exists;
    }
    //endregion

    // Container Activity must implement this interface
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Finds the unit's material reference: first by the unit's own material id (0 counts as no
     * material), then by the material id of its unit type. Returns an empty string for a null unit
     * or when neither lookup finds a material.
     */
    public String getUnitReference(Unit unit) {
        if (unit == null)
            return "";

        Material material = null;
        if (unit.getMaterialId() != null && unit.getMaterialId() != 0) {
            material = Material.findByApiId(unit.getMaterialId());
        }
        if (material == null) {
            if (unit.getUnitTypeId() != null) {
                UnitType uT = UnitType.findByApiId(unit.getUnitTypeId());
                if (uT != null && uT.getMaterialId() != null) {
                    material = Material.findByApiId(uT.getMaterialId());
                }
            }
        }
        if (material != null)
            return material.getReference();
        else
            return "";
    }

    /**
     * Deletes faulty-equipment records for the items present on the job (the unit by IMEI,
     * wireless tanks and displays by serial number, each with its reference), then turns the
     * records still left for the job into one observations line and deletes those too. Returns ""
     * when none are left, otherwise a newline followed by the formatted text. job.getUnit() must
     * be non-null.
     */
    public String handleFaultyEquipment(Job job) {

        String faultyEquipmentResult = "";

        FaultyEquipment faultyUnit = FaultyEquipment.exists(job.getUnit().getImei(), getUnitReference(job.getUnit()), EquipmentType.UNIT, job);
        if (faultyUnit != null)
            faultyUnit.delete();

        for (Device device : job.getUnit().getDevices()) {
            // Device type codes are upper-cased before comparison here, so lower-case codes still
            // match.
            if (device.getDeviceType() != null) {
                // is someone installing a wireless tank device?
                if (device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.TANK.toString()) && device.getSensorType() != null && device.getSensorType().isWireless()) {
                    FaultyEquipment faultyTank = FaultyEquipment.exists(device.getSerialNumber(), device.getReference(), EquipmentType.TANK, job);
                    if (faultyTank != null)
                        faultyTank.delete();
                } else if (device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.DISPLAY.toString())) {
                    FaultyEquipment faultyDisplay = FaultyEquipment.exists(device.getSerialNumber(), device.getReference(), EquipmentType.DISPLAY, job);
                    if (faultyDisplay != null)
                        faultyDisplay.delete();
                }
            }
        }

        List<FaultyEquipment> faultyEquipment = FaultyEquipment.exists(job);
        if (faultyEquipment != null && faultyEquipment.size() > 0) {
            String allFaultyEquipment = "";
            // Joins the IMEIs with ';' and no trailing separator: records with IMEIs A, B and C
            // give "A;B;C".
            for (int i = 0; i < faultyEquipment.size(); i++) {
                allFaultyEquipment += faultyEquipment.get(i).getImei();
                if (i < faultyEquipment.size() - 1) {
                    allFaultyEquipment += ";";
                }
            }
            // The leading newline lets the result be appended straight after the user's own
            // observations text.
            faultyEquipmentResult = '\n' + getString(R.string.finish_job_faulty_equipment_observations, allFaultyEquipment);

            for (FaultyEquipment f : faultyEquipment) {
                f.delete();
            }
        }

        return faultyEquipmentResult;
    }

    /**
     * Returns true as soon as the logged-in user's jobs reference two different client API ids;
     * jobs without a local, a client or a non-empty id are skipped, and a null user or job list
     * gives false. Example: ids X, X, Y return true at the third job; X, X returns false.
     */
    public boolean hasManyCustomer(){
        boolean hasManyCustomer = false;
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if(user==null)
            return false;

        String clientApiId="";

        List<Job> jobs = user.getJobs();
        if (jobs != null) {
            for(Job job : jobs) {
                // The if/else below is the unbraced body of this if, so clientApiId is only set or
                // compared when the current job has a usable id.
                if (job.getLocal()!=null && job.getLocal().getClient()!=null && job.getLocal().getClient().getApiId()!=null && !job.getLocal().getClient().getApiId().isEmpty())
                    if(clientApiId.isEmpty()){
                        // The first usable id becomes the reference that later jobs are compared
                        // with.
                        clientApiId=job.getLocal().getClient().getApiId();
                    }
                    else if(!clientApiId.equals(job.getLocal().getClient().getApiId())){
                        hasManyCustomer=true;
                        break;
                    }
            }
        }

        return hasManyCustomer;
    }
}
