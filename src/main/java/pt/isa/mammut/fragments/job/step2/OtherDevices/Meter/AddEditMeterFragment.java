/*
 * Shows a form for adding a meter device to the current job's unit or editing an existing one, and
 * saves it. newInstance packs the id, title, type and new-device flag into the arguments.
 * onCreateView builds the views, wires the entry stepper and the conversion-factor radios, and
 * calls loadDeviceDetails, which either binds a stored Device or generates a name and channel. The
 * form state in mEntry, mConversionFactor and mDevice is shared by two paths. Saving runs
 * validateFieldsData, then dataWasNotChanged, then saveDevice; going back compares the form
 * against the stored device or the defaults and asks before discarding. The casts require the host
 * activity to be a JobsActivity that also implements OnFragmentInteractionListener.
 */
package pt.isa.mammut.fragments.job.step2.OtherDevices.Meter;

import android.app.Activity;
import android.content.res.TypedArray;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.utils.Utils;

/**
 * This fragment allows the user to add new meter devices
 * and to edit existing ones.
 */
public class AddEditMeterFragment extends BaseJobFragment {
    /**
     * Returned by getFragmentName as this fragment's identifier.
     */
    private static final String TAG = "AddEditMeterDevices";

    // the fragment initialization parameters
    private Long mDeviceID = -1L;
    /**
     * Filled either from the stored device or by generateNewNameAndChannel, and written to the
     * device on save.
     */
    private String mDeviceName;
    /**
     * Used only in the action bar title when adding; stays empty if the fragment has no arguments.
     */
    private String deviceTitle = "";
    /**
     * Resolved through findDeviceTypeByResourceName on save, so any value other than a meter code
     * (case-insensitive) makes saving fail with an error.
     */
    private String mDeviceType;
    /**
     * Defaults to 1 until loadDeviceDetails replaces it with the stored or the next free channel.
     */
    private Integer mDeviceChannel = 1;

