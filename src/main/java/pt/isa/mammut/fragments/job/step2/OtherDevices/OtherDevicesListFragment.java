/*
 * Shows the current job's unit devices other than tanks in a list and routes the user to detail,
 * edit or add screens for displays and meters. onCreateView reads the job from the hosting
 * JobsActivity, filters the unit's devices into OtherDevicesAdapter and sends row clicks to a
 * screen chosen by device type code. The options menu opens observations or a type-picker dialog
 * that allows only one display per unit. onResume binds the activity-level Next and Back buttons.
 * Next requires a tank or meter, no input repeated across channels and complete data on every
 * display and meter before it moves to the SMS setup step. The host activity must be a
 * JobsActivity and must implement OnFragmentInteractionListener.
 */
package pt.isa.mammut.fragments.job.step2.OtherDevices;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.fragments.job.step2.OtherDevices.Display.AddReplaceDisplayFragment;
import pt.isa.mammut.fragments.job.step2.OtherDevices.Display.DisplayDetailsFragment;
import pt.isa.mammut.fragments.job.step2.OtherDevices.Meter.AddEditMeterFragment;
import pt.isa.mammut.fragments.job.step3.SmsFragment;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.utils.Utils;
import pt.isa.smslib.commons.enums.MessageType;

/**
 * Lists the unit's non-tank devices (displays and meters) for the current job.
 */
public class OtherDevicesListFragment extends BaseJobFragment {

    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "DevicesList";

