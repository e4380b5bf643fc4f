/*
 * Adds a display device to the job's unit, or edits an existing one, using a radio id, serial
 * number and ERP reference that are either typed in or filled from a scanned QR code. The creation
 * arguments select the device, and loadDeviceDetails then fills in either its stored values or a
 * generated name and the next free channel. Save runs three checks in order: field validation, a
 * test that something changed, and then saveDevice, which checks the ERP material against the
 * catalogue and the client, updates the job's material records and persists the device. Back and
 * Up use the same change test and offer a discard dialog. The host activity must be a
 * JobsActivity, which is also a BaseActivity, and must implement OnFragmentInteractionListener.
 */
package pt.isa.mammut.fragments.job.step2.OtherDevices.Display;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.utils.Utils;
import pt.isa.mammut.utils.qrcode.DisplayQrCode;
import pt.isa.mammut.utils.qrcode.IQrCode;
import pt.isa.mammut.utils.qrcode.QrCodeLogic;
import pt.isa.mammut.utils.qrcode.QrCodeTypeEnum;

public class AddReplaceDisplayFragment extends BaseJobFragment {
    private static final String TAG = "AddReplaceDevices";
    /**
     * Only used to match the QR scanner result in onActivityResult; any other request code is
     * ignored there.
     */
    private static final int REQUEST_CODE = 123;

    private OnFragmentInteractionListener mListener;
    /**
     * Taken from the host JobsActivity in onCreateView; the material helpers use it to reach the
     * job type, its client and its material lists.
     */
    private Job mJob;
    /**
     * Non-null only when the argument id matched a stored device; many branches use this to choose
     * between "replace" and "add" behaviour.
     */
    private Device mDevice;

    // Components
    private TextView textDeviceName;
    private TextView textDeviceChannel;

    private EditText editTextRadioId;
    private EditText editTextSerial;
    private EditText editTextErp;

    private BootstrapButton buttonManualEdition;
    private BootstrapButton buttonScanQrCode;
    private BootstrapButton buttonSave;

    // Helpers
    private String mDeviceName;
    private String mDeviceType;
    /**
     * The value -1 means a new device; loadDeviceDetails then generates a name and channel instead
     * of loading one.
     */
    private Long mDeviceID = -1L;
    private String deviceTitle = "";
    /**
     * Stays 1 only if an id was given but no device with that id was found, because neither loader
     * then runs.
     */
    private Integer mDeviceChannel = 1;
    private String[] deviceTypesItems;

    /**
     * Packs the id, title and type into the arguments, which loadDeviceDetails reads back. Pass -1
     * as the id to add a new device. The type should be the display code, or saveDevice will
     * reject it.
     */
    public static AddReplaceDisplayFragment newInstance(Long deviceId, String deviceTitle, String deviceType) {
        AddReplaceDisplayFragment devicesAddReplaceFragment = new AddReplaceDisplayFragment();

        Bundle bundles = new Bundle();
        bundles.putLong(BundleKey.DEVICEID.toString(), deviceId);
        bundles.putString(BundleKey.DEVICETITLE.toString(), deviceTitle);
        bundles.putString(BundleKey.DEVICETYPE.toString(), deviceType);

        devicesAddReplaceFragment.setArguments(bundles);

        return devicesAddReplaceFragment;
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
        super.onCreateView(inflater,container,savedInstanceState);

        // The cast fixes the host activity type, and mJob must be set before any save or material
        // check runs.
        mJob = ((JobsActivity) getActivity()).getJob();

        View v = inflater.inflate(R.layout.fragment_other_devices_add_replace, container, false);

        // Load components
        textDeviceName = (TextView) v.findViewById(R.id.textDeviceName);
        textDeviceChannel = (TextView) v.findViewById(R.id.textDeviceChannel);

        editTextRadioId = (EditText) v.findViewById(R.id.editTextCounterReading);
        editTextSerial = (EditText) v.findViewById(R.id.editTextCounterSerial);
        editTextErp = (EditText) v.findViewById(R.id.editTextERP);

        // The edit fields start locked and get the plain background. Only the manual edition
        // button unlocks them, while a QR scan fills them without unlocking.
        handlerFields(false);

        buttonManualEdition = (BootstrapButton) v.findViewById(R.id.buttonManualEdition);
        buttonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        buttonSave = (BootstrapButton) v.findViewById(R.id.buttonSaveDevice);

        // Load helpers
        deviceTypesItems = getResources().getStringArray(R.array.other_devices_list_device_types_selection_dialog_message_items);
        // Must run after the views are bound, because it writes into the edit fields and header
        // texts.
        loadDeviceDetails();

        return v;
    }