    // other fields
    private Device mDevice;
    /**
     * Built once in initDialogs and reused each time the "others" radio is clicked; its positive
     * callback reads the text field from its custom view.
     */
    private MaterialDialog mDialogChooseOtherConversionFactor;
    /**
     * Selected input entry, kept between 0 and 20 by the stepper buttons; 1 is also the baseline
     * that hasInsertedNewData treats as untouched.
     */
    private int mEntry = 1;
    /**
     * Pulses conversion factor: 1f and 0.1f map to the two fixed radios, and any other value comes
     * from the custom dialog.
     */
    private Float mConversionFactor = 1f;
    /**
     * Read from the arguments and used only to pick the wording of the unsaved-changes dialog.
     */
    private boolean isNewDevice = true;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    private TextView textViewNumberPicker;
    private EditText editTextCounterReading;
    private EditText editTextCounterSerial;
    private EditText editTextCounterModel;
    private TextView textDeviceName;
    private TextView textDeviceChannel;
    private RadioButton mRadioButton1pdm3;
    private RadioButton mRadioButton1pm3;
    private RadioButton mRadioButtonOthers;
    private BootstrapButton mButtonPlus;
    private BootstrapButton mButtonMinus;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deviceId      ID of the device.
     * @param deviceTitle   Title for the device.
     * @param deviceType    Type of the device.
     * @param isNewDevice   isNewDevice indicates if the user is adding a new device or editing an existing one.
     * @return  A new instance of fragment AddEditMeterFragment.
     */
    public static AddEditMeterFragment newInstance(Long deviceId, String deviceTitle, String deviceType, boolean isNewDevice) {
        // Arguments are read back by loadDeviceDetails under the same BundleKey names, so both
        // places must use matching keys.
        AddEditMeterFragment devicesAddEditFragment = new AddEditMeterFragment();

        Bundle bundles = new Bundle();
        bundles.putLong(BundleKey.DEVICEID.toString(), deviceId);
        bundles.putString(BundleKey.DEVICETITLE.toString(), deviceTitle);
        bundles.putString(BundleKey.DEVICETYPE.toString(), deviceType);
        bundles.putBoolean(BundleKey.IS_NEW.toString(), isNewDevice);

        devicesAddEditFragment.setArguments(bundles);
        return devicesAddEditFragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public AddEditMeterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups below must run before handlerFields, setEntryValue and
        // loadDeviceDetails, because those methods write straight into the fields.
        super.onCreateView(inflater, container, savedInstanceState);


        View v = inflater.inflate(R.layout.fragment_meter_add_edit, container, false);

        textDeviceName = (TextView) v.findViewById(R.id.textDeviceName);
        textDeviceChannel = (TextView) v.findViewById(R.id.textDeviceChannel);

        textViewNumberPicker = (TextView) v.findViewById(R.id.textViewMeterNumberPicker);
        editTextCounterReading = (EditText) v.findViewById(R.id.editTextCounterReading);
        editTextCounterSerial = (EditText) v.findViewById(R.id.editTextCounterSerial);
        editTextCounterModel = (EditText) v.findViewById(R.id.editTextCounterModel);

        mRadioButton1pdm3 = (RadioButton) v.findViewById(R.id.rb1pdm3);
        mRadioButton1pm3 = (RadioButton) v.findViewById(R.id.rb1pm3);
        mRadioButtonOthers = (RadioButton) v.findViewById(R.id.rbOther);

        // Always enables the inputs here; the disabled branch of handlerFields is never taken from
        // this method.
        handlerFields(true);

        mButtonPlus = (BootstrapButton) v.findViewById(R.id.buttonPlus);
        mButtonMinus = (BootstrapButton) v.findViewById(R.id.buttonMinus);

        // Syncs the label with the default entry before any stored value is bound.
        setEntryValue(mEntry);

        mButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the entry at 20. For example, pressing plus at 20 leaves mEntry at 20 and
                // rewrites the same label.
                if (mEntry < 20) {
                    mEntry++;
                }
                textViewNumberPicker.setText("" + mEntry);
            }
        });

        mButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors the entry at 0, so 0 to 20 inclusive are the only reachable values.
                if (mEntry > 0) {
                    mEntry--;
                }
                textViewNumberPicker.setText("" + mEntry);
            }
        });

        // load device details
        loadDeviceDetails();

        // The dialog must exist before the "others" listener can show it; building it after the
        // view lookups lets its callbacks click the radios.
        initDialogs();

        // control the conversion factor choose
        if (mConversionFactor != null && mConversionFactor != 1f) {
            // Compares the unboxed Float with the float literal, so only a factor stored as
            // exactly 0.1f selects mRadioButton1pdm3.
            if (mConversionFactor == 0.1f) {
                mRadioButton1pdm3.performClick();
            } else {
                mRadioButtonOthers.setText(getString(R.string.device_pulses_conversion_factor_custom, mConversionFactor));
                mRadioButtonOthers.performClick();
            }
        } else {
            mRadioButton1pm3.performClick();
        }

        mRadioButton1pdm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConversionFactor = 0.1f;
            }
        });

        mRadioButton1pm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConversionFactor = 1f;
            }
        });

        // Picking "others" does not change mConversionFactor by itself; the value only changes
        // when the dialog's positive button accepts valid input.
        mRadioButtonOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogChooseOtherConversionFactor.show();
            }
        });

        return v;
    }

    /**
     * Configure dialogs
     */
    private void initDialogs() {
        // The dialog theme follows the activity: LIGHT when its selected theme is the light one,
        // DARK otherwise.
        mDialogChooseOtherConversionFactor = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.device_pulses_dialog_title))
                .customView(R.layout.dialog_insert_other_conversion_factor, true)
                .positiveText(R.string.device_dialog_apply_button)
                .negativeText(R.string.device_dialog_back_button)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The custom view is the dialog_insert_other_conversion_factor layout, so
                        // the lookup depends on that layout containing
                        // editTextNewConversionFactor.
                        TextView editTextNewConversionFactor = (TextView) mDialogChooseOtherConversionFactor
                                .getCustomView()
                                .findViewById(R.id.editTextNewConversionFactor);

                        // validates the inserted conversion factor
                        if (!Utils.isValidConversionFactor(editTextNewConversionFactor.getText().toString())) {
                            // On invalid input the previous factor is kept. If that factor is
                            // the default or 0.1, its radio is checked again so that "others" is
                            // not left selected with no custom value.
                            editTextNewConversionFactor.setError(getString(R.string.error_other_devices_invalid_counter_reading));
                            if (mConversionFactor == null || mConversionFactor == 1f) {
                                mRadioButton1pm3.performClick();
                            } else if (mConversionFactor == 0.1f) {
                                mRadioButton1pdm3.performClick();
                            }
                        } else {
                            editTextNewConversionFactor.setError(null);
                            // Parsed only after Utils.isValidConversionFactor accepts the text,
                            // and the radio label is then rewritten to show the accepted number.
                            mConversionFactor = Float.parseFloat(editTextNewConversionFactor.getText().toString());

                            mRadioButtonOthers.setText(getString(R.string.device_pulses_conversion_factor_custom, mConversionFactor));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        // Cancelling checks the radio of the factor in effect again:
                        // mRadioButton1pm3 for the default, mRadioButton1pdm3 for 0.1; a custom
                        // factor keeps "others" and its value.
                        if (mConversionFactor == null || mConversionFactor == 1f) {
                            mRadioButton1pm3.performClick();
                        } else if (mConversionFactor == 0.1f) {
                            mRadioButton1pdm3.performClick();
                        }
                    }
                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK)
                .build();
    }

    /**
     * Method to control the state of the inputs: if they are enabled or not.
     *
     * @param isEnabled If inputs are enabled or not
     */
    private void handlerFields(boolean isEnabled) {
        // Read once so that the background setter below can be chosen by API level.
        int sdk = Build.VERSION.SDK_INT;
        editTextCounterReading.setEnabled(isEnabled);
        editTextCounterSerial.setEnabled(isEnabled);
        editTextCounterModel.setEnabled(isEnabled);

        mRadioButton1pdm3.setEnabled(isEnabled);
        mRadioButton1pm3.setEnabled(isEnabled);
        mRadioButtonOthers.setEnabled(isEnabled);

        Drawable drawable;

        if (isEnabled) {
            // Get drawable from theme
            int[] attrs = new int[]{R.attr.edit_text_drawable};
            // Resolves the edit_text_drawable attribute from the activity's current theme, so the
            // enabled look changes with the theme; the TypedArray is recycled right after the
            // drawable is taken.
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            drawable = ta.getDrawable(0);
            ta.recycle();
        } else {
            drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
        }

        // setBackground exists only from Jelly Bean on, so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            editTextCounterReading.setBackgroundDrawable(drawable);
            editTextCounterSerial.setBackgroundDrawable(drawable);
            editTextCounterModel.setBackgroundDrawable(drawable);
        } else {
            editTextCounterReading.setBackground(drawable);
            editTextCounterSerial.setBackground(drawable);
            editTextCounterModel.setBackground(drawable);
        }
    }

    /**
     * The only setter that keeps the label and mEntry in step; unlike the buttons, it does not
     * clamp the value to 0 to 20.
     */
    private void setEntryValue(int value) {
        textViewNumberPicker.setText("" + value);
        mEntry = value;
    }

    @Override
    public void onResume() {
        super.onResume();

        // validates the counter reading field, only when it loses the focus
        editTextCounterReading.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // the counter reading
                    if (!Utils.isValidReading(editTextCounterReading.getText().toString())) {
                        editTextCounterReading.setError(getString(R.string.error_other_devices_invalid_counter_reading));
                    } else {
                        editTextCounterReading.setError(null);
                    }
                }
            }
        });
    }

    /*  -------
     *  | API |
     *  -------
     */

    /**
     * Method to load a specific device details.
     */
    public void loadDeviceDetails() {
        // Every argument is re-read on each call, so mDeviceID stays -1 if there are no arguments.
        if (getArguments() != null) {
            mDeviceID = getArguments().getLong(BundleKey.DEVICEID.toString());
            deviceTitle = getArguments().getString(BundleKey.DEVICETITLE.toString());
            mDeviceType = getArguments().getString(BundleKey.DEVICETYPE.toString());
            isNewDevice = getArguments().getBoolean(BundleKey.IS_NEW.toString());
        }

        // -1 is the new-device marker. For any other id, a lookup that finds nothing leaves
        // mDevice null, and the form then behaves as an add form with no generated name.
        if (mDeviceID != -1) {
            // bind saved values
            mDevice = Device.findById(Device.class, mDeviceID);
            if (mDevice != null) {
                bindDeviceValuesToView();
            }
        } else {
            // the user is adding a new device, initialize them
            generateNewNameAndChannel();
        }

        textDeviceName.setText(mDeviceName);
        // Runs for both branches, so the header always shows the final name and channel.
        textDeviceChannel.setText(getString(R.string.device_details_channel, mDeviceChannel));
    }

    /**
     * Make some binding of the values from an device to the views of the UI.
     */
    private void bindDeviceValuesToView() {
        mDeviceName = mDevice.getName();
        mDeviceChannel = mDevice.getChannel();

        // counter reading
        if (mDevice.getMeterReading() != null) {
            // Float.toString produces text like "12.0", which matches String.valueOf in
            // hasModified, so an untouched stored reading does not count as a change.
            editTextCounterReading.setText(mDevice.getMeterReading().toString());
        }

        // serial
        if (mDevice.getSerialNumber() != null) {
            editTextCounterSerial.setText(mDevice.getSerialNumber());
        }

        // model
        if (mDevice.getFabricName() != null) {
            editTextCounterModel.setText(mDevice.getFabricName());
        }

        // pulses ( conversion factor )
        if (mDevice.getConversionFactor() == null) {
            // With no stored factor, mConversionFactor keeps its default of 1f and this only
            // checks the matching radio, because the listeners are not attached yet.
            mRadioButton1pm3.performClick();
        } else {
            mConversionFactor = mDevice.getConversionFactor();
        }

        // entry
        if (mDevice.getEntry() == null) {
            // A missing stored entry falls back to the current mEntry, which is 1 unless the
            // stepper was already used.
            setEntryValue(mEntry);
        } else {
            setEntryValue(mDevice.getEntry());
        }
    }

    /**
     * Method to generate device name and channel.
     */
    private void generateNewNameAndChannel() {
        // generate device name
        mDeviceName = getString(R.string.other_devices_add_new_device_name_generator, Utils.randomString(4));

        // channel
        mDeviceChannel = Utils.getNextChannelId(((JobsActivity) getActivity()).getJob().getUnit().getDevices());
    }

    /**
     * Checks whether there is nothing to save and, if so, warns the user.
     *
     * @return true if nothing was changed, false otherwise.
     */
    private boolean dataWasNotChanged() {
        // Chooses the check by mode: an edit compares against the stored device, and an add
        // compares against the blank defaults.
        boolean isToShowMessageNothingChanged = false;

        if (mDevice != null) {
            if (!hasModified()) {
                isToShowMessageNothingChanged = true;
            }
        } else {
            if (!hasInsertedNewData()) {
                isToShowMessageNothingChanged = true;
            }
        }

        // The warning is shown here, so callers only need the boolean to decide whether to skip
        // saving.
        if (isToShowMessageNothingChanged) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                    getString(R.string.warning_title),
                    getString(R.string.other_devices_add_replace_nothing_to_save));
        }

        return isToShowMessageNothingChanged;
    }

    /**
     * Method for find a device type by a given device code.
     * @param deviceTypeCode    The name of the device type to find.
     * @return  A device type, if found one, or null.
     */
    private DeviceType findDeviceTypeByResourceName(String deviceTypeCode) {
        DeviceType deviceType = null;

        // The code is upper-cased before comparing, so for example "meter" matches, while null,
        // empty or any other type yields null.
        if (deviceTypeCode != null && !deviceTypeCode.isEmpty()) {
            if (deviceTypeCode.toUpperCase().equals(DeviceTypes.METER.toString())) {
                deviceType = DeviceType.findByCode(DeviceTypes.METER.toString());
            }
        }

        return deviceType;
    }

    /**
     * Method for save device
     */
    private void saveDevice() {
        // This local shadows the field and is set only by whether the id lookup below finds a
        // stored row.
        boolean isNewDevice = false;

        // checks if the device type exists, for safety
        DeviceType deviceType = findDeviceTypeByResourceName(mDeviceType);

        if (deviceType == null) {
            showErrorMessage(getString(R.string.error_invalid_device_type));
        } else {
            // the current device to add or edit
            Device device = Device.findById(Device.class, mDeviceID);

            // A failed lookup, including for id -1, creates a fresh Device; it is persisted by
            // adding it to the unit rather than by save().
            if (device == null) {
                // it is a new device
                device = new Device();

                isNewDevice = true;
            }

            // validates same input on different channels
            if (!ExistsSameInputOnDifferentChannels(((JobsActivity) getActivity()).getJob(), device.getId(), mEntry)) {
                device.setSerialNumber(editTextCounterSerial.getText().toString());

                if (!isNewDevice) {
                    // Marks an edited existing device as no longer original; new devices are left
                    // with whatever Device sets by default.
                    device.setOriginal(false);
                }

                device.setDeviceType(deviceType);
                device.setChannel(mDeviceChannel);
                device.setName(mDeviceName);

                // set the edit fields
                device.setEntry(mEntry);
                device.setConversionFactor(mConversionFactor);

                // Meter counter details
                device.setSerialNumber(editTextCounterSerial.getText().toString());
                // parseFloat cannot fail here on the shown paths, because saveDevice is reached
                // only after validateFieldsData has accepted the same text.
                device.setMeterReading(Float.parseFloat(editTextCounterReading.getText().toString()));
                device.setFabricName(editTextCounterModel.getText().toString());

                if (isNewDevice) {
                    ((JobsActivity) getActivity()).getJob().getUnit().addDevice(device);
                } else {
                    // Existing rows are saved directly; new ones go through the unit's addDevice.
                    device.save();
                }

                // Back to previous fragment
                getFragmentManager().popBackStack();
            } else {
                showErrorMessage(getString(R.string.add_edit_error_failed_same_input_on_different_channels, mEntry));
            }
        }
    }

    /**
     * Method for validating that the reading is a valid float.
     *
     */
    private boolean validateFieldsData() {
        // Only the counter reading is checked; serial and model accept any text, including empty.
        boolean fieldsAreValid = true;

        // Counter Reading
        if (!Utils.isValidReading(editTextCounterReading.getText().toString())) {
            editTextCounterReading.setError(getString(R.string.error_other_devices_invalid_counter_reading));
            // Focus moves to the invalid field so that the error shown by setError is visible.
            editTextCounterReading.requestFocus();
            fieldsAreValid = false;
        }

        return fieldsAreValid;
    }

    /*  ----------- 
     *  | HELPERS | 
     *  ----------- 
     */
    public void onButtonPressed(Uri uri) {
        // A no-op while detached, because onDetach nulls the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails fast at attach time with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_meter_edit, menu);
        // An edit title shows the stored type's name, or METER when the device has no type; an add
        // title uses the title from the arguments.
        if (mDevice != null) {
            ((ActionBarActivity) getActivity())
                    .getSupportActionBar()
                    .setTitle(getString(R.string.other_devices_edit_device_title,
                            (mDevice.getDeviceType() != null) ? mDevice.getDeviceType().getName() : DeviceTypes.METER.toString()));
        } else {
            ((ActionBarActivity) getActivity())
                    .getSupportActionBar()
                    .setTitle(getString(R.string.other_devices_add_device_title,
                            deviceTitle));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar home button takes the same unsaved-changes path as the system back
            // button.
            case android.R.id.home:
                goBackHandler();
                break;
            case R.id.action_save_device:
                // Order matters: validation comes first, then the nothing-changed check, which
                // shows its own warning, and only then the save.
                if (validateFieldsData()) {
                    if (!dataWasNotChanged()) {
                        saveDevice();
                    }
                } else {
                    ((BaseActivity) getActivity())
                            .showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title),
                                    getString(R.string.error_fields_with_error));
                }
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        // Returns true for every item, including those passed to super in the default case.
        return true;
    }

    /**
     * Handles go back button. If something changed on the UI, the app asks to the user
     * to decide if he can go back.
     */
    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Go back method handler
     */
    private void goBackHandler() {
        // mDevice being non-null is what marks edit mode here, not the isNewDevice flag.
        if (mDevice != null) {
            // it is an existing device, check what it was already saved and if it was modified
            if (hasModified()) {
                showUnsavedChangesDialog();
            } else {
                // it can go back
                getFragmentManager().popBackStack();
            }
        } else {
            // it is a new device, check what it was already saved and if it was modified
            if (hasInsertedNewData()) {
                showUnsavedChangesDialog();
            } else {
                // it can go back
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Method to know if an existing device was modified.
     *
     * @return true if it was modified, false otherwise.
     */
    private boolean hasModified() {
        // Null-aware comparison of each field. A stored null counts as changed only when the
        // matching text is non-empty, or for entry and conversion factor only when they left the
        // form's defaults of 1.
        return ((mDevice != null &&
                // check what was changed
                ((mDevice.getSerialNumber() == null && !editTextCounterSerial.getText().toString().isEmpty()) ||
                        (mDevice.getSerialNumber() != null && !mDevice.getSerialNumber().equals(editTextCounterSerial.getText().toString())) ||
                        (mDevice.getMeterReading() == null && !editTextCounterReading.getText().toString().isEmpty()) ||
                        (mDevice.getMeterReading() != null && !String.valueOf(mDevice.getMeterReading()).equals(editTextCounterReading.getText().toString())) ||
                        (mDevice.getFabricName() == null && !editTextCounterModel.getText().toString().isEmpty()) ||
                        (mDevice.getFabricName() != null && !mDevice.getFabricName().equals(editTextCounterModel.getText().toString())) ||
                        (mDevice.getEntry() == null && mEntry != 1) ||
                        (mDevice.getEntry() != null && mDevice.getEntry() != mEntry) ||
                        (mDevice.getConversionFactor() == null && mConversionFactor != 1f) ||
                        (mDevice.getConversionFactor() != null && !mDevice.getConversionFactor().equals(mConversionFactor))))
        );
    }

    /**
     * Method to know if the user as inserted something in the current form
     *
     * @return true if it was modified, false otherwise.
     */
    private boolean hasInsertedNewData() {
        // Any typed text, or an entry moved off the default 1, counts as new data. For example,
        // stepping from 1 to 2 and back to 1 counts as unchanged.
        return (!editTextCounterReading.getText().toString().isEmpty() ||
                !editTextCounterSerial.getText().toString().isEmpty() ||
                !editTextCounterModel.getText().toString().isEmpty() ||
                mEntry != 1);
    }

    /**
     * Method for shows a dialog that warns the user that the current item has unsaved changes
     */
    protected void showUnsavedChangesDialog() {
        String title, message;
        // Chooses add or edit wording from the argument flag, not from whether mDevice was found.
        if (isNewDevice) {
            title = getResources().getString(R.string.other_devices_meter_add_not_saved_title);
            message = getResources().getString(R.string.other_devices_meter_add_not_saved_message);
        } else {
            title = getResources().getString(R.string.other_devices_meter_edit_not_saved_title);
            message = getResources().getString(R.string.other_devices_meter_edit_not_saved_message);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.content(message);
        builder.positiveText(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_positive));
        builder.negativeText(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Confirming discards the form by popping the back stack without saving; the
                // negative button only closes the dialog.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        // Uses the same light or dark rule as the conversion-factor dialog, so both dialogs match
        // the activity.
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);

        builder.show();
    }
}
