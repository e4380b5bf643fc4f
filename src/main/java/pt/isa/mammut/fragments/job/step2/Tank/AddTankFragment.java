/*
 * Lets the user add a tank device to the current job's unit or edit an existing one. The tank gets
 * a sensor, a tank type, a capacity and a manufacturer name, and is either wired by cable with an
 * entry number or by radio with a radio id, ERP reference and serial number. onCreateView binds
 * the views, fills the sensor and tank-type radio groups from local storage, and then loadTank
 * either fills the form from the stored Device or generates a name and the next free channel.
 * Saving validates the form, checks the ERP material against the job's client, records added or
 * removed materials on the job, persists the Device and pops the back stack. Back navigation
 * autosaves changed edits or asks before discarding new input, and QR scans fill the radio fields.
 */
package pt.isa.mammut.fragments.job.step2.Tank;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.enums.TankTypes;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.utils.Utils;
import pt.isa.mammut.utils.qrcode.IQrCode;
import pt.isa.mammut.utils.qrcode.QrCodeLogic;
import pt.isa.mammut.utils.qrcode.QrCodeTypeEnum;
import pt.isa.mammut.utils.qrcode.RtuQrCode;

/**
 * Edit mode is chosen by a non-(-1) tank id in the arguments; most state lives in the fields below
 * and is shared between the view listeners, the dialogs and saveTank.
 */
public class AddTankFragment extends BaseJobFragment {
    private static final String TAG = "AddTank";
    /**
     * View id given to the "Other" button in mRadioGroupSensor. When it is the checked id, the
     * real sensor id is read from mRadioOtherSensor in the other-sensors dialog instead;
     * bindTankValuesToView, isTheFormValid, hasModified and saveTank all resolve it this way.
     */
    private static final int OTHER_ID_SELECTED = 5000;
    /**
     * Request code for ScanQrCodeActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_CODE = 123;
    private static final String TANK_ID = "tankid";

    private BaseJobFragment.OnFragmentInteractionListener mListener;
    /**
     * The replace-dialog fields are null until showRadioView builds its dialog;
     * bindRadioDeviceDialogView rebinds them to each new dialog instance.
     */
    private EditText mERPReferenceDialog;
    private EditText mRadioIdDialog;
    private EditText mTankCapacity;
    private EditText mTankManufacturing;
    private EditText mSerialNumberDialog;
    private LinearLayout mReplaceRadioDeviceLayout;
    private LinearLayout mNumberPickerLayout;
    private ScrollView mRadioDeviceLayout;
    private RadioButton mOthersRadio;
    /**
     * mButtonScanQrCode first points at the inline scan button and is reassigned to the dialog's
     * scan button whenever the replace dialog opens.
     */
    private BootstrapButton mButtonPlus, mButtonMinus, mButtonReplaceRadioDevice, mButtonScanQrCode, saveButton;
    private RadioButton mRadioButtonRadio;
    private RadioButton mRadioButtonCable;
    private RadioGroup mRadioGroupSensor, mRadioOtherSensor;
    private RadioGroup mRadioGroupTankType;

    /**
     * Built once by initDialogs; its custom view owns mRadioOtherSensor, so it must exist before
     * addSensorTypeToRadioGroup runs.
     */
    private MaterialDialog mDialogChooseOtherSensors;

    private Device mTank;
    private Job mJob;
    /**
     * -1 means add mode; loadTank overwrites it with the id passed in the arguments.
     */
    private Long mTankID = -1L;
    /**
     * Stored channel when editing, or the unit's next free channel from Utils.getNextChannelId
     * when adding.
     */
    private Integer mChannel = 1;
    /**
     * mCurrentRadioId only displays the radio id in the replace layout. The other three are the
     * inline radio fields that saveTank and isTheFormValid read, including in replace mode after
     * the dialog copies its values into them.
     */
    private EditText mCurrentRadioId, mERPReference, mSerialNumber, mRadioId;
    private String mGeneratedTankName;
    private TextView textViewTankName, textViewChannelId, textViewNumberPicker;
    /**
     * Cable entry chosen with the plus and minus buttons, kept within 0..20. It starts at 1, which
     * hasInsertedNewData treats as untouched.
     */
    private int mEntry = 1;
    /**
     * Set when the replace dialog's values pass validation. It forces ERP and serial validation
     * and makes saveTank clear the stored SMS value; loadTank resets it to false when editing.
     */
    private boolean isReplace;

    /**
     * The id is stored under BundleKey.TANKID; pass -1L to open in add mode. It is unboxed by
     * putLong, so a null Long throws.
     */
    public static AddTankFragment newInstance(Long tankID) {
        AddTankFragment addEditTankFragment = new AddTankFragment();
        Bundle bundles = new Bundle();
        bundles.putLong(BundleKey.TANKID.toString(), tankID);
        addEditTankFragment.setArguments(bundles);
        return addEditTankFragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected (home and remove handling)
        // are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The edit menu with its remove action appears only when a tank is loaded. A tank that
        // already has an API id gets the remove action hidden, so only tanks not yet synced can be
        // deleted here.
        if (mTank != null) {
            inflater.inflate(R.menu.menu_tank_edit, menu);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_edit_title_edit));