    /**
     * Sets the enabled state of all three edit fields together. An enabled field gets the theme's
     * edit_text_drawable attribute and a disabled one gets the fixed simple box drawable, so the
     * look follows the lock state.
     */
    private void handlerFields(boolean isEnabled) {
        int sdk = Build.VERSION.SDK_INT;
        // Android API level 16; setBackground exists only from that level, so older devices use
        // the deprecated setBackgroundDrawable.
        int jellyBean = Build.VERSION_CODES.JELLY_BEAN;

        editTextRadioId.setEnabled(isEnabled);
        editTextSerial.setEnabled(isEnabled);
        editTextErp.setEnabled(isEnabled);

        Drawable drawable;

        if(isEnabled) {
            int[] attrs = {R.attr.edit_text_drawable};
            TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
            drawable = typedArray.getDrawable(0);
            // A TypedArray must be recycled once its drawable has been read.
            typedArray.recycle();
        }
        else {
            drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
        }

        if(sdk < jellyBean) {
            editTextRadioId.setBackgroundDrawable(drawable);
            editTextSerial.setBackgroundDrawable(drawable);
            editTextErp.setBackgroundDrawable(drawable);
        }
        else {
            editTextRadioId.setBackground(drawable);
            editTextSerial.setBackground(drawable);
            editTextErp.setBackground(drawable);
        }

    }


    /**
     * The listeners are attached on every resume, and each call replaces the one set before. Each
     * field is checked when it loses focus, and its error is cleared once the text passes, so this
     * feedback matches what validateFieldsData enforces on save.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set listeners
        buttonManualEdition.setOnClickListener(buttonManualEditionListener);
        buttonScanQrCode.setOnClickListener(buttonScanQrCodeListener);
        buttonSave.setOnClickListener(buttonSaveListener);

        // Editbox lost focus listener
        editTextRadioId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The two integers only fill placeholders in the message; the check itself is
                    // whatever Utils.isValidRadioID does.
                    if (!Utils.isValidRadioID(editTextRadioId.getText().toString()))
                        editTextRadioId.setError(getString(R.string.error_other_devices_invalid_radio_id,
                                11, 65535));
                    else
                        editTextRadioId.setError(null);
                }
            }
        });

        editTextSerial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Utils.isValidSerialNumber(editTextSerial.getText().toString()))
                        editTextSerial.setError(String.format(getString(R.string.error_other_devices_invalid_serial_number), editTextSerial.getText().toString().length()));
                    else
                        editTextSerial.setError(null);
                }
            }
        });

        editTextErp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Utils.isValidERP(editTextErp.getText().toString()))
                        editTextErp.setError(String.format(getString(R.string.error_invalid_erp), editTextErp.getText().toString().length()));
                    else
                        editTextErp.setError(null);
                }
            }
        });
    }


    // Load methods
    public void loadDeviceDetails() {
        // Arguments override the field defaults only when present. A found device fills both the
        // helpers and the edit fields, and a -1 id generates new values. The header is set in
        // every case, so an id with no matching device shows a null name and channel 1.
        if (getArguments() != null) {
            mDeviceID = getArguments().getLong(BundleKey.DEVICEID.toString());
            deviceTitle = getArguments().getString(BundleKey.DEVICETITLE.toString());
            mDeviceType = getArguments().getString(BundleKey.DEVICETYPE.toString());
        }

        if (mDeviceID != -1) {
            mDevice = Device.findById(Device.class, mDeviceID);

            if(mDevice != null)
                bindDeviceValuesToView();
        }
        else {
            generateNewNameAndChannel();
        }

        textDeviceName.setText(mDeviceName);
        textDeviceChannel.setText(getString(R.string.device_details_channel, mDeviceChannel));
    }

    /**
     * Copies name and channel into the helpers so that saveDevice writes them back unchanged. The
     * three edit fields show the stored values that hasModified later compares against.
     */
    private void bindDeviceValuesToView() {
        mDeviceName = mDevice.getName();
        mDeviceChannel = mDevice.getChannel();

        editTextRadioId.setText(mDevice.getEntry().toString());
        editTextSerial.setText(mDevice.getSerialNumber());
        editTextErp.setText(mDevice.getReference());
    }