    /**
     * Assigned in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;
    /**
     * Next and Back belong to the footer in the activity's layout, not to this fragment's view, so
     * onCreateView looks them up through getActivity().
     */
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private ListView mListView;
    /**
     * Captured once in onCreateView from the host activity. hasDisplay and the Next validation
     * read the unit's devices through this reference, and both guard against it being null.
     */
    private Job mJob;
    /**
     * Labels for the add-device dialog. Their order matters because handleDeviceTypeSelector
     * treats index 0 as a display and index 1 as a meter.
     */
    private String[] deviceTypesItems;
    /**
     * The shared footer progress bar, which onResume sets to this step's value.
     */
    private ProgressBar progressBar;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public OtherDevicesListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.other_devices_list_title));
        View v = inflater.inflate(R.layout.fragment_other_devices_list, container, false);

        // The footer is loaded first. The progress bar and buttons are then fetched from the
        // activity's view hierarchy, while only the list comes from the inflated view v.
        loadFooterFragment(R.layout.footer_job_progress);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        mListView = (ListView) v.findViewById(R.id.listOtherDevices);

        mJob = ((JobsActivity) getActivity()).getJob();

        // An adapter is attached only when the job has a unit with at least one device. Otherwise
        // the list keeps no adapter and shows no rows.
        if (mJob != null) {
            Unit unit = mJob.getUnit();
            if (unit != null && unit.getDevices() != null && unit.getDevices().size() > 0) {
                fillListView(unit);
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The clicked item is the Device held by OtherDevicesAdapter. Type codes are
                // compared here as stored, without upper-casing. Displays open their details
                // screen by id. Meters open the meter editor with their id and name and the last
                // argument false, whereas the add path passes -1 and true. Any other type does
                // nothing on click.
                Device d = (Device) parent.getItemAtPosition(position);
                if (d.getDeviceType().getCode().equals(DeviceTypes.DISPLAY.toString())) {
                    ((JobsActivity) getActivity()).switchFragment(new DisplayDetailsFragment().newInstance(d.getId()));
                } else if (d.getDeviceType().getCode().equals(DeviceTypes.METER.toString())) {
                    ((JobsActivity) getActivity()).switchFragment(new AddEditMeterFragment().newInstance(d.getId(), d.getName(), DeviceTypes.METER.toString(), false));
                }
            }
        });

        // Read after the list is wired; only handleDeviceTypeSelector uses it, when the add dialog
        // opens.
        deviceTypesItems = getResources().getStringArray(R.array.other_devices_list_device_types_selection_dialog_message_items);

        return v;
    }

    /**
     * Keeps every device whose upper-cased type code is not TANK, in the unit's order, and drops
     * devices with no type. For example, a unit holding [tank, display, meter] yields a list of
     * [display, meter]. If nothing remains, no adapter is set.
     */
    private void fillListView(Unit unit) {

        List<Device> otherDevicesList = new ArrayList<>();

        for (Device device : unit.getDevices()) {
            if (device.getDeviceType() != null && !device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.TANK.toString())) {
                otherDevicesList.add(device);
            }
        }

        if (otherDevicesList.size() > 0) {
            mListView.setAdapter(new OtherDevicesAdapter(getActivity(), otherDevicesList));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_other_devices_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The method returns true for every item, including ids handed to the superclass in the
        // default branch.
        switch (item.getItemId()) {
            case R.id.action_obs:
                ((JobsActivity) getActivity()).switchFragment(new ObservationsFragment());
                break;
            case R.id.action_add_other_device:
                handleDeviceTypeSelector();
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens a single-choice dialog with no preselected item (-1), listing deviceTypesItems. Choice
     * 0 goes through the one-display check. Choice 1 opens the meter editor in add mode with id -1
     * and the chosen label as its name. The dialog uses the light theme only when the activity's
     * theme is the Mammut light theme, and the dark theme otherwise.
     */
    private void handleDeviceTypeSelector() {

        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.other_devices_list_device_types_selection_dialog_title))
                .content(getResources().getString(R.string.other_devices_list_device_types_selection_dialog_message))
                .items(deviceTypesItems)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // A null label or an index other than 0 or 1 opens nothing, and the
                        // callback still returns true.
                        if (text != null) {
                            switch (which) {
                                case 0:
                                    handleAddNewDisplayFragment(text.toString());
                                    break;
                                case 1:
                                    ((JobsActivity) getActivity()).switchFragment(new AddEditMeterFragment().newInstance(-1L, text.toString(), DeviceTypes.METER.toString(), true));
                                    break;
                            }
                        }
                        return true;
                    }
                })
                .negativeText(getString(R.string.other_devices_list_device_types_selection_dialog_negative))
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * A unit may hold only one display. When one already exists, a warning popup is shown instead
     * of the add screen. Otherwise AddReplaceDisplayFragment opens with id -1 and the dialog label
     * as its title.
     */
    private void handleAddNewDisplayFragment(String displayTitle) {

        if (hasDisplay()) {
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title),
                    getResources().getString(R.string.other_devices_list_cannot_add_other_display));
        } else {
            ((JobsActivity) getActivity()).switchFragment(new AddReplaceDisplayFragment().newInstance(-1L, displayTitle, DeviceTypes.DISPLAY.toString()));
        }
    }

    /**
     * Scans the unit's devices for an upper-cased type code equal to DISPLAY and stops at the
     * first match. Returns false when the job, its unit or the device list is missing or empty.
     */
    private boolean hasDisplay() {
        boolean hasDisplay = false;

        if (mJob != null && mJob.getUnit() != null && mJob.getUnit().getDevices() != null && mJob.getUnit().getDevices().size() > 0) {
            for (Device device : mJob.getUnit().getDevices()) {
                if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.DISPLAY.toString())) {
                    hasDisplay = true;
                    break;
                }
            }
        }

        return hasDisplay;
    }

    /**
     * Returns true once a tank or a meter is found, so a unit holding only a display returns
     * false. For example, [display] gives false and [display, meter] gives true. Because && binds
     * tighter than ||, each side carries its own null check on the device type. The caller has
     * already ensured that the device list is non-null and non-empty.
     */
    private boolean validateDevicesAdded(Unit unit) {
        boolean isDevicesAdded = false;

        for (Device device : unit.getDevices()) {
            if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.TANK.toString())
                    || device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.METER.toString())) {
                isDevicesAdded = true;
                break;
            }
        }
        return isDevicesAdded;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the shared footer progress to 30 and replays the fadeIn animation each time this
        // step becomes visible.
        progressBar.setProgress(30);
        progressBar.startAnimation(fadeIn);

        // The listener is attached in onResume, so it is bound again whenever this fragment
        // resumes. Since setOnClickListener replaces any earlier listener, the shared button acts
        // for this fragment while it is shown.
        buttonNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean hasInvalidData = false;

                        // When no job was loaded, pressing Next has no effect.
                        if (mJob != null) {

                            // Checks run in a fixed order, and the first failure shows its
                            // message. A missing or empty device list, or no tank or meter, gives
                            // device_list_empty. A repeated input gives an error naming that
                            // input. An incomplete display or meter gives
                            // devices_list_invalid_information. Only when every check passes does
                            // the SMS setup step open.
                            if (mJob.getUnit() != null && mJob.getUnit().getDevices() != null && mJob.getUnit().getDevices().size() > 0) {
                                if (!validateDevicesAdded(mJob.getUnit())) {
                                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                            getString(R.string.error_title),
                                            getResources().getString(R.string.device_list_empty));
                                } else {
                                    // A non-null result is the input found on more than one
                                    // channel, and it is formatted into the error message. Null
                                    // lets validation continue.
                                    Integer entry = ExistsSameInputOnDifferentChannels(mJob);

                                    if (entry == null) {

                                        // Stops at the first incomplete device. Displays must pass
                                        // Utils.isValidDevicesData on entry, serial number and
                                        // reference. Meters need conversion factor, meter reading
                                        // and entry all non-null. Tanks and other types are not
                                        // checked in this loop.
                                        for (Device device : mJob.getUnit().getDevices()) {

                                            if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.DISPLAY.toString())) {
                                                if (!Utils.isValidDevicesData(device.getEntry(), device.getSerialNumber(), device.getReference())) {
                                                    hasInvalidData = true;
                                                    break;
                                                }
                                            } else if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.METER.toString())) {
                                                if (!(device.getConversionFactor() != null && device.getMeterReading() != null && device.getEntry() != null)) {
                                                    hasInvalidData = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // All checks passed, so the SMS fragment opens for a SETUP
                                        // message.
                                        if (!hasInvalidData) {
                                            ((JobsActivity) getActivity()).switchFragment(new SmsFragment().newInstance(MessageType.SETUP));
                                        } else {
                                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                                    getString(R.string.error_title),
                                                    getResources().getString(R.string.devices_list_invalid_information));
                                        }
                                    } else {
                                        showErrorMessage(getString(R.string.add_edit_error_failed_same_input_on_different_channels, entry));
                                    }
                                }
                            } else {
                                ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                        getString(R.string.error_title),
                                        getResources().getString(R.string.device_list_empty));
                            }
                        }
                    }
                }
        );

        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes through the activity's own back handling, the same path as the
                        // system back key.
                        getActivity().onBackPressed();
                    }
                }
        );
    }

    /**
     * Forwards the uri to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the activity when it does not implement the
        // listener interface.
        try {
            mListener = ((BaseJobFragment.OnFragmentInteractionListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so that the fragment no longer holds it after
        // detaching.
        mListener = null;
    }

    /**
     * Supplies one row per device in the filtered list. getItem returns the Device that the
     * row-click listener casts, and getItemId returns the row position rather than the device id,
     * so the click handler reads the id from the Device itself.
     */
    public class OtherDevicesAdapter extends BaseAdapter {

        private Context context;
        private List<Device> mDevices;
        private LayoutInflater inflater = null;

        public OtherDevicesAdapter(Context context, List<Device> devices) {

            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDevices = devices;
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is supplied and inflates the row layout only when none is
         * given. For that reason the visibility of the reading, factor and warning views is set
         * explicitly on every call instead of relying on the layout's defaults.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final Device device = mDevices.get(position);
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.fragment_list_other_devices_row, null);
            }

            ImageView deviceImage = (ImageView) view.findViewById(R.id.imageDevice);
            ImageView nextImage = (ImageView) view.findViewById(R.id.imageButtonEdit);
            TextView deviceName = (TextView) view.findViewById(R.id.textDeviceName);
            TextView txtDeviceChannel = (TextView) view.findViewById(R.id.textViewChannel);
            TextView txtDeviceEntry = (TextView) view.findViewById(R.id.textViewEntry);
            TextView txtDeviceReading = (TextView) view.findViewById(R.id.textViewReading);
            TextView txtDeviceFactor = (TextView) view.findViewById(R.id.textViewFactor);

            // Both the channel and entry texts get the style value taken from Typeface.SANS_SERIF,
            // with a null typeface.
            txtDeviceChannel.setTypeface(null, Typeface.SANS_SERIF.getStyle());
            txtDeviceEntry.setTypeface(null, Typeface.SANS_SERIF.getStyle());

            deviceImage.setImageDrawable(getDeviceDrawable(device.getDeviceType()));
            nextImage.setImageDrawable(getNextDrawable());

            // Devices without a name show the device_without_name string.
            deviceName.setText((device.getName() != null) ? device.getName() : getString(R.string.device_without_name));

            // Display rows show channel and radio id and hide reading and factor. Meter rows fill
            // entry, reading and factor when each is non-null and empty them otherwise, always
            // show the channel, and make reading and factor visible. Codes are compared here
            // without upper-casing.
            if (device.getDeviceType().getCode().equals(DeviceTypes.DISPLAY.toString())) {

                txtDeviceChannel.setText(getString(R.string.device_channel, device.getChannel()));
                txtDeviceEntry.setText(getString(R.string.device_radio_id, device.getEntry()));

                txtDeviceReading.setVisibility(View.GONE);
                txtDeviceFactor.setVisibility(View.GONE);

            } else if (device.getDeviceType().getCode().equals(DeviceTypes.METER.toString())) {

                if (device.getEntry() != null) {
                    txtDeviceEntry.setText(getString(R.string.tank_input, device.getEntry()));
                } else {
                    txtDeviceEntry.setText("");
                }

                if (device.getMeterReading() != null) {
                    txtDeviceReading.setText(getString(R.string.device_reading, device.getMeterReading()));
                } else {
                    txtDeviceReading.setText("");
                }

                if (device.getConversionFactor() != null) {
                    txtDeviceFactor.setText(getString(R.string.device_factor, device.getConversionFactor()));
                } else {
                    txtDeviceFactor.setText("");
                }

                txtDeviceChannel.setText(getString(R.string.device_channel, device.getChannel()));

                txtDeviceReading.setVisibility(View.VISIBLE);
                txtDeviceFactor.setVisibility(View.VISIBLE);
            }


            ImageView imageWarning = (ImageView) view.findViewById(R.id.imageWarning);

            // The warning icon is hidden first and then shown under the same completeness rules
            // that the Next button enforces, so it marks the rows that would block moving on.
            imageWarning.setVisibility(View.GONE);

            if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.DISPLAY.toString())) {
                if (!Utils.isValidDevicesData(device.getEntry(), device.getSerialNumber(), device.getReference())) {
                    imageWarning.setVisibility(View.VISIBLE);
                }
            } else if (device.getDeviceType() != null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.METER.toString())) {

                if (!(device.getConversionFactor() != null && device.getMeterReading() != null && device.getEntry() != null)) {
                    imageWarning.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }

        /**
         * Returns the black arrow when the activity uses the Mammut light theme and the white
         * arrow for any other theme.
         */
        private Drawable getNextDrawable() {
            return (((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()) ? getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black)
                    : getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white);
        }

        /**
         * Returns the display icon only for a DISPLAY code. Any other type, including a null type,
         * gets the meter icon. Each icon is the black variant under the Mammut light theme and the
         * white variant otherwise.
         */
        private Drawable getDeviceDrawable(DeviceType deviceType) {

            return (deviceType != null && deviceType.getCode().toUpperCase().equals(DeviceTypes.DISPLAY.toString())) ?
                    ((((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()) ? getResources().getDrawable(R.drawable.display_black) :
                            getResources().getDrawable(R.drawable.display_white)) :
                    ((((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()) ? getResources().getDrawable(R.drawable.meter_black) :
                            getResources().getDrawable(R.drawable.meter_white));
        }
    }
}