            if (mTank.getApiId() != null) {

                MenuItem buttonDelete = menu.findItem(R.id.action_remove_tank);
                if (buttonDelete != null) {
                    buttonDelete.setVisible(false);
                }
            }
        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_edit_title_add));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_add_tank, container, false);

        mNumberPickerLayout = (LinearLayout) v.findViewById(R.id.layoutTankEntry);
        mRadioDeviceLayout = (ScrollView) v.findViewById(R.id.layoutAddNewRadioDevice);
        mReplaceRadioDeviceLayout = (LinearLayout) v.findViewById(R.id.layoutReplaceRadio);

        // The cast requires the host activity to be a JobsActivity; the job is kept for capacity
        // rules, material checks and unit access.
        mJob = ((JobsActivity) getActivity()).getJob();
        textViewTankName = (TextView) v.findViewById(R.id.textTankName);
        textViewChannelId = (TextView) v.findViewById(R.id.textTankChannel);
        textViewNumberPicker = (TextView) v.findViewById(R.id.textViewNumberPicker);
        mTankManufacturing = (EditText) v.findViewById(R.id.editTankManufacturing);
        mTankCapacity = (EditText) v.findViewById(R.id.editTextTankCapacity);
        mCurrentRadioId = (EditText) v.findViewById(R.id.editTextCurrentID);
        // Gives a numeric keyboard only; hasValidCapacity still parses the text and rejects
        // anything that is not a positive integer.
        mTankCapacity.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mButtonReplaceRadioDevice = (BootstrapButton) v.findViewById(R.id.buttonReplaceDevice);
        mButtonReplaceRadioDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadioView();
            }
        });
        // The current radio id is display-only; it changes only when the replace dialog is
        // accepted.
        enableEditTextControl(mCurrentRadioId, false);

        mRadioGroupTankType = (RadioGroup) v.findViewById(R.id.rgTankType);
        mRadioGroupSensor = (RadioGroup) v.findViewById(R.id.rgSensor);

        mRadioButtonRadio = (RadioButton) v.findViewById(R.id.rbRadio);
        mRadioButtonCable = (RadioButton) v.findViewById(R.id.rbCable);

        mButtonPlus = (BootstrapButton) v.findViewById(R.id.buttonPlus);
        mButtonMinus = (BootstrapButton) v.findViewById(R.id.buttonMinus);
        saveButton = (BootstrapButton) v.findViewById(R.id.buttonSaveTank);
        // Saves with isEdit false, so material errors show a plain message rather than the discard
        // dialog. loadTank hides this button in edit mode, where saving happens through
        // goBackHandler instead.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTank(false);
            }
        });

        mButtonPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Upper bound 20: pressing plus at 20 keeps 20 but still refreshes the label.
                if (mEntry < 20)
                    mEntry++;
                textViewNumberPicker.setText("" + mEntry);
            }
        });
        mButtonMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lower bound 0: pressing minus at 0 keeps 0.
                if (mEntry > 0)
                    mEntry--;
                textViewNumberPicker.setText("" + mEntry);
            }
        });
        mRadioButtonRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecked means cable was chosen, so the number picker replaces both radio
                // layouts; the cable listener below rebuilds the sensor list.
                if (!isChecked) {
                    mNumberPickerLayout.setVisibility(View.VISIBLE);
                    mRadioDeviceLayout.setVisibility(View.GONE);
                    mReplaceRadioDeviceLayout.setVisibility(View.GONE);
                } else {
                    // Rebuilding also clears the sensor selection, so a sensor picked under cable
                    // does not carry over to radio.
                    addSensorTypeToRadioGroup(1); // 1-> Radio
                    mNumberPickerLayout.setVisibility(View.GONE);
                    // An existing wireless tank gets the replace layout; a new tank, or one
                    // switching from cable, gets the blank radio form.
                    if (isSelectedTheLayoutForReplaceRadio()) {
                        mReplaceRadioDeviceLayout.setVisibility(View.VISIBLE);
                    } else {
                        mRadioDeviceLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        mRadioButtonCable.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addSensorTypeToRadioGroup(0); // 0-> Cable
                }
            }
        });

        // The order matters. The inline radio fields must be bound before loadTank writes into
        // them. initDialogs must run before setDefaultViewState, because filling the sensor groups
        // uses mRadioOtherSensor from the dialog. The groups must be filled before loadTank checks
        // buttons by api id.
        bindRadioDeviceView(v);
        initDialogs();
        setDefaultViewState();
        loadTank();

        return v;
    }

    /**
     * True only when editing a tank whose stored sensor type is wireless. This selects the replace
     * layout and decides which fields a QR scan fills.
     */
    private boolean isSelectedTheLayoutForReplaceRadio() {
        return mTank != null && mTank.getSensorType() != null
                && mTank.getSensorType().isWireless();
    }


    /**
     * Keeps the label and mEntry in step; no 0..20 clamp is applied here.
     */
    private void setEntryValue(int value) {
        textViewNumberPicker.setText("" + value);
        mEntry = value;
    }

    /**
     * Copies the stored Device into the form. Wireless tanks show the replace layout with the
     * radio id in both the editable and current fields; cable tanks show their entry in the number
     * picker. getEntry is dereferenced or unboxed in both branches, so it must be non-null.
     */
    private void bindTankValuesToView() {
        mGeneratedTankName = mTank.getName();
        mChannel = mTank.getChannel();
        if (mTank.getSensorType() != null && mTank.getSensorType().isWireless()) {
            // setChecked fires the radio listener, which refills mRadioGroupSensor with radio
            // sensors; the sensor check further down must therefore come after this call.
            mRadioButtonRadio.setChecked(true);
            mReplaceRadioDeviceLayout.setVisibility(View.VISIBLE);
            mRadioDeviceLayout.setVisibility(View.GONE);
            mNumberPickerLayout.setVisibility(View.GONE);
            mERPReference.setText(mTank.getReference());
            mSerialNumber.setText(mTank.getSerialNumber());
            mRadioId.setText(mTank.getEntry().toString());
            mCurrentRadioId.setText("" + mTank.getEntry());
        } else {
            setEntryValue(mTank.getEntry());
        }

        if (mTank.getSensorType() != null && isDefaultSensor(mTank.getSensorType().getApiId())) {
            mRadioGroupSensor.check(mTank.getSensorType().getApiId());
        } else {
            // A stored sensor outside the default id list (or a missing one) selects "Other". The
            // specific sensor is then checked inside the dialog's group, and the Other label shows
            // its name.
            mRadioGroupSensor.check(OTHER_ID_SELECTED);
            if (mTank.getSensorType() != null) {
                mRadioOtherSensor.check(mTank.getSensorType().getApiId());
                // The name comes from a string resource named after the sensor code; an empty
                // result falls back to the description, the same rule getRadioSensorButton uses.
                String name = Utils.getStringResourceByName(getActivity(), mTank.getSensorType().getCode());
                if (name.equals(""))
                    name = mTank.getSensorType().getDescription();
                mOthersRadio.setText(getString(R.string.add_edit_sensor_type_other_selected, name));
            }
        }

        if (mTank.getTankType() != null) {
            mRadioGroupTankType.check(mTank.getTankType().getApiId());
        }

        if (mTank.getTankCapacity() != null) {
            mTankCapacity.setText("" + mTank.getTankCapacity());
        }

        mTankManufacturing.setText(mTank.getFabricName());
    }

    /**
     * Reads the tank id from the arguments. A found Device fills the form, sets the capacity lock
     * and hides the save button. Add mode instead derives a channel and a name.
     */
    private void loadTank() {
        if (getArguments() != null) {
            mTankID = getArguments().getLong(BundleKey.TANKID.toString());
        }
        if (mTankID != -1) {
            mTank = Device.findById(Device.class, mTankID);
            if (mTank != null) {
                bindTankValuesToView();
                handlerTankCapacity();
                isReplace = false;
                saveButton.setVisibility(View.GONE);
            }
        } else {
            // Example: if Utils.getNextChannelId finds channels 1 and 2 in use among the unit's
            // devices, its result becomes the label "channel" value; the name is a resource format
            // filled with a 4-character random string.
            mChannel = Utils.getNextChannelId(((JobsActivity) getActivity()).getJob().getUnit().getDevices());
            mGeneratedTankName = getString(R.string.add_edit_tank_name_generator, Utils.randomString(4));
        }
        textViewTankName.setText(mGeneratedTankName);
        textViewChannelId.setText(getString(R.string.tank_channel, mChannel));
    }

    /**
     * Both job-type branches apply the same rule: capacity is locked for a tank that already has
     * an API id and editable otherwise.
     */
    private void handlerTankCapacity() {
        if (mJob.getType().toUpperCase().equals(JobType.INSTALLATION.toString())) {
            if (mTank.getApiId() != null) {
                enableEditTextControl(mTankCapacity, false);
            } else {
                enableEditTextControl(mTankCapacity, true);
            }
        } else {
            // TODO verify if is for disable the control.
            if (mTank.getApiId() != null) {
                enableEditTextControl(mTankCapacity, false);
            } else {
                enableEditTextControl(mTankCapacity, true);
            }
        }
    }

    /**
     * Enabled fields use the theme's edit_text_drawable background; disabled ones use the flat
     * text_input_box_simple box. setBackground exists only from API 16, so older devices use
     * setBackgroundDrawable.
     */
    private void enableEditTextControl(EditText editText, boolean isEnabled) {
        int sdk = Build.VERSION.SDK_INT;
        int jellyBean = Build.VERSION_CODES.JELLY_BEAN;
        Drawable drawable;
        editText.setEnabled(isEnabled);
        if (isEnabled) {
            int[] attrs = new int[]{R.attr.edit_text_drawable};
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            drawable = ta.getDrawable(0);
            // TypedArray must be recycled after the drawable is read.
            ta.recycle();
        } else {
            drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
        }

        if (sdk < jellyBean) {
            editText.setBackgroundDrawable(drawable);
        } else {
            editText.setBackground(drawable);
        }
    }

    /**
     * Start-up state: cable sensors, all tank types, number picker shown and both radio layouts
     * hidden. loadTank may switch this afterwards for a wireless tank.
     */
    private void setDefaultViewState() {
        addSensorTypeToRadioGroup(0); // 0-> Cable
        addBindTankTypeToRadioGroup();
        mNumberPickerLayout.setVisibility(View.VISIBLE);
        mRadioDeviceLayout.setVisibility(View.GONE);
        mReplaceRadioDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the inline new-radio fields. A scan started here returns through onActivityResult and
     * fillValuesFromQrCode.
     */
    private void bindRadioDeviceView(View v) {
        mERPReference = (EditText) v.findViewById(R.id.editTextERP);
        mRadioId = (EditText) v.findViewById(R.id.editTextCounterReading);
        mSerialNumber = (EditText) v.findViewById(R.id.editTextCounterSerial);
        mButtonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        mSerialNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mRadioId.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mButtonScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * The dialog layout reuses the inline view ids, so these lookups must run on the dialog's
     * custom view, not the fragment view.
     */
    private void bindRadioDeviceDialogView(View v) {

        mERPReferenceDialog = (EditText) v.findViewById(R.id.editTextERP);
        mRadioIdDialog = (EditText) v.findViewById(R.id.editTextCounterReading);
        mSerialNumberDialog = (EditText) v.findViewById(R.id.editTextCounterSerial);
        mSerialNumberDialog.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mRadioIdDialog.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mButtonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        mButtonScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * The dialog's button callbacks do nothing. Choosing a sensor is handled by each dialog
     * button's click listener from addSensorTypeToRadioGroup, which updates the Other label and
     * cancels the dialog.
     */
    private void initDialogs() {
        mDialogChooseOtherSensors = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.add_edit_other_sensors_dialog_title))
                .customView(R.layout.dialog_add_other_radio, true)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ?
                        Theme.LIGHT : Theme.DARK)
                .build();

        // Kept as a field so addSensorTypeToRadioGroup can refill it and bindTankValuesToView can
        // check the stored sensor in it.
        mRadioOtherSensor = (RadioGroup) mDialogChooseOtherSensors.getCustomView().findViewById(R.id.rgOtherSensor);
    }

    private void showOtherSensorView() {
        mDialogChooseOtherSensors.show();
    }

    /**
     * A new dialog is built on every call. On positive, an all-empty form shows an error.
     * Otherwise valid values are copied into the current-id display and into the inline fields
     * that saveTank reads, and isReplace is set.
     */
    private void showRadioView() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.add_edit_replace_dialog_title))
                .positiveText(R.string.add_edit_replace_dialog_positive)
                .negativeText(R.string.add_edit_replace_dialog_negative)
                .customView(R.layout.dialog_add_radio, true)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (!isAllFieldsAreEmpty()) {
                            if (dialogFieldsAreValid()) {
                                mCurrentRadioId.setText(mRadioIdDialog.getText().toString());
                                mRadioId.setText(mRadioIdDialog.getText().toString());
                                mERPReference.setText(mERPReferenceDialog.getText().toString());
                                mSerialNumber.setText(mSerialNumberDialog.getText().toString());
                                isReplace = true;
                            }
                        } else {
                            showErrorMessageAndCleanValues(getString(R.string.add_edit_error_empty_all_fields));
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ?
                        Theme.LIGHT : Theme.DARK)
                .build();
        // Binding before show makes validation and QR filling act on this dialog instance's
        // fields.
        bindRadioDeviceDialogView(dialog.getCustomView());
        dialog.show();
    }

    /**
     * Checks in a fixed order and stops at the first failure: radio id, ERP and serial must be
     * non-empty; the material must be valid for the client (plain message); then the radio id must
     * lie in 11..65535. Examples: "10" and "70000" are out of range. "abc" or "99999999999" throw
     * NumberFormatException and are reported as a range error. Each of these failures clears all
     * three fields, while a material failure shows only isTheMaterialValid's message.
     */
    private boolean dialogFieldsAreValid() {
        boolean result = false;

        if (mRadioIdDialog.getText().toString().equals("")) {
            showErrorMessageAndCleanValues(getString(R.string.add_edit_error_empty_radio_id));
        } else if (mERPReferenceDialog.getText().toString().equals("")) {
            showErrorMessageAndCleanValues(getString(R.string.add_edit_error_empty_erp));
        } else if (mSerialNumberDialog.getText().toString().equals("")) {
            showErrorMessageAndCleanValues(getString(R.string.add_edit_error_empty_serial_number));
        } else if (isTheMaterialValid(mERPReferenceDialog.getText().toString(), false)) {
            try {
                if (Integer.parseInt(mRadioIdDialog.getText().toString()) < 11) {
                    showErrorMessageAndCleanValues(getString(R.string.add_edit_error_range_radio_id, 11, 65535));
                } else if (Integer.parseInt(mRadioIdDialog.getText().toString()) > 65535) {
                    showErrorMessageAndCleanValues(getString(R.string.add_edit_error_range_radio_id, 11, 65535));
                } else {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showErrorMessageAndCleanValues(getString(R.string.add_edit_error_range_radio_id, 11, 65535));
            }
        }

        return result;
    }

    /**
     * Works only after showRadioView has bound the dialog fields, since they are null before that.
     */
    private void showErrorMessageAndCleanValues(String errorMessage) {
        // Clear the dialog fields, then show the warning message
        mRadioIdDialog.setText("");
        mERPReferenceDialog.setText("");
        mSerialNumberDialog.setText("");

        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                getString(R.string.error_title), errorMessage, null);
    }

    /**
     * Confirmation before deletion; only the positive button calls removeTank, and only when a
     * tank is loaded.
     */
    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.add_edit_remove_dialog_title));
        builder.content(getResources().getString(R.string.add_edit_tank_remove_dialog_message));
        builder.positiveText(getResources().getString(R.string.add_edit_tank_remove_dialog_positive));
        builder.negativeText(getResources().getString(R.string.add_edit_tank_remove_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (mTank != null) {
                    removeTank(mTank);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ?
                Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Returns false at the first failed rule with one message shown. The capacity rule shows its
     * own message. Radio tanks need a radio id accepted by Utils.isValidRadioID. Then a sensor
     * must be chosen (and, for Other, a specific one in the dialog), and then a tank type.
     */
    private boolean isTheFormValid(boolean isEdit) {

        boolean result = false;

        if (hasValidCapacity()) {
            if (mRadioButtonRadio.isChecked()) {
                if (mRadioId.getText().toString().equals("")) {
                    showErrorMessage(getString(R.string.add_edit_error_empty_radio_id));
                    return result;
                } else {
                    if (!Utils.isValidRadioID(mRadioId.getText().toString())) {
                        showErrorMessage(getString(R.string.add_edit_error_range_radio_id, 11, 65535));
                        return result;
                    }
                }
                // ERP reference, serial and material checks apply to replaced, new or non-original
                // tanks, or to a cable tank switched to radio. An unchanged original wireless tank
                // skips them.
                if (isReplace || mTank == null || (!mTank.isOriginal() || deviceChangedToWireless())) {
                    if (mERPReference.getText().toString().equals("")) {
                        showErrorMessage(getString(R.string.add_edit_error_empty_erp));
                        return result;
                    } else if (mSerialNumber.getText().toString().equals("")) {
                        showErrorMessage(getString(R.string.add_edit_error_empty_serial_number));
                        return result;
                    } else if (!isTheMaterialValid(mERPReference.getText().toString(), isEdit)) {
                        return result;
                    }
                }
            }
            if (mRadioGroupSensor.getCheckedRadioButtonId() == -1) {
                showErrorMessage(getString(R.string.add_edit_error_empty_sensor));
            } else if (mRadioGroupSensor.getCheckedRadioButtonId() == OTHER_ID_SELECTED && mRadioOtherSensor.getCheckedRadioButtonId() == -1) {
                showErrorMessage(getString(R.string.add_edit_error_empty_sensor));
            } else if (mRadioGroupTankType.getCheckedRadioButtonId() == -1) {
                showErrorMessage(getString(R.string.add_edit_error_empty_tank));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when editing a tank stored as cable (or with no sensor type) while radio is now
     * checked.
     */
    private boolean deviceChangedToWireless() {
        return mTank != null && mRadioButtonRadio.isChecked() &&
                (mTank.getSensorType() == null || !mTank.getSensorType().isWireless());
    }

    /**
     * Shown only on the isEdit path from goBackHandler. Positive leaves and drops the unsaved
     * edits; negative keeps the user in the form.
     */
    private void showErrorMessageDiscardTank(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.error_title));
        builder.content(message);
        builder.positiveText(getResources().getString(R.string.add_edit_error_failed_go_back_handler_dialog_positive));
        builder.negativeText(getResources().getString(R.string.add_edit_error_failed_go_back_handler_dialog_negative));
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
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ?
                Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Edit mode only; with no loaded tank it returns false. It returns true at the first
     * difference. Radio tanks compare reference, serial and radio id text, where a null stored
     * value counts as changed only if the field is non-empty. Cable tanks compare the stored entry
     * with mEntry. Example: stored capacity 500 and field "500" are equal, while an emptied field
     * counts as modified.
     */
    private boolean hasModified() {
        boolean result = true;
        if (mTank != null) {

            if (mRadioButtonRadio.isChecked()) {
                if (mTank.getReference() == null && !mERPReference.getText().toString().equals("")) {
                    return result;
                } else if (mTank.getReference() != null && !mTank.getReference().equals(mERPReference.getText().toString())) {
                    return result;
                } else if (mTank.getSerialNumber() == null && !mSerialNumber.getText().toString().equals("")) {
                    return result;
                } else if (mTank.getSerialNumber() != null && !mTank.getSerialNumber().equals(mSerialNumber.getText().toString())) {
                    return result;
                } else if (mTank.getEntry() == null && !mRadioId.getText().toString().equals("")) {
                    return result;
                } else if (mTank.getEntry() != null && !mTank.getEntry().toString().equals(mRadioId.getText().toString())) {
                    return result;
                }
            } else if (mTank.getEntry() != mEntry) {
                return result;
            }

            // Resolves Other to the sensor checked in the dialog, so the comparison uses a real
            // sensor api id; nothing chosen there gives -1.
            Integer otherId = mRadioGroupSensor.getCheckedRadioButtonId();
            if (otherId == OTHER_ID_SELECTED)
                otherId = mRadioOtherSensor.getCheckedRadioButtonId();

            if ((mTank.getFabricName() == null && !mTankManufacturing.getText().toString().equals("")) ||
                    (mTank.getFabricName() != null && !mTank.getFabricName().equals(mTankManufacturing.getText().toString())) ||
                    (mTank.getTankCapacity() == null && !mTankCapacity.getText().toString().equals("")) ||
                    (mTank.getTankCapacity() != null && !mTank.getTankCapacity().toString().equals(mTankCapacity.getText().toString())) ||
                    (mTank.getSensorType() == null && otherId != -1) ||
                    (mTank.getSensorType() != null && mTank.getSensorType().getApiId() != otherId) ||
                    (mTank.getTankType() == null && mRadioGroupTankType.getCheckedRadioButtonId() != -1) ||
                    (mTank.getTankType() != null && mTank.getTankType().getApiId() != mRadioGroupTankType.getCheckedRadioButtonId())) {
                return result;
            }
        }

        return false;
    }

    /**
     * Add mode only. Any typed text, any selection, radio being chosen, or the entry moved off 1
     * counts as new data. Example: plus then minus brings mEntry back to 1, which is not counted.
     */
    private boolean hasInsertedNewData() {
        if (!mTankManufacturing.getText().toString().equals("")
                || mRadioGroupTankType.getCheckedRadioButtonId() != -1
                || !mTankCapacity.getText().toString().equals("")
                || mRadioButtonRadio.isChecked()
                || mEntry != 1
                || mRadioGroupSensor.getCheckedRadioButtonId() != -1) {
            return true;
        }

        return false;
    }

    /**
     * The capacity must parse as a positive int. "250" passes, "0" fails, and "12.5" throws
     * NumberFormatException and fails. On failure a locked field is re-enabled so the user can
     * correct it.
     */
    private boolean hasValidCapacity() {

        boolean result = false;

        if (mTankCapacity.getText().toString().equals("")) {
            showErrorMessage(getString(R.string.add_edit_error_empty_capacity));
            if (!mTankCapacity.isEnabled()) {
                enableEditTextControl(mTankCapacity, true);
            }
        } else {
            try {
                Integer mCapacity;

                if (mTankCapacity.getText().length() == 0) {
                    mCapacity = null;
                } else {
                    mCapacity = Integer.parseInt(mTankCapacity.getText().toString());
                }

                if (mCapacity != null && mCapacity > 0) {
                    return true;
                }
            } catch (NumberFormatException ex) {
                // Nothing TODO
            }

            showErrorMessage(getString(R.string.add_edit_error_invalid_capacity));
            if (!mTankCapacity.isEnabled()) {
                enableEditTextControl(mTankCapacity, true);
            }
        }
        return result;
    }

    /**
     * Used by the replace dialog to tell an untouched form apart from a partly filled one.
     */
    private boolean isAllFieldsAreEmpty() {
        return mRadioIdDialog.getText().toString().equals("") &&
                mERPReferenceDialog.getText().toString().equals("") &&
                mSerialNumberDialog.getText().toString().equals("");
    }

    /**
     * Edit mode saves with isEdit true when something changed. A failed save keeps the form open,
     * and a material failure offers the discard dialog. Add mode asks before discarding any
     * entered data, and leaves directly when there is none.
     */
    private void goBackHandler() {
        if (mTank != null) {
            if (hasModified()) {
                saveTank(true);
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            if (hasInsertedNewData()) {
                showUnsavedChangesDialog();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Every item is reported as handled, including unknown ones after delegating to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackHandler();
                break;
            case R.id.action_remove_tank:
                showDeleteDialog();
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Goes through the same save-or-confirm path as the action bar home button.
     */
    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Positive discards the new tank by popping the back stack; negative stays on the form.
     */
    protected void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.add_edit_alert_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.add_edit_alert_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.add_edit_alert_dialog_not_saved_yes));
        builder.negativeText(getResources().getString(R.string.add_edit_alert_dialog_not_saved_no));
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
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ?
                Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Tank types with code AERIAL or VERTICAL are inserted at index 0, so they come first, in
     * reverse of their listAll order. Example: [A, AERIAL, B, VERTICAL] becomes [VERTICAL, AERIAL,
     * A, B].
     */
    private void addBindTankTypeToRadioGroup() {
        List<TankType> tankTypesOrdered = new ArrayList<TankType>();

        for (TankType t : TankType.listAll(TankType.class)) {
            if (t.getCode().equals(TankTypes.AERIAL.toString()) || t.getCode().equals(TankTypes.VERTICAL.toString())) {
                tankTypesOrdered.add(0, t);
            } else {
                tankTypesOrdered.add(t);
            }
        }

        for (final TankType tankType : tankTypesOrdered) {
            RadioButton tankButton = getTankButton(tankType, R.layout.template_radio_button);
            mRadioGroupTankType.addView(tankButton);
        }
    }

    /**
     * Splits the fixed comma list, trimming spaces around commas, and compares each entry as a
     * long. Matching sensors get their own button in the main group; all others go into the
     * other-sensors dialog.
     */
    private boolean isDefaultSensor(long id) {
        List<String> list = Arrays.asList("2,21,102,121".split("\\s*,\\s*"));
        for (String item : list) {
            if (Long.parseLong(item) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null resource gives a plain RadioButton; otherwise the template is inflated without a
     * parent, so the layout params are set explicitly with weight 1.
     */
    private RadioButton getRadioSensorButton(SensorType sensorType, Integer resource) {

        RadioButton button;
        if (resource == null) {
            button = new RadioButton(getActivity());
        } else {
            button = (RadioButton) getLayoutInflater(getArguments())
                    .inflate(resource, null);
        }

        String name = Utils.getStringResourceByName(getActivity(), sensorType.getCode());
        if (name.equals(""))
            name = sensorType.getDescription();
        button.setText(name);
        // The button id is the sensor api id, which lets checked ids map back to a SensorType
        // through SensorType.findByApiId.
        button.setId(sensorType.getApiId());
        button.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Like getRadioSensorButton, but the name falls back to the tank type code, and the id is the
     * tank type api id used by TankType.findByApiId.
     */
    private RadioButton getTankButton(TankType tankType, int resource) {
        RadioButton tankButton = (RadioButton) getLayoutInflater(getArguments())
                .inflate(resource, null);

        String name = Utils.getStringResourceByName(getActivity(), tankType.getCode());

        if (name.equals(""))
            name = tankType.getCode();

        tankButton.setText(name);
        tankButton.setId(tankType.getApiId());
        tankButton.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        return tankButton;
    }


    /**
     * Rebuilds both sensor groups for the given type (0 for cable, 1 for radio at the call sites)
     * and clears any prior selection. Default sensors go to the main group; the rest go to the
     * dialog group. When any exist, an Other button with id OTHER_ID_SELECTED is appended last and
     * opens the dialog.
     */
    private void addSensorTypeToRadioGroup(int sensorType) {
        boolean hasOthers = false;
        List<SensorType> sensorTypes = SensorType.getSensorTypeSorted(sensorType);
        mRadioGroupSensor.removeAllViews();
        mRadioOtherSensor.removeAllViews();
        mRadioGroupSensor.clearCheck();
        mRadioOtherSensor.clearCheck();
        for (final SensorType sensor : sensorTypes) {
            if (isDefaultSensor(sensor.getApiId())) {
                RadioButton sensorRadio = getRadioSensorButton(sensor, R.layout.template_radio_button);
                mRadioGroupSensor.addView(sensorRadio);
            } else {
                hasOthers = true;
                RadioButton sensorRadio = getRadioSensorButton(sensor, R.layout.template_radio_normal_button);
                sensorRadio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // CompoundButton checks itself before running its click listener, so the
                        // group's checked id here is the sensor just tapped.
                        SensorType sensorType = SensorType.findByApiId(mRadioOtherSensor.getCheckedRadioButtonId());
                        String name = Utils.getStringResourceByName(getActivity(), sensorType.getCode());
                        if (name.equals(""))
                            name = sensorType.getDescription();
                        mOthersRadio.setText(getString(R.string.add_edit_sensor_type_other_selected, name));
                        mDialogChooseOtherSensors.cancel();
                    }
                });
                mRadioOtherSensor.addView(sensorRadio);
            }
        }
        if (hasOthers) {
            mOthersRadio = (RadioButton) getLayoutInflater(getArguments())
                    .inflate(R.layout.template_radio_button, null);
            mOthersRadio.setText(getString(R.string.add_edit_sensor_type_other));
            mOthersRadio.setId(OTHER_ID_SELECTED);
            mOthersRadio.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT, 1));
            mOthersRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOtherSensorView();
                }
            });
            mRadioGroupSensor.addView(mOthersRadio);
        }
    }

    /**
     * The reference must match a Material that is active and linked to the job's client through
     * ClientMaterial. isEdit picks the discard dialog over the plain message; the result is true
     * only when the link exists.
     */
    private boolean isTheMaterialValid(String reference, boolean isEdit) {

        boolean result = false;

        Material materialToAdd = Material.findByReference(reference);

        if (materialToAdd != null && materialToAdd.isActive()) {
            ClientMaterial cM = ClientMaterial.exists(mJob.getLocal().getClient(), materialToAdd);
            if (cM == null) {
                if (isEdit)
                    showErrorMessageDiscardTank(getString(R.string.add_edit_error_material_client_not_found_dialog_message, reference));
                else
                    showErrorMessage(getString(R.string.error_material_client_not_found, reference));

            } else {
                result = true;
            }
        } else {
            if (isEdit)
                showErrorMessageDiscardTank(getString(R.string.add_edit_error_material_disabled_dialog_message));
            else
                showErrorMessage(getString(R.string.add_material_error_material_disabled));
        }
        return result;
    }

    /**
     * Repeats the client-link check, then records the material on the job keyed by material, job
     * and serial, reusing an existing record or creating a new one.
     */
    private boolean addMaterial(String reference) {
        boolean result = false;
        Material materialToAdd = Material.findByReference(reference);

        if (materialToAdd != null && materialToAdd.isActive()) {

            ClientMaterial cM = ClientMaterial.exists(mJob.getLocal().getClient(), materialToAdd);
            if (cM == null) {
                showErrorMessage(getString(R.string.error_material_client_not_found, mERPReference.getText().toString()));
            } else {
                JobMaterialAdded materialAdded = JobMaterialAdded.exists(materialToAdd, mJob, mSerialNumber.getText().toString());
                // If Material added and material added serial number are the same
                if (materialAdded != null && materialAdded.getSerialNumber().equals(mSerialNumber.getText().toString())) {
                    materialAdded.setSerialNumber(mSerialNumber.getText().toString());
                    materialAdded.save();
                } else {
                    materialAdded = new JobMaterialAdded(mSerialNumber.getText().toString(), materialToAdd, mJob);
                    materialAdded.save();
                }
                result = true;
            }
        } else {
            showErrorMessage(getString(R.string.add_material_error_material_disabled));
        }
        return result;
    }

    /**
     * The job's material list is changed only for MAINTENANCE jobs, yet the result is true
     * whenever the reference resolves.
     */
    private boolean removeMaterial(String reference, String serial) {
        boolean result = false;
        Material materialToRemove = Material.findByReference(reference);

        if (materialToRemove != null) {
            if (mJob.getType().toUpperCase().equals(JobType.MAINTENANCE.toString())) {
                mJob.removeMaterial(materialToRemove, serial);
            }
            result = true;
        }
        return result;
    }

    /**
     * Unlike removeMaterial, this applies to every job type.
     */
    private boolean deleteMaterialFromAddedMaterial(String reference, String serial) {
        boolean result = false;
        Material materialToRemove = Material.findByReference(reference);

        if (materialToRemove != null) {
            mJob.deleteFromAddedMaterialList(materialToRemove, serial);
            result = true;
        }
        return result;
    }

    /**
     * Runs only when isTheFormValid passes, so the capacity is already a positive int. A missing
     * Device means add mode. All fields are copied, radio tanks update the job's materials, and
     * the device is either added to the unit or saved before the fragment pops.
     */
    private void saveTank(boolean isEdit) {
        boolean isAdd = false;
        if (isTheFormValid(isEdit)) {
            Integer mCapacity;

            if (mTankCapacity.getText().length() == 0) {
                mCapacity = null;
            } else {
                mCapacity = Integer.parseInt(mTankCapacity.getText().toString());
            }

            String tankManufacturing = mTankManufacturing.getText().toString();
            TankType tankType = TankType.findByApiId(mRadioGroupTankType.getCheckedRadioButtonId());
            int entry;

            // When no stored Device matches mTankID, a new one is created and isAdd drives the
            // insert path and the material handling below.
            Device device = Device.findById(Device.class, mTankID);

            if (device == null) {
                device = new Device();
                isAdd = true;
            }

            // Blocks only cable tanks when ExistsSameInputOnDifferentChannels reports a clash for
            // mEntry. Nothing has been written to the device yet at this point.
            if (ExistsSameInputOnDifferentChannels(mJob, device.getId(), mEntry) && !mRadioButtonRadio.isChecked()) {
                showErrorMessage(getString(R.string.add_edit_error_failed_same_input_on_different_channels, mEntry));
                return;
            }
            if (mCapacity != null) {
                device.setTankCapacity(mCapacity);
            }

            device.setTankType(tankType);
            int sensorID = mRadioGroupSensor.getCheckedRadioButtonId();
            if (OTHER_ID_SELECTED == sensorID) {
                sensorID = mRadioOtherSensor.getCheckedRadioButtonId();
            }

            SensorType sensorType = SensorType.findByApiId(sensorID);
            device.setSensorType(sensorType);
            device.setChannel(mChannel);
            device.setName(mGeneratedTankName);
            device.setFabricName(tankManufacturing);
            if (mRadioButtonRadio.isChecked()) {
                String reference = mERPReference.getText().toString();
                String serial = mSerialNumber.getText().toString();
                device.setReference(reference);
                device.setSerialNumber(mSerialNumber.getText().toString());
                try {
                    // The radio id text is re-parsed here; a NumberFormatException aborts the save
                    // with the device not persisted.
                    entry = Integer.parseInt(mRadioId.getText().toString());
                } catch (NumberFormatException nfe) {
                    showErrorMessage(getString(R.string.error_invalid_radio_id));
                    return;
                }

                if (!isAdd) {
                    // Compares the stored tank with the device, which now carries the form's
                    // reference and serial.
                    if (isToReplaceTank(device)) {
                        // The old material is released only when both old values exist and one
                        // differs. Example: old R1 with serial 100 and new R1 with serial 200
                        // releases R1/100 and then adds R1/200.
                        if (mTank.getReference() != null && mTank.getSerialNumber() != null
                                && (!mTank.getReference().equals(reference) ||  !mTank.getSerialNumber().equals(serial))) {

                            if (device.isOriginal()) {
                                removeMaterial(mTank.getReference(), mTank.getSerialNumber());
                            }
                            deleteMaterialFromAddedMaterial(mTank.getReference(), mTank.getSerialNumber());
                        }
                        // After a replacement the device is no longer original, so later
                        // replacements skip removeMaterial for it.
                        device.setOriginal(false);
                        addMaterial(reference);
                    }
                } else {
                    addMaterial(reference);
                }
            } else {
                // Cable tanks take the number-picker entry and blank out any radio reference and
                // serial; a wireless tank switched to cable first releases its radio material, as
                // removeTank does.
                if (!isAdd && isSelectedTheLayoutForReplaceRadio() && mTank.getReference() != null && mTank.getSerialNumber() != null) {
                    if (device.isOriginal()) {
                        removeMaterial(mTank.getReference(), mTank.getSerialNumber());
                    }
                    deleteMaterialFromAddedMaterial(mTank.getReference(), mTank.getSerialNumber());
                }
                entry = mEntry;
                device.setSerialNumber("");
                device.setReference("");
            }
            device.setEntry(entry);
            DeviceType deviceType = DeviceType.findByCode(DeviceTypes.TANK.toString());
            device.setDeviceType(deviceType);

            if (isAdd) {
                ((JobsActivity) getActivity()).getJob().getUnit().addDevice(device);
            } else {
                // A replaced radio clears the stored SMS value before the device is saved.
                if (isReplace) {
                    device.setValueSms(null);
                }
                device.save();
            }
            getFragmentManager().popBackStack();
        }
    }

    /**
     * True if any of the radio id, reference or serial differs from the stored tank, per the
     * helpers below.
     */
    private boolean isToReplaceTank(Device newDevice) {

        return isRadioIdReplaced(newDevice) || isReferenceReplaced(newDevice) || isSerialNumberReplaced(newDevice);
    }

    /**
     * True when the reference goes from empty or null to non-empty, or from one non-empty value to
     * a different non-null one. Examples: "" to "R1" is true, "R1" to "R1" is false, and "R1" to
     * null is false.
     */
    private boolean isReferenceReplaced(Device newDevice) {
        return (mTank.getReference() == null || mTank.getReference().equals("")) && newDevice.getReference() != null && !newDevice.getReference().equals("")
                || (mTank.getReference() != null && !mTank.getReference().equals("")
                && newDevice.getReference() != null && !newDevice.getReference().equals(mTank.getReference()));
    }

    /**
     * Same rule as isReferenceReplaced, applied to the serial number.
     */
    private boolean isSerialNumberReplaced(Device newDevice) {
        return (mTank.getSerialNumber() == null || mTank.getSerialNumber().equals("")) && newDevice.getSerialNumber() != null && !newDevice.getSerialNumber().equals("")
                || mTank.getSerialNumber() != null && !mTank.getSerialNumber().equals("")
                && newDevice.getSerialNumber() != null && !newDevice.getSerialNumber().equals(mTank.getSerialNumber());
    }

    /**
     * Compares intValue because != on two Integer objects compares identity, not value. A null
     * stored entry counts as replaced when the new one is set.
     */
    private boolean isRadioIdReplaced(Device newDevice) {
        return (mTank.getEntry() != null && newDevice.getEntry() != null && newDevice.getEntry().intValue() != mTank.getEntry().intValue())
                || (mTank.getEntry() == null && newDevice.getEntry() != null);
    }

    /**
     * The parameter shadows the field; showDeleteDialog passes that same tank. Wireless tanks with
     * reference and serial first release their material. The device is then deleted, the unit's
     * channels renumbered and the fragment popped; any exception is logged and a warning shown
     * instead.
     */
    private void removeTank(Device mTank) {
        try {
            if (mTank.getSensorType() != null && mTank.getSensorType().isWireless() && mTank.getReference() != null && mTank.getSerialNumber() != null) {
                if (mTank.isOriginal()) {
                    removeMaterial(mTank.getReference(), mTank.getSerialNumber());
                }
                deleteMaterialFromAddedMaterial(mTank.getReference(), mTank.getSerialNumber());
            }
            mTank.delete();
            SortDeviceChannels(mJob.getUnit().getDevices());
            getFragmentManager().popBackStack();
        } catch (Exception ex) {
            ex.printStackTrace();
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                    getString(R.string.warning_title), getResources().getString(R.string.error_try_again_later));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards to the host only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException naming the activity.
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
        mListener = null;
    }

    /**
     * Only OK results for REQUEST_CODE are handled; a cancelled scan changes nothing. RTU codes
     * fill the fields, logger and display codes get their own errors, other types are ignored, and
     * an undecodable string reports an invalid code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes data is present with a successful result; the scan text is read from
                    // the "QRCODE" extra.
                    String newText = data.getStringExtra("QRCODE");
                    IQrCode iQrCode = new QrCodeLogic().DeSerialize(newText);

                    if (iQrCode != null) {
                        if (iQrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            fillValuesFromQrCode(iQrCode);
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title), getString(R.string.qr_code_wrong_rtu));
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title), getString(R.string.qr_code_wrong_rtu_display_found));
                        }
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title), getString(R.string.qr_code_invalid));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callers pass only codes of type RtuQrCode, which the casts rely on. Editing a wireless tank
     * fills the replace dialog's fields (bound when that dialog opens); otherwise the inline radio
     * fields are filled.
     */
    private void fillValuesFromQrCode(IQrCode iQrCode) {
        if (isSelectedTheLayoutForReplaceRadio()) {
            this.mRadioIdDialog.setText(((RtuQrCode) iQrCode).getRadioID());
            this.mERPReferenceDialog.setText(((RtuQrCode) iQrCode).getErpReference());
            this.mSerialNumberDialog.setText(((RtuQrCode) iQrCode).getSerialNumber());
        } else {
            this.mRadioId.setText(((RtuQrCode) iQrCode).getRadioID());
            this.mERPReference.setText(((RtuQrCode) iQrCode).getErpReference());
            this.mSerialNumber.setText(((RtuQrCode) iQrCode).getSerialNumber());
        }
    }
}