    private void generateNewNameAndChannel() {
        // The name is the format string filled with four random characters, and the channel comes
        // from Utils.getNextChannelId over the devices already on the job's unit.
        mDeviceName = getString(R.string.other_devices_add_new_device_name_generator, Utils.randomString(4));
        mDeviceChannel = Utils.getNextChannelId(((JobsActivity) getActivity()).getJob().getUnit().getDevices());
    }


    // Button events
    public View.OnClickListener buttonScanQrCodeListener = new View.OnClickListener() {
        // Opens the scanner; its result comes back through onActivityResult with REQUEST_CODE.
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    public View.OnClickListener buttonManualEditionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlocks the fields and switches them to the themed background. Nothing in this
            // fragment locks them again.
            handlerFields(true);
        }
    };

    public View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        // The field check comes first and stops at the first bad field. Nothing is saved when no
        // value differs from the stored device, or when every field of a new device is empty;
        // dataWasNotChanged then shows its own warning.
        @Override
        public void onClick(View view) {
            if(validateFieldsData()) {
                if(!dataWasNotChanged()) {
                    saveDevice();
                }
            } else {
                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_fields_with_error));
            }
        }
    };


    // Helping methods
    private boolean dataWasNotChanged() {
        // Returns true when there is nothing to save, showing a warning as a side effect. An
        // existing device is compared field by field with hasModified, and a new one counts as
        // changed once any field has text.
        boolean isToShowMessageNothingChanged = false;

        if(mDevice != null) {
            if (!hasModified()) {
                isToShowMessageNothingChanged = true;
            }
        }
        else {
            if(!hasInsertedNewData()) {
                isToShowMessageNothingChanged = true;
            }
        }

        if (isToShowMessageNothingChanged)
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title), getString(R.string.other_devices_add_replace_nothing_to_save));

        return isToShowMessageNothingChanged;
    }

    
    /**
     * Matches the code case-insensitively, so "display" works, and returns only the stored DISPLAY
     * type. Any other code, null or empty, gives null, which saveDevice reports as an invalid
     * device type.
     */
    private DeviceType findDeviceTypeByResourceName(String deviceTypeCode) {
        DeviceType deviceType = null;

        if(deviceTypeCode != null && !deviceTypeCode.isEmpty()) {
            if(deviceTypeCode.toUpperCase().equals(DeviceTypes.DISPLAY.toString())) {
                deviceType = DeviceType.findByCode(DeviceTypes.DISPLAY.toString());
            }
        }

        return deviceType;
    }


    // Check device details and save it
    private void saveDevice() {

        // New Device or Device Update
        boolean isNewDevice = false;

        // Get device type
        DeviceType deviceType = findDeviceTypeByResourceName(mDeviceType);

        // The device is looked up again by mDeviceID, and a null result means a new one. Nothing
        // is written unless the ERP material exists, is active and is linked to the job's client.
        // If that check fails the screen stays open, and if it passes the fragment pops back after
        // persisting.
        if(deviceType == null) {
            showErrorMessage(getString(R.string.error_invalid_device_type));
        }
        else {
            // Check if device is new or exists
            Device device = Device.findById(Device.class, mDeviceID);

            // Check that the material can be added
            if(isPossibleAddMaterial(editTextErp.getText().toString())) {

                // Check if device is new
                if(device == null) {
                    isNewDevice = true;
                    device = new Device();
                }

                // Update device details
                device.setSerialNumber(editTextSerial.getText().toString());
                device.setReference(editTextErp.getText().toString());

                // Update stock
                // - Add material
                // - Remove stock if is maintenance
                if(isNewDevice) {
                    addMaterial(editTextErp.getText().toString());
                }
                else {
                    // This runs only when the stored ERP or serial differs from the form. For
                    // example, stored ERP "A" and serial "S1" with the serial edited to "S2" makes
                    // this true; the old A/S1 entry is then removed from the job's added list and,
                    // for an original device, from job stock.
                    if((mDevice.getReference() != null && !mDevice.getReference().equals(editTextErp.getText().toString())) || (mDevice.getSerialNumber() != null && !mDevice.getSerialNumber().equals(editTextSerial.getText().toString()))) {
                        if(device.isOriginal()) {
                            removeMaterial(mDevice.getReference(), mDevice.getSerialNumber());
                        }

                        deleteMaterialFromAddedMaterial(mDevice.getReference(), mDevice.getSerialNumber());
                    }

                    // Runs for every update, even when neither value changed, so any saved
                    // replacement stops counting as original.
                    device.setOriginal(false);

                    // The new ERP is always recorded for an update. addMaterial reuses an existing
                    // added-material record for the same serial instead of adding a duplicate.
                    addMaterial(editTextErp.getText().toString());
                }

                // Update device details
                device.setDeviceType(deviceType);
                device.setChannel(mDeviceChannel);
                device.setName(mDeviceName);
                // The radio id text is parsed here, so it must already be a plain integer string
                // by the time validation lets the save through.
                device.setEntry(Integer.parseInt(editTextRadioId.getText().toString()));

                // If it is new device
                // - Add to unit
                if(isNewDevice) {
                    ((JobsActivity) getActivity()).getJob().getUnit().addDevice(device);
                }
                // Update device
                else {
                    // An existing device is saved directly, while a new one is handed to the unit
                    // through addDevice.
                    device.save();

                }

                // Go back
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Shows a specific message for each failure in turn: the reference is not in the catalogue,
     * the material is inactive, or the material is not linked to the job's client. It returns true
     * only when all three checks pass.
     */
    private boolean isPossibleAddMaterial(String reference) {
        boolean isPossible;
        Material materialToAdd = Material.findByReference(reference);


        if (materialToAdd == null) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_material_not_found, reference));
            isPossible = false;
        } else if (!materialToAdd.isActive()) {
            showErrorMessage(getString(R.string.add_material_error_material_disabled));
            isPossible = false;
        } else {
            ClientMaterial clientMaterial = ClientMaterial.exists(mJob.getLocal().getClient(), materialToAdd);

            if (clientMaterial == null) {
                showErrorMessage(getString(R.string.error_material_client_not_found, reference));
                isPossible = false;
            } else {
                isPossible = true;
            }
        }

        return isPossible;
    }

    /**
     * Stock is removed only when the job type, in upper case, equals MAINTENANCE. The return value
     * is true whenever the reference resolves, even if no stock was removed.
     */
    private boolean removeMaterial(String reference, String serial) {
        boolean removed;

        Material materialToRemove = reference != null ? Material.findByReference(reference) : null;

        if(materialToRemove != null) {
            if(mJob.getType().toUpperCase().equals(JobType.MAINTENANCE.toString())) {
                mJob.removeMaterial(materialToRemove, serial);
            }

            removed = true;
        }
        else {
            removed = false;
        }

        return removed;
    }

    /**
     * Removes the reference/serial pair from the job's added-material list. It returns false, and
     * does nothing, when the reference is not in the catalogue.
     */
    private boolean deleteMaterialFromAddedMaterial(String reference, String serial) {
        boolean deleted;

        Material materialToRemove = reference != null ? Material.findByReference(reference) : null;

        if(materialToRemove != null) {
            mJob.deleteFromAddedMaterialList(materialToRemove, serial);
            deleted = true;
        }
        else {
            deleted = false;
        }

        return deleted;
    }

    /**
     * Reads the serial from the form, not from a parameter. Both an unknown reference and an
     * inactive material show the disabled-material message, and a material not linked to the
     * client shows the client error. It returns true only when a JobMaterialAdded record was
     * saved.
     */
    private boolean addMaterial(String reference) {
        boolean added = false;

        Material materialToAdd = Material.findByReference(reference);

        if(materialToAdd != null && materialToAdd.isActive()) {
            ClientMaterial clientMaterial = ClientMaterial.exists(mJob.getLocal().getClient(), materialToAdd);

            if(clientMaterial == null) {
                showErrorMessage(getString(R.string.error_material_client_not_found, editTextErp.getText().toString()));
            }
            else {
                JobMaterialAdded materialAdded = JobMaterialAdded.exists(materialToAdd, mJob, editTextSerial.getText().toString());

                // An existing record for the same material, job and serial is saved again as it
                // is. Otherwise a new record is created with the form's serial.
                if(materialAdded != null && materialAdded.getSerialNumber().equals(editTextSerial.getText().toString())) {
                    materialAdded.setSerialNumber(editTextSerial.getText().toString());
                    materialAdded.save();
                }
                else {
                    materialAdded = new JobMaterialAdded(editTextSerial.getText().toString(), materialToAdd, mJob);
                    materialAdded.save();
                }

                added = true;
            }
        }
        else {
            showErrorMessage(getString(R.string.add_material_error_material_disabled));
        }

        return added;
    }

    // Validation
    private boolean validateFieldsData() {
        // Fields are checked radio id, then serial, then ERP. Only the first failing field gets
        // the error and the focus, so fixing it can reveal the next one on the following save.
        boolean isValid = false;

        if (!Utils.isValidRadioID(editTextRadioId.getText().toString())) {
            editTextRadioId.setError(getString(R.string.error_other_devices_invalid_radio_id,
                    11, 65535));
            editTextRadioId.requestFocus();
        } else if(!Utils.isValidSerialNumber(editTextSerial.getText().toString())) {
            editTextSerial.setError(String.format(getString(R.string.error_other_devices_invalid_serial_number), editTextSerial.getText().toString().length()));
            editTextSerial.requestFocus();
        } else if(!Utils.isValidERP(editTextErp.getText().toString())) {
            editTextErp.setError(String.format(getString(R.string.error_invalid_erp), editTextErp.getText().toString().length()));
            editTextErp.requestFocus();
        } else {
            isValid = true;
        }

        return isValid;
    }


    /**
     * Forwards to the host listener only while the fragment is attached, because onDetach clears
     * it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach time if the host does not implement the listener, and the rethrown exception
     * names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The title shows "replace" when a stored device was loaded and "add" otherwise, each
     * formatted with the title from the arguments.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mDevice != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.other_devices_replace_device_title, deviceTitle));
        }
        else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.other_devices_add_device_title, deviceTitle));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the same unsaved-changes check as the system back key. Every item is
        // reported as handled because true is always returned.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goBackHandler();
                break;

            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Leaves at once when nothing was entered; otherwise it asks first. The change test is the
     * same one the save button uses, so both paths agree on what counts as unsaved.
     */
    private void goBackHandler() {
        if(mDevice != null) {
            if (hasModified()) {
                showUnsavedChangesDialog();
            } else {
                getFragmentManager().popBackStack();
            }
        }
        else {
            if (hasInsertedNewData()) {
                showUnsavedChangesDialog();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * A field counts as changed when the stored value is null and the text is not empty, or when
     * the two differ. The radio id is compared only when the text parses as an integer: with
     * stored entry 100, the text "abc" does not count as a change, while "101" does.
     */
    private boolean hasModified() {
        return mDevice != null && ((mDevice.getReference() == null && !editTextErp.getText().toString().isEmpty()) || (mDevice.getReference() != null && !mDevice.getReference().equals(editTextErp.getText().toString())) ||
                (mDevice.getSerialNumber() == null && !editTextSerial.getText().toString().isEmpty()) || (mDevice.getSerialNumber() != null && !mDevice.getSerialNumber().equals(editTextSerial.getText().toString())) ||
                (mDevice.getEntry() == null && !editTextRadioId.getText().toString().isEmpty()) || (mDevice.getEntry() != null && Utils.isInteger(editTextRadioId.getText().toString()) && mDevice.getEntry() != Integer.parseInt(editTextRadioId.getText().toString())));
    }

    private boolean hasInsertedNewData() {
        // Used for new devices, where any non-empty field counts as data that would be lost.
        return !editTextRadioId.getText().toString().isEmpty() || !editTextSerial.getText().toString().isEmpty() || !editTextErp.getText().toString().isEmpty();
    }

    /**
     * The positive button leaves the screen and drops the edits, and the negative button only
     * closes the dialog. The dialog theme follows the light or dark theme that JobsActivity
     * reports.
     */
    protected void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_positive));
        builder.negativeText(getResources().getString(R.string.other_devices_add_replace_dialog_not_saved_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only scanner results that came back with RESULT_OK; a cancelled scan leaves the
        // fields unchanged.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == ScanQrCodeActivity.RESULT_OK) {
                    String newText = data.getStringExtra("QRCODE");

                    QrCodeLogic qrCodeLogic = new QrCodeLogic();

                    // Verify that is a valid QR Code
                    IQrCode iQrCode = qrCodeLogic.DeSerialize(newText);

                    if (iQrCode != null) {
                        // A display code fills all three fields and forces the device type to
                        // DISPLAY, so saveDevice can resolve it. Logger and RTU codes get their
                        // own warning, other code types change nothing, and text that fails to
                        // deserialize gets the invalid-code warning.
                        if (iQrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            editTextRadioId.setText(((DisplayQrCode) iQrCode).getRadioID());
                            editTextSerial.setText(((DisplayQrCode) iQrCode).getSerialNumber());
                            editTextErp.setText(((DisplayQrCode) iQrCode).getErpReference());

                            mDeviceType = DeviceTypes.DISPLAY.toString();
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {
                            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_display_logger_found));
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_display_rtu_found));
                        }

                    } else {
                        ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_invalid));
                    }
                }
        }
    }
}
