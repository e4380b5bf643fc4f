/*
 * A fragment that shows one stored display device read-only (name, channel, entry, serial number
 * and reference) and lets the user replace or remove it. The device id travels in the arguments
 * set by newInstance, and onResume reloads the device from storage on every resume, showing the
 * replace button only when the lookup succeeds. The job comes from the hosting JobsActivity in
 * onCreateView and is later used by the removal path. Removal runs through a confirmation dialog
 * from the options menu. It updates the job's material lists, deletes the device, passes the
 * unit's remaining devices to SortDeviceChannels and pops the back stack.
 */
package pt.isa.mammut.fragments.job.step2.OtherDevices.Display;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Material;

/**
 * Shows the details of a display device.
 * Activities that contain this fragment must implement the
 * {@link BaseJobFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DisplayDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DisplayDetailsFragment extends BaseJobFragment {

    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "DevicesDetails";

    private BaseJobFragment.OnFragmentInteractionListener mListener;

    private BootstrapButton buttonReplace;

    private Job mJob;

    /**
     * -1 means no device; loadDeviceDetails skips the database lookup while the id keeps this
     * value.
     */
    private Long mDeviceID = -1L;
    private Device mDevice;

    private EditText editTextRadioId;
    private EditText editTextSerial;
    private EditText editTextErp;
    private TextView textDeviceName;
    private TextView textDeviceChannel;

    /**
     * putLong takes a primitive long, so a null deviceId throws a NullPointerException while
     * unboxing.
     */
    public static DisplayDetailsFragment newInstance(Long deviceId) {
        DisplayDetailsFragment devicesDetailsFragment = new DisplayDetailsFragment();
        Bundle bundles = new Bundle();

        bundles.putLong(BundleKey.DEVICEID.toString(), deviceId);
        devicesDetailsFragment.setArguments(bundles);

        return devicesDetailsFragment;
    }

    public DisplayDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.other_devices_details_title));

        // The host must be a JobsActivity or this cast throws; mJob must be set here before any
        // removal, which reads it.
        mJob = ((JobsActivity) getActivity()).getJob();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_other_devices_details, container, false);

        textDeviceName = (TextView) v.findViewById(R.id.textDeviceName);
        textDeviceChannel = (TextView) v.findViewById(R.id.textDeviceChannel);
        // editTextRadioId is bound to the view with id editTextCounterReading and later shows the
        // device entry.
        editTextRadioId = (EditText) v.findViewById(R.id.editTextCounterReading);
        editTextSerial = (EditText) v.findViewById(R.id.editTextCounterSerial);
        editTextErp = (EditText) v.findViewById(R.id.editTextERP);

        // All three fields only display values; nothing reads them back.
        editTextRadioId.setEnabled(false);
        editTextSerial.setEnabled(false);
        editTextErp.setEnabled(false);

        setEditTextColor();

        buttonReplace = (BootstrapButton) v.findViewById(R.id.buttonReplaceDevice);

        return v;
    }

    /**
     * One drawable instance is shared as the background of all three fields.
     */
    private void setEditTextColor() {
        int sdk = Build.VERSION.SDK_INT;
        int jellyBean = Build.VERSION_CODES.JELLY_BEAN;
        Drawable drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (sdk < jellyBean) {
            editTextRadioId.setBackgroundDrawable(drawable);
            editTextSerial.setBackgroundDrawable(drawable);
            editTextErp.setBackgroundDrawable(drawable);
        } else {
            editTextRadioId.setBackground(drawable);
            editTextSerial.setBackground(drawable);
            editTextErp.setBackground(drawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is hidden on every resume and made visible again only if loadDeviceDetails
        // finds the device, so a missing device offers no replace action.
        buttonReplace.setOnClickListener(buttonReplaceListener);
        buttonReplace.setVisibility(View.GONE);
        loadDeviceDetails();
    }

    public void loadDeviceDetails() {
        if (null != getArguments()) {
            mDeviceID = getArguments().getLong(BundleKey.DEVICEID.toString());
        }
        // With a valid id but no matching row, mDevice stays null, and the dialog callback and
        // click listener both check for that.
        if (mDeviceID != -1) {
            mDevice = Device.findById(Device.class, mDeviceID);
            if (mDevice != null) {
                bindDeviceValuesToView();
                buttonReplace.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindDeviceValuesToView() {
        // A null name shows the device_without_name string instead.
        textDeviceName.setText(mDevice.getName() != null ? mDevice.getName() : getResources().getString(R.string.device_without_name));
        textDeviceChannel.setText(getString(R.string.device_details_channel, mDevice.getChannel()));
        // toString is called on the entry, so the device must have a non-null entry here.
        editTextRadioId.setText(mDevice.getEntry().toString());
        editTextSerial.setText(mDevice.getSerialNumber());
        editTextErp.setText(mDevice.getReference());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * A host that does not implement the listener fails here, with a message naming the required
     * interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_other_devices_details, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true is returned for every item, including those passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_remove_device:
                showDeleteDialog();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.other_devices_details_remove_dialog_title));
        builder.content(getResources().getString(R.string.other_devices_details_remove_dialog_message));
        builder.positiveText(getResources().getString(R.string.other_devices_details_remove_dialog_positive));
        builder.negativeText(getResources().getString(R.string.other_devices_details_remove_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (mDevice != null) {
                    removeDevice(mDevice);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        // The dialog uses the light theme only when the activity's selected theme equals the light
        // theme; otherwise it uses the dark one.
        builder.theme(((JobsActivity) getActivity()).getThemeSelected()
                == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);

        builder.show();
    }

    private void removeDevice(Device device) {
        try {
            // Material bookkeeping needs both reference and serial number; if either is null, only
            // the device row is deleted.
            if (device.getReference() != null && device.getSerialNumber() != null) {
                // Only original devices are removed from the job's materials; both kinds are
                // removed from the added-material list.
                if (device.isOriginal()) {
                    removeMaterial(device.getReference(), device.getSerialNumber());
                }
                deleteMaterialFromAddedMaterial(device.getReference(), device.getSerialNumber());
            }
            device.delete();

            // Runs after the delete, so the remaining devices are what get passed to
            // SortDeviceChannels.
            SortDeviceChannels(mJob.getUnit().getDevices());

            // Returns to the previous screen, since the shown device no longer exists.
            getFragmentManager().popBackStack();
        } catch (Exception ex) {
            ex.printStackTrace();
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title), getResources().getString(R.string.error_try_again_later));
        }
    }

    private boolean removeMaterial(String reference, String serialNumber) {
        boolean result = false;
        // The lookup is by reference alone; the serial number only selects the entry inside the
        // job's lists.
        Material materialToRemove = Material.findByReference(reference);

        if (materialToRemove != null) {
            // The job type is upper-cased before the comparison, so a type of "maintenance" in any
            // case matches the MAINTENANCE name.
            if (mJob.getType().toUpperCase().equals(JobType.MAINTENANCE.toString())) {
                mJob.removeMaterial(materialToRemove, serialNumber);
            }
            // true means a material matched the reference, even when the job type blocked the
            // removal.
            result = true;
        }
        return result;
    }

    private boolean deleteMaterialFromAddedMaterial(String reference, String serialNumber) {
        boolean result = false;
        Material materialToRemove = Material.findByReference(reference);

        // With no material for the reference, the added-material list is left untouched and false
        // is returned.
        if (materialToRemove != null) {
            mJob.deleteFromAddedMaterialList(materialToRemove, serialNumber);
            result = true;
        }
        return result;
    }

    /**
     * Opens the replace screen with the device id, name and upper-cased device type code; a null
     * device type or code would throw here.
     */
    public View.OnClickListener buttonReplaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDevice != null) {
                JobsActivity activity = (JobsActivity) getActivity();
                activity.switchFragment(AddReplaceDisplayFragment.newInstance(mDevice.getId(), mDevice.getName(), mDevice.getDeviceType().getCode().toUpperCase()));
            }
        }
    };

}
