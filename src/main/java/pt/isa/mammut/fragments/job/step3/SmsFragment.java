/*
 * Runs the SMS exchange between the technician's phone and a field logger unit for one job, either
 * as a status query or as a setup message built from the unit's devices. sendSms creates a
 * LoggerProxy that sends the SMS and reports back through one IMessageListener. Its callbacks
 * update the header labels, the per-device rows held in devicesAdapter and, for setup replies
 * only, the stored Unit and Device values. onResume must run before any send, because it loads
 * mJob and mUnit from JobsActivity and builds the row list that every later update walks. In setup
 * mode the stored values then gate the Next button, which checks memory, battery, signal and
 * per-device readings before moving on to ValidateSetupFragment.
 */
package pt.isa.mammut.fragments.job.step3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dd.processbutton.iml.ActionProcessButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.fragments.job.step4.ValidateSetupFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.EquipmentType;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.FaultyEquipment;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;
import pt.isa.smslib.ILoggerProxy.LoggerCodec;
import pt.isa.smslib.ILoggerProxy.LoggerProxy;
import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolIsa;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolRepsol;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.IProtocolLogic;
import pt.isa.smslib.commons.smsengine.SmsBroadcast;

/**
 * Activities that contain this fragment must implement the
 * {@link BaseJobFragment.OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link SmsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SmsFragment extends BaseJobFragment implements View.OnClickListener {

    /**
     * Also serves as the fragment name returned by getFragmentName.
     */
    private static final String TAG = "SMS";

    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    /**
     * Both are read from JobsActivity on every onResume and are what the checks and saves below
     * use; mUnit holds the value mJob.getUnit() returned at that moment.
     */
    private Job mJob;
    private Unit mUnit;
    private User user;
    /**
     * Sender number written into the setup message's TEL field; onClick sets it from the logged
     * user's phone, formatted, just before the confirmation dialog that leads to sendSms.
     */
    private String myPhoneNumber;
    private ListView mListView;
    private ImageView networkSignalImage;
    private TextView networkSignalValue;
    private ImageView batteryLevelImage;
    private TextView batteryLevelValue;
    private OnFragmentInteractionListener mListener;
    private TextView textMemoryState;
    private TextView textStatusMessage;
    /**
     * One row-state object per unit device, in the unit's device order. The same list backs the
     * DeviceAdapter, so changes made here only appear after notifyDataSetChanged. It stays null
     * until onResume finds devices.
     */
    private List<SmsFragment.DataAdapter> devicesAdapter;
    /**
     * Null until the first send; each send replaces it with a new LoggerProxy. Its IsRunning state
     * decides whether leaving needs confirmation, and the timeout callback and onDestroy stop its
     * broadcast.
     */
    private IProtocolLogic proxy;
    /**
     * Protocol labels from resources: index 0 is shown for ISA replies and stored as protocol "I",
     * index 1 for Repsol replies and stored as "R".
     */
    private String[] procotolItems;
    private ActionProcessButton sendButton;
    private TextView textProtocolUsed;
    private ProgressBar progressBar;
    /**
     * String form of the MessageType passed to newInstance, compared by string against STATUS and
     * SETUP throughout; it is null only when the fragment was created without arguments.
     */
    private String messageType;
    /**
     * Options menu kept from onCreateOptionsMenu so items can be toggled during a send; null until
     * the menu is created, which handlerMenuItems allows for.
     */
    private Menu mMenu;

    // Exit from this fragment
    @Override
    public void onBackPressed() {
        // With no proxy, or one that has stopped, the screen is left at once; while the proxy is
        // still running the user is asked first through showDialogToStopListenerAndExit.
        if (proxy == null || !proxy.IsRunning()) {
            getFragmentManager().popBackStack();
        } else {
            showDialogToStopListenerAndExit();
        }
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment SmsFragment.
     */
    public static SmsFragment newInstance(MessageType messageType) {
        // The message type is stored as its toString() form under BundleKey.MESSAGETYPE in the
        // fragment arguments, which the framework keeps across re-creation; onCreate reads it back
        // into messageType.
        SmsFragment smsFragment = new SmsFragment();
        Bundle bundles = new Bundle();
        bundles.putString(BundleKey.MESSAGETYPE.toString(), messageType.toString());
        smsFragment.setArguments(bundles);
        return smsFragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * message type must come in through newInstance.
     */
    public SmsFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments messageType stays null, which onCreateView treats as a status screen.
        if (getArguments() != null) {
            messageType = getArguments().getString(BundleKey.MESSAGETYPE.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_sms, container, false);

        mListView = (ListView) v.findViewById(R.id.listTanks);
        networkSignalImage = (ImageView) v.findViewById(R.id.networkSignalImage);
        batteryLevelValue = (TextView) v.findViewById(R.id.batteryLevelText);
        batteryLevelImage = (ImageView) v.findViewById(R.id.batteryLevelImage);
        networkSignalValue = (TextView) v.findViewById(R.id.networkSignalText);
        textMemoryState = (TextView) v.findViewById(R.id.memState);
        textStatusMessage = (TextView) v.findViewById(R.id.textStatusMessage);
        sendButton = (ActionProcessButton) v.findViewById(R.id.buttonSend);
        textProtocolUsed = (TextView) v.findViewById(R.id.protocolUsed);

        // Loaded here so the header fill methods and loadValuesFromStorage can index 0 and 1 for
        // the two protocols.
        procotolItems = getResources().getStringArray(
                R.array.unit_details_protocol_selection_dialog_message_items);

        // Only setup mode gets the job-progress footer. Its progress bar and Next and Back buttons
        // are looked up through the activity rather than v, and in status mode they stay null,
        // which is why ChangeNextButtonStatus only touches buttonNext for SETUP.
        if (messageType != null) {
            if (messageType.equals(MessageType.STATUS.toString())) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                        getString(R.string.sms_title_status));
            } else {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                        getString(R.string.sms_title_setup));

                loadFooterFragment(R.layout.footer_job_progress);
                progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
                buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
                buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);
            }
        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                    getString(R.string.sms_title_status));
        }

        return v;
    }

    // Test data
    private void createDummyData() {
        mJob.getUnit().setMemoryState(true);
        mJob.getUnit().setNetworkSignalQuality(20.11f);
        mJob.getUnit().setBatteryLevel(4.12f);
        mJob.getUnit().setProtocol("I");

        if (mJob.getUnit().getDevices() != null && mJob.getUnit().getDevices().size() > 0) {
            for (Device device : mJob.getUnit().getDevices()) {
                device.setValueSms(55);
                device.save();
            }
        } else {
            Device dev = mJob.getUnit().getDevices().get(0);
            dev.setValueSms(55);
            dev.save();
        }
    }

    // Register listeners
    @Override
    public void onResume() {
        super.onResume();

        ((JobsActivity) getActivity()).checkUserLogged();

        // The job and logged user are read again on every resume, after checkUserLogged has run.
        mJob = ((JobsActivity) getActivity()).getJob();
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

        if (mJob != null) {
            mUnit = mJob.getUnit();
            if (mUnit != null) {
                // Setup mode restores the header from values saved by a previous reply and wires
                // the footer. Next starts disabled unless the stored readings already show a
                // completed exchange, in which case the status line reports completion instead.
                if (messageType.equals(MessageType.SETUP.toString())) {
                    loadValuesFromStorage();
                    handlerFooter();

                    if (isAlreadySentAMessage()) {
                        textStatusMessage.setText(getString(R.string.sms_status_process_completed));
                    } else {
                        ChangeNextButtonStatus(false);
                    }
                }

                if (mUnit.getDevices() != null && mUnit.getDevices().size() > 0) {
                    // The rows are built only while the ListView has no adapter yet, so returning
                    // to a resumed fragment keeps the current rows and their SMS status instead of
                    // rebuilding them from storage.
                    if (mListView != null && mListView.getAdapter() == null) {
                        devicesAdapter = new ArrayList<SmsFragment.DataAdapter>();

                        for (Device device : mUnit.getDevices()) {
                            boolean isWireless = false;
                            if (device.getSensorType() != null) {
                                isWireless = device.getSensorType().isWireless();
                            }

                            DataAdapter dataAdapter;
                            if (messageType.equals(MessageType.SETUP.toString())) {
                                // In setup mode a device that already has a stored SMS value
                                // starts as RECEIVED and shows that value, e.g. a tank stored with
                                // valueSms 40 shows a tick and "40". Status mode and devices
                                // without a value start INVALID with no value shown.
                                dataAdapter = new DataAdapter(
                                        device,
                                        device.getValueSms() != null ? StatusSms.RECEIVED
                                                : StatusSms.INVALID, isWireless);
                            } else {
                                dataAdapter = new DataAdapter(device, StatusSms.INVALID,
                                        isWireless);
                            }

                            if (messageType.equals(MessageType.SETUP.toString())
                                    && device.getValueSms() != null) {
                                dataAdapter.setChannelValue(String.valueOf(device.getValueSms()));
                            }

                            devicesAdapter.add(dataAdapter);
                        }
                        mListView.setAdapter(new DeviceAdapter(getActivity(), devicesAdapter));
                    }
                    // The Send button is only wired when the unit has devices; otherwise a warning
                    // is shown and Send never reacts.
                    sendButton.setOnClickListener(this);
                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.sms_no_devices_dialog_message));
                }
            } else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                        getString(R.string.error_title),
                        getString(R.string.sms_no_unit_dialog_message));
            }
        }

    }

    /**
     * True only when every device of the unit has a stored SMS value and the unit has a battery
     * level, a network signal and memory state true. E.g. with three devices where the second has
     * no value, the loop returns false at that device. No job, no unit or no devices also give
     * false.
     */
    private boolean isAlreadySentAMessage() {
        boolean result = false;

        if (mJob != null && mUnit != null) {
            if (mUnit.getDevices() != null && mUnit.getDevices().size() >= 1) {
                for (Device device : mUnit.getDevices()) {
                    if (device.getValueSms() == null) {
                        return result;
                    }
                }

                if (mJob.getUnit().getMemoryState() != null
                        && mJob.getUnit().getBatteryLevel() != null
                        && mJob.getUnit().getMemoryState() == true
                        && mJob.getUnit().getNetworkSignalQuality() != null) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Sets the footer progress to 45 with the inherited fadeIn animation and wires Next and Back;
     * it is only called in setup mode, the only mode where these views are assigned.
     */
    private void handlerFooter() {
        progressBar.setProgress(45);
        progressBar.startAnimation(fadeIn);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next runs its checks in order and shows only the first failure: memory not good,
                // battery below 2.1 for maintenance jobs or 2.6 for any other job type (job type
                // compared case-insensitively), signal missing or below 2.0, then any device
                // without a stored value. E.g. with battery 2.4 a maintenance job passes on to the
                // signal check, while any other job type stops at the battery warning.
                if (mJob.getUnit().getMemoryState() != null
                        && mJob.getUnit().getBatteryLevel() != null) {
                    if (mJob.getUnit().getMemoryState() != true) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.error_equipment_memory_damaged));
                    } else if (mJob.getType().toLowerCase()
                            .equals(JobType.MAINTENANCE.toString().toLowerCase())
                            && mJob.getUnit().getBatteryLevel() < 2.1) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.error_battery_level, 2.1));
                    } else if (!mJob.getType().toLowerCase()
                            .equals(JobType.MAINTENANCE.toString().toLowerCase())
                            && mJob.getUnit().getBatteryLevel() < 2.6) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.error_battery_level, 2.6));
                    } else if (mJob.getUnit().getNetworkSignalQuality() == null
                            || mJob.getUnit().getNetworkSignalQuality() < 2.0F) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.error_network_level, 2.0F));
                    } else {
                        // CheckDeviceSmsValues shows its own warning naming the first channel
                        // without a value and returns false, in which case Next does nothing more.
                        if (CheckDeviceSmsValues()) {
                            int countDevices = 0;

                            // Count wireless devices whose signal is > 85 or unreadable
                            if (devicesAdapter != null && devicesAdapter.size() > 0) {
                                for (DataAdapter adapter : devicesAdapter) {
                                    if (adapter.getDevice() != null
                                            && adapter.getDevice().getSensorType() != null
                                            && adapter.getDevice().getSensorType().isWireless()) {
                                        try {
                                            // A null or "--" radio quality makes Float.valueOf
                                            // throw, so the catch counts it the same as a reading
                                            // above 85; e.g. wireless qualities "90", "40" and
                                            // "--" give a count of 2.
                                            Float signal = Float.valueOf(adapter.getRadioQuality());
                                            if (signal > 85) {
                                                countDevices++;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            countDevices++;
                                        }
                                    }
                                }
                            }

                            // Any counted device needs confirmation. The plural string gets the
                            // count both as quantity and as argument, plus the limit formatted as
                            // "85"; only the positive button moves on to ValidateSetupFragment.
                            // With nothing counted the step advances directly.
                            if (countDevices > 0) {
                                final MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                        getActivity());

                                builder.title(getResources().getString(R.string.warning_title));
                                builder.content(getResources().getQuantityString(
                                        R.plurals.sms_network_signal_tank_dialog_message,
                                        countDevices, countDevices,
                                        String.format("%.0f", 85f)));
                                builder.positiveText(getResources().getString(
                                        R.string.sms_network_signal_tank_dialog_positive));
                                builder.negativeText(getResources().getString(
                                        R.string.sms_network_signal_tank_dialog_negative));

                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        ValidateSetupFragment nextFragment = new ValidateSetupFragment();
                                        ((JobsActivity) getActivity()).switchFragment(nextFragment);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                });
                                // The dialog theme follows the activity: LIGHT when the selected
                                // theme is the light Mammut theme, DARK for anything else; every
                                // dialog in this fragment makes the same choice.
                                builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                                        .getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                                builder.show();
                            } else {
                                ValidateSetupFragment nextFragment = new ValidateSetupFragment();
                                ((JobsActivity) getActivity()).switchFragment(nextFragment);
                            }

                        } // CheckDeviceSmsValues

                    }

                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.error_no_bat_level_or_mem_status));
                }
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    // Events of graphic elements
    @Override
    public void onClick(View v) {
        // Only the Send button is handled. Before anything is sent the unit must exist and have
        // devices, every TANK must have a sensor type, and the sender phone must be usable; each
        // failure shows its own warning and nothing is sent.
        switch (v.getId()) {
            case R.id.buttonSend:

                boolean hasInvalidSensorTypes = false;
                if (mUnit != null) {
                    if (mUnit.getDevices() != null && mUnit.getDevices().size() > 0) {

                        // Check if there is no tanks without sensor type.
                        for (Device device : mUnit.getDevices()) {
                            // Device type codes are upper-cased before comparing with the
                            // DeviceTypes names, so a stored code "tank" matches TANK.
                            if (device.getDeviceType() != null
                                    && device.getDeviceType().getCode().toUpperCase()
                                            .equals(DeviceTypes.TANK.toString())
                                    && device.getSensorType() == null) {
                                hasInvalidSensorTypes = true;
                                break;
                            }
                        }

                        if (!hasInvalidSensorTypes) {
                            myPhoneNumber = user.getPhoneNumber();

                            // Verify phone and ask for it if phone is incorrect
                            myPhoneNumber = Utils.getNumberPhoneValidFormat(getActivity(),
                                    myPhoneNumber, true);

                            // A null or empty result from getNumberPhoneValidFormat sends the user
                            // to AskPhoneNumber; otherwise a confirmation dialog is shown and only
                            // its positive button calls sendSms.
                            if (myPhoneNumber != null && !myPhoneNumber.isEmpty()) {
                                // Ask if want to proceed
                                final MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                        getActivity());

                                builder.title(getResources().getString(
                                        R.string.sms_before_send_title));
                                builder.content(getResources().getString(
                                        R.string.sms_before_send_content));
                                builder.positiveText(getResources().getString(
                                        R.string.sms_before_send_positive));
                                builder.negativeText(getResources().getString(
                                        R.string.sms_before_send_negative));

                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        sendSms();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                });
                                builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                                        .getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                                builder.show();

                            } else {
                                AskPhoneNumber();
                            }
                        } else {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title), getResources().getString(
                                            R.string.sms_no_sensor_type_is_set_dialog_message));
                        }
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.sms_no_devices_dialog_message));
                    }
                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.sms_no_unit_dialog_message));
                }

                break;
            default:
                break;
        }
    }

    // Send the SMS witch the MessageType
    private void sendSms() {
        // 300000 ms converts to 5 minutes; the plural string is picked and filled with that 5. The
        // same 300000 is passed to the LoggerProxy constructor below, so the shown wait and the
        // proxy timeout must change together.
        long minutesTimeout = TimeUnit.MILLISECONDS.toMinutes(300000L);
        String timeout = getResources().getQuantityString(R.plurals.sms_timeout_format, (int) minutesTimeout, (int) minutesTimeout);

        if (mUnit.getPhone() != null) {

            // The unit number is normalised with the flag false; when that returns null the raw
            // stored number is kept.
            String unitPhone = Utils.getNumberPhoneValidFormat(
                    getActivity(), mUnit.getPhone(), false);

            // If can't parse the phoneNumber use the same
            if (unitPhone == null) {
                unitPhone = mUnit.getPhone();
            }

            if (unitPhone != null) {
                // The codec, the shared SmsBroadcast instance, the 300000 ms timeout and the
                // listener below are combined into the proxy. Keeping the proxy in a field lets
                // the timeout callback, back navigation and onDestroy reach it.
                LoggerCodec codec = new LoggerCodec();

                SmsBroadcast instance = SmsBroadcast.getInstance();

                // One listener handles every outcome of this send: logger replies, the sent and
                // delivered broadcasts, and the timeout. Every failure path does the same three
                // things: all rows become INVALID, Send is re-enabled and the status line explains
                // the failure, so the screen is usable again.
                IMessageListener messageListener = new IMessageListener() {

                    // Response from logger device
                    @Override
                    public void getIMessage(int statusCode, IMessage loggerMessage,
                            final boolean isComplete) {
                        if (statusCode == -1) { // Success
                            if (loggerMessage != null) {
                                // Each reply, partial or final, is applied to the header and rows
                                // at once. isComplete false means more parts are expected, so Send
                                // stays disabled and the time of this part is shown.
                                HandlerReceiveMessage((ILoggerMessage) loggerMessage);

                                if (!isComplete) {
                                    Calendar c = Calendar.getInstance();
                                    textStatusMessage.setText(getString(
                                            R.string.sms_status_waiting_more_message,
                                            Utils.parseTimestampToStringHour(c.getTimeInMillis(), DateFormat.SHORT)));
                                } else {
                                    // On the final part, rows still LOADING become INVALID, Send
                                    // and Next are re-enabled, and the unit and devices are
                                    // checked for faults. That check reads the values stored on
                                    // the unit and devices, which only setup replies update.
                                    StopLoadingStatusSmsImages();
                                    textStatusMessage
                                            .setText(getString(R.string.sms_status_process_completed));
                                    ChangeStatusSendButton(true);
                                    handleFaultyEquipment();
                                }

                            } else {

                                ((BaseActivity) getActivity()).showPopupWarningMessage(
                                        getActivity(),
                                        getString(R.string.error_title),
                                        getString(R.string.error_try_again_later));
                                // A success code that arrives without a message is handled as a
                                // failure.
                                changeStatusSmsImages(StatusSms.INVALID);
                                ChangeStatusSendButton(true);
                                textStatusMessage
                                        .setText(getString(R.string.sms_status_error_received_no_logger_message));
                            }

                        } else { // Error codes returned by the logger
                            String errorMessage = "";

                            // Codes 1 to 8 come from the logger and each maps to its own string;
                            // code 2 also shows the proxy's control code, or an empty string when
                            // there is none. Any other code shows the generic retry message.
                            switch (statusCode) {
                                case 1:
                                    errorMessage = getString(R.string.sms_receive_status_error_1);
                                    break;
                                case 2:
                                    errorMessage = getString(R.string.sms_receive_status_error_2,
                                            (proxy.GetControlCode() != null) ? proxy
                                                    .GetControlCode() : "");
                                    break;
                                case 3:
                                    errorMessage = getString(R.string.sms_receive_status_error_3);
                                    break;
                                case 4:
                                    errorMessage = getString(R.string.sms_receive_status_error_4);
                                    break;
                                case 5:
                                    errorMessage = getString(R.string.sms_receive_status_error_5);
                                    break;
                                case 6:
                                    errorMessage = getString(R.string.sms_receive_status_error_6);
                                    break;
                                case 7:
                                    errorMessage = getString(R.string.sms_receive_status_error_7);
                                    break;
                                case 8:
                                    errorMessage = getString(R.string.sms_receive_status_error_8);
                                    break;
                                default:
                                    errorMessage = getString(R.string.error_try_again_later);
                                    break;
                            }

                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title), errorMessage);
                            changeStatusSmsImages(StatusSms.INVALID);
                            ChangeStatusSendButton(true);
                            textStatusMessage
                                    .setText(errorMessage);
                        }
                    }

                    // Response from sent SMS Broadcast; on success keep waiting for the delivery
                    @Override
                    public void onSmsResultSendBroadcastReceiver(int statusCode) {
                        // Only a non-OK result resets the screen: the three SmsManager error codes
                        // each get their own text, and any other code gets the generic retry
                        // message.
                        if (statusCode != Activity.RESULT_OK) {

                            switch (statusCode) {
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 1
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.sms_send_error_generic_failure));
                                    break;

                                case SmsManager.RESULT_ERROR_RADIO_OFF:// 2
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.sms_send_error_radio_off));
                                    break;

                                case SmsManager.RESULT_ERROR_NO_SERVICE:// 4
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.sms_send_error_no_service));
                                    break;

                                default:
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.error_try_again_later));
                                    break;
                            }

                            changeStatusSmsImages(StatusSms.INVALID);
                            ChangeStatusSendButton(true);
                            textStatusMessage
                                    .setText(getString(R.string.sms_status_error_sending_message));
                        }
                    }

                    // Response from delivered SMS Broadcast
                    @Override
                    public void onSmsResultDeliveryBroadcastReceiver(int statusCode) {

                        // On a successful delivery the status line shows the delivery time and the
                        // 5-minute wait text built above; the listener then waits for the logger
                        // reply or the timeout.
                        if (statusCode == Activity.RESULT_OK) {
                            Calendar c = Calendar.getInstance();
                            textStatusMessage.setText(getString(R.string.sms_status_message_sent,
                                    Utils.parseTimestampToStringHour(c.getTimeInMillis(), DateFormat.SHORT), timeout));
                        } else {
                            switch (statusCode) {
                                case Activity.RESULT_CANCELED:
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.sms_send_error_canceled));
                                    break;
                                default:
                                    ((BaseActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.sms_send_error_title),
                                            getString(R.string.error_try_again_later));
                                    break;
                            }

                            changeStatusSmsImages(StatusSms.INVALID);
                            ChangeStatusSendButton(true);
                            textStatusMessage
                                    .setText(getString(R.string.sms_send_error_title));
                        }
                    }

                    @Override
                    public void onSmsResultTimeout() {
                        // The proxy's broadcast is stopped before the UI is reset. A timeout also
                        // marks the whole unit as a faulty candidate, whatever its stored readings
                        // are.
                        if (proxy != null) {
                            proxy.StopBroadcast();
                        }

                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.sms_timeout_title),
                                getString(R.string.sms_timeout_message));
                        changeStatusSmsImages(StatusSms.INVALID);
                        ChangeStatusSendButton(true);
                        textStatusMessage
                                .setText(getString(R.string.sms_timeout_message));

                        markUnitAsFaulty();
                    }
                };

                // Proxy where all communication will take place
                proxy = new LoggerProxy<>(codec, instance, 300000L, messageListener);

                if (messageType.equals(MessageType.STATUS.toString())) {
                    sendSmsStatusMessage(timeout);
                } else if (messageType.equals(MessageType.SETUP.toString())) {
                    sendSmsSetupMessage(timeout);
                }

            } else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                        getString(R.string.error_title),
                        getString(R.string.sms_invalid_phone_number_equipment_dialog_message));
            }
        } else {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                    getString(R.string.error_title),
                    getString(R.string.sms_no_phone_number_equipment_dialog_message));
        }

    }

    /**
     * Passes the unit's IMEI and the reference from getUnitReference to
     * FaultyEquipment.markEquipmentCandidateAsFaulty as EquipmentType.UNIT for this job.
     */
    private void markUnitAsFaulty() {
        FaultyEquipment.markEquipmentCandidateAsFaulty(mUnit.getImei(), getUnitReference(mUnit),
                EquipmentType.UNIT, mJob);
    }

    /**
     * Same as markUnitAsFaulty but for one device, identified by serial number and reference, with
     * the caller choosing TANK or DISPLAY.
     */
    private void markDeviceAsFaulty(Device device, EquipmentType equipmentType) {
        FaultyEquipment.markEquipmentCandidateAsFaulty(device.getSerialNumber(),
                device.getReference(), equipmentType, mJob);
    }

    /**
     * Runs after a completed reply: the unit is checked first and then the devices, and each check
     * can record its own candidate.
     */
    private void handleFaultyEquipment() {
        checkIfUnitIsFaulty();
        checkIfSomeDeviceIsFaulty();
    }

    private void checkIfUnitIsFaulty() {
        // Uses the same thresholds as the Next button: memory not true, a missing battery or
        // signal, a signal below 2, or a battery below 2.1 (maintenance) or 2.6 (other jobs) each
        // mark the unit once. E.g. memory true, signal 3.0 and battery 2.3 is not marked on a
        // maintenance job but is marked on any other job type.
        if (mJob.getUnit().getMemoryState() == null || mJob.getUnit().getMemoryState() == false) {

            markUnitAsFaulty();
        } else if (mJob.getUnit().getBatteryLevel() == null
                || mJob.getUnit().getNetworkSignalQuality() == null
                || mJob.getUnit().getNetworkSignalQuality() < 2F) {

            markUnitAsFaulty();
        } else {
            if (mJob.getType().toLowerCase()
                    .equals(JobType.MAINTENANCE.toString().toLowerCase())) {
                if (mJob.getUnit().getBatteryLevel() < 2.1) {
                    markUnitAsFaulty();
                }
            } else {
                if (mJob.getUnit().getBatteryLevel() < 2.6) {
                    markUnitAsFaulty();
                }
            }
        }
    }

    private void checkIfSomeDeviceIsFaulty() {
        for (Device device : mUnit.getDevices()) {

            // Only two cases are flagged: a TANK with a wireless sensor and no stored value, and a
            // DISPLAY with no stored value. Cabled or sensorless tanks, meters and devices without
            // a type are never flagged.
            if (device.getDeviceType() != null) {
                if (device.getDeviceType().getCode().toUpperCase()
                        .equals(DeviceTypes.TANK.toString())) {
                    if (device.getSensorType() == null || !device.getSensorType().isWireless()) {
                        continue;
                    }

                    if (device.getValueSms() == null) {
                        markDeviceAsFaulty(device, EquipmentType.TANK);
                    }
                } else if (device.getDeviceType().getCode().toUpperCase()
                        .equals(DeviceTypes.DISPLAY.toString())) {

                    if (device.getValueSms() == null) {
                        markDeviceAsFaulty(device, EquipmentType.DISPLAY);
                    }
                }

            }

        }
    }

    /**
     * The steps run in this order: clear the old labels and rows, disable Send, hand the message
     * to the proxy, show the send time, then put every row into LOADING. Unlike setup, the stored
     * unit values are not cleared here.
     */
    private void sendSmsStatusMessage(String timeout) {
        Calendar c = Calendar.getInstance();

        cleanLabelsData();
        ChangeStatusSendButton(false);
        proxy.SendStatusMessage(getActivity(),
                Utils.removePhoneNumberChars(mUnit.getPhone()));
        textStatusMessage.setText(getString(R.string.sms_status_message_being_to_sent,
                Utils.parseTimestampToStringHour(c.getTimeInMillis(), DateFormat.SHORT), timeout));
        changeStatusSmsImages(StatusSms.LOADING);
    }

    private void sendSmsSetupMessage(String timeout) {
        Calendar c = Calendar.getInstance();

        try {
            String messageToSend = "";
            boolean hasInvalidData = false;

            // Create the list with the radio_id channels.
            List<Integer> radioChannels = new ArrayList<>();

            // Each device adds one token "C<channel>:<entry><suffix> ": tanks add their sensor
            // config character and then W (wireless) or C (cabled), displays add KW, meters add
            // MC, and other types add nothing. A device without an entry or type, or a tank
            // without a sensor type or config character, stops the whole send with a warning.
            for (Device device : mUnit.getDevices()) {
                if (device.getEntry() == null || device.getDeviceType() == null) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.sms_incorrect_local_storage_information_message));
                    hasInvalidData = true;
                    break;
                }

                // TANK
                if (device.getDeviceType().getCode().toUpperCase()
                        .equals(DeviceTypes.TANK.toString())) {
                    if (device.getSensorType() == null
                            || device.getSensorType().getConfigChar() == null) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.sms_incorrect_local_storage_information_message));
                        hasInvalidData = true;
                        break;
                    } else {
                        // E.g. a wireless tank on channel 2 with entry 3 and config character X
                        // gives "C2:3XW ", and a meter on channel 4 with entry 1 gives "C4:1MC ".
                        messageToSend += "C" + device.getChannel() + ":" + device.getEntry()
                                + device.getSensorType().getConfigChar()
                                + (device.getSensorType().isWireless() ? "W" : "C") + " ";

                        // Add the radio_id channels.
                        if (device.getSensorType().isWireless()) {
                            // Wireless tanks and every display add their channel to radioChannels,
                            // which is passed to SendSetupMessage together with the text.
                            radioChannels.add(device.getChannel());
                        }
                    }
                }
                // DISPLAY
                else if (device.getDeviceType().getCode().toUpperCase()
                        .equals(DeviceTypes.DISPLAY.toString())) {
                    messageToSend += "C" + device.getChannel() + ":" + device.getEntry() + "KW ";

                    // Add the radio_id channels.
                    radioChannels.add(device.getChannel());
                }
                // METER
                else if (device.getDeviceType().getCode().toUpperCase()
                        .equals(DeviceTypes.METER.toString())) {

                    messageToSend += "C" + device.getChannel() + ":" + device.getEntry() + "MC ";
                }
            }

            if (!hasInvalidData) {
                // Fill the channels not in the message with "-"
                if (mUnit.getDevices().size() < 9) {
                    // With fewer than 9 devices, every channel from 1 up to 9 (protocol "I") or up
                    // to 5 (any other or no protocol) that no token mentions gets "Ck:- ". E.g.
                    // protocol "R" with only channel 3 used appends "C1:- C2:- C4:- C5:- ". With 9
                    // or more devices no padding is added.
                    int channelsToClen;
                    if (mUnit.getProtocol() != null && mUnit.getProtocol().equalsIgnoreCase("I")) {
                        channelsToClen = 10;
                    } else {
                        channelsToClen = 6;
                    }

                    for (int i = 1; i < channelsToClen; i++) {
                        String chanel = "C" + i;
                        if (!(messageToSend.toUpperCase().contains(chanel.toUpperCase()))) {
                            messageToSend += (chanel + ":- ");
                        }
                    }
                }

                // The SID value is included only when isToSendSID allows it; otherwise the field
                // goes out empty as "SID: ". SYS carries the unit phone and TEL the sender
                // number, both after removePhoneNumberChars. The same sendSid flag is passed to
                // the proxy.
                boolean sendSid = isToSendSID(mJob.getLocal());
                messageToSend += "SID:" + (sendSid ? mJob.getLocal().getSid() : "") + " ";
                messageToSend += "SYS:" + Utils.removePhoneNumberChars(mUnit.getPhone()) + " ";
                messageToSend += "TEL:" + Utils.removePhoneNumberChars(myPhoneNumber);

                // Stored results are wiped only after the message is fully built, because the
                // padding above reads mUnit.getProtocol(), which cleanStorageData sets to null.
                // From here Next stays disabled until a new reply is saved and completes.
                cleanStorageData();
                cleanLabelsData();
                ChangeStatusSendButton(false);
                textStatusMessage.setText(getString(R.string.sms_status_message_being_to_sent,
                        Utils.parseTimestampToStringHour(c.getTimeInMillis(), DateFormat.SHORT), timeout));
                // The wireless channels are passed as an Integer[] in the order the devices were
                // visited.
                Integer[] channels = new Integer[radioChannels.size()];
                radioChannels.toArray(channels);
                proxy.SendSetupMessage(getActivity(),
                        Utils.removePhoneNumberChars(mUnit.getPhone()), messageToSend, channels,
                        sendSid);
                changeStatusSmsImages(StatusSms.LOADING);
            }
        } catch (Exception ex) {
            // Any exception while building or sending ends in the same storage warning instead of
            // reaching the caller.
            ex.printStackTrace();
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                    getString(R.string.error_title),
                    getString(R.string.sms_incorrect_local_storage_information_message));
        }
    }

    /* If the SID contains the character "C", never sent the SID only cleaned*/
    /* If null don't send */
    /* If exist but isn't in these conditions, send */
    private boolean isToSendSID(Local local) {
        // E.g. SID "A12" is sent, while "ac5" is not, because the check upper-cases first; a null
        // SID or a null local also gives false.
        return local != null
                && local.getSid() != null && !local.getSid().toUpperCase().contains("C");
    }

    private boolean hasOnlyCabledDevices() {
        boolean areAllCabled = true;
        for (Device device : mUnit.getDevices()) {
            if (device.getDeviceType() == null) {
                areAllCabled = false;
                break;
            }

            // Verify if wireless
            if (device.getDeviceType().getCode().toUpperCase()
                    .equals(DeviceTypes.TANK.toString())) {
                if (device.getSensorType() == null || device.getSensorType().getConfigChar() == null) {
                    areAllCabled = false;
                    break;
                } else if (device.getSensorType().isWireless()) {
                    areAllCabled = false;
                    break;
                }
            } else if (device.getDeviceType().getCode().toUpperCase()
                    .equals(DeviceTypes.DISPLAY.toString())) {
                areAllCabled = false;
                break;
            }
        }

        return areAllCabled;
    }

    /**
     * Asks for the sender phone in a custom view that is prefilled with the user's stored number.
     * The positive button and the keyboard action run the same validation. A number that fails
     * getNumberPhoneValidFormat can still be stored as typed and sent through the proceed-anyway
     * dialog.
     */
    private void AskPhoneNumber() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.sms_no_phone_number_dialog_title))
                .positiveText(getResources().getString(R.string.sms_no_phone_number_dialog_positive))
                .negativeText(getResources().getString(R.string.sms_no_phone_number_dialog_negative))
                .customView(R.layout.fragment_sms_dialog, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText editText = (EditText) dialog.getCustomView().findViewById(
                                R.id.insertPhone);

                        // Verify phone and ask if want change in future if phone is incorrect
                        String phoneTreated = Utils.getNumberPhoneValidFormat(getActivity(),
                                editText.getText().toString(), true);

                        // A number that passes validation is stored, formatted, on the logged user
                        // and saved.
                        if (phoneTreated != null) {
                            user.setPhoneNumber(phoneTreated);
                            user.save();
                        } else {
                            final MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                    getActivity())
                                    .title(getString(R.string.error_title))
                                    .content(getString(R.string.error_invalid_phone_number))
                                    .positiveText(
                                            getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button))
                                    .negativeText(
                                            getString(R.string.error_invalid_phone_number_dialog_back_button))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Proceed anyway stores the text exactly as typed on
                                            // the user and sends with it as the TEL value.
                                            user.setPhoneNumber(editText.getText().toString());
                                            user.save();
                                            myPhoneNumber = user.getPhoneNumber();
                                            sendSms();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    });

                            // Set theme
                            builder.theme(((JobsActivity) getActivity())
                                    .getThemeSelected() == BaseActivity
                                            .getThemeMammutLight() ? Theme.LIGHT
                                                    : Theme.DARK).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                        .getThemeMammutLight() ? Theme.LIGHT : Theme.DARK).build();

        EditText mPhoneNumber = (EditText) dialog.getCustomView().findViewById(R.id.insertPhone);

        if (user.getPhoneNumber() != null) {
            mPhoneNumber.setText(user.getPhoneNumber());
        }

        mPhoneNumber.requestFocus();
        mPhoneNumber.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        boolean handled = false;
                        // Only the key-down event of an editor action is handled, so the key-up
                        // event does not validate a second time, and a null key event is left
                        // unhandled. When handled, the prompt closes whatever the validation
                        // outcome.
                        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                            String phoneInserted = textView.getText().toString();

                            // Verify phone and ask if want change in future if phone is incorrect
                            String phoneTreated = Utils.getNumberPhoneValidFormat(getActivity(),
                                    phoneInserted, true);

                            if (phoneTreated != null) {
                                user.setPhoneNumber(phoneTreated);
                                user.save();
                            } else {
                                final MaterialDialog.Builder builder = new MaterialDialog.Builder(
                                        getActivity())
                                        .title(getString(R.string.error_title))
                                        .content(getString(R.string.error_invalid_phone_number))
                                        .positiveText(
                                                getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button))
                                        .negativeText(
                                                getString(R.string.error_invalid_phone_number_dialog_back_button))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                user.setPhoneNumber(phoneInserted);
                                                user.save();
                                                myPhoneNumber = user.getPhoneNumber();
                                                sendSms();
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                            }
                                        });

                                // Set theme
                                builder.theme(((JobsActivity) getActivity())
                                        .getThemeSelected() == BaseActivity
                                                .getThemeMammutLight() ? Theme.LIGHT
                                                        : Theme.DARK).show();
                            }
                            // This dismisses the outer phone prompt, not the error dialog that may
                            // have just been shown.
                            dialog.dismiss();
                            handled = true;
                        }
                        return handled;
                    }
                });

        dialog.show();
    }

    /**
     * Disabling puts Send into ENDLESS mode at progress 50 as a busy indicator; enabling returns
     * it to PROGRESS mode at 0. The observation and camera menu items and, in setup mode, Next
     * follow the same state, so they cannot be used while an exchange is running.
     */
    private void ChangeStatusSendButton(boolean isToActivate) {
        if (isToActivate) {
            sendButton.setEnabled(true);
            sendButton.setMode(ActionProcessButton.Mode.PROGRESS);
            sendButton.setProgress(0);
            // If is to ativate send button enable all menu items
            handlerMenuItems(true);
        } else {
            sendButton.setEnabled(false);
            sendButton.setMode(ActionProcessButton.Mode.ENDLESS);
            sendButton.setProgress(50);
            // If is to disable send button disable all menu items
            handlerMenuItems(false);
        }

        // After send SMS, if messageType is SETUP...
        ChangeNextButtonStatus(isToActivate);
    }

    private void ChangeNextButtonStatus(boolean isToActivate) {
        // Only setup mode assigns buttonNext; in status mode the field is never set.
        if (messageType.equals(MessageType.SETUP.toString())) {
            if (isToActivate) {
                buttonNext.setEnabled(true);
            } else {
                buttonNext.setEnabled(false);
            }
        }
    }

    /**
     * Dispatches on the message class and then on the protocol. Both protocols update the header
     * the same way; status replies only refresh the rows, while setup replies also store the
     * readings. A message of another class, or a protocol other than ISA and Repsol, is ignored.
     * Protocols are compared through their toString forms.
     */
    private void HandlerReceiveMessage(ILoggerMessage iLoggerMessage) {
        if (iLoggerMessage instanceof StatusMessage) {
            StatusMessage statusMessage = (StatusMessage) iLoggerMessage;

            if (statusMessage != null && statusMessage.getTypeProtocol() != null) {
                // If TypeProtocol == ISA
                if (statusMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString())) {
                    if (statusMessage.getLoggerProtocolIsa() != null) {
                        FillHeaderISAProtocol(statusMessage.getLoggerProtocolIsa());
                        FillDataAdapterStatusProtocolIsa(statusMessage.getLoggerProtocolIsa());
                    }
                } else {
                    // TypeProtocol == Repsol
                    if (statusMessage.getTypeProtocol().toString()
                            .equals(TypeProtocol.Repsol.toString())) {
                        if (statusMessage.getLoggerProtocolRepsol() != null) {
                            FillHeaderRepsolProtocol(statusMessage.getLoggerProtocolRepsol());
                            FillDataAdapterStatusProtocolRepsol(statusMessage
                                    .getLoggerProtocolRepsol());
                        }
                    }
                }
            }
        } else if (iLoggerMessage instanceof SetUpMessage) {
            SetUpMessage setUpMessage = (SetUpMessage) iLoggerMessage;

            if (setUpMessage != null && setUpMessage.getTypeProtocol() != null) {
                // If TypeProtocol == ISA
                if (setUpMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString())) {
                    if (setUpMessage.getLoggerProtocolIsa() != null) {
                        FillHeaderISAProtocol(setUpMessage.getLoggerProtocolIsa());
                        FillDataAdapterSetupProtocolISA(setUpMessage.getLoggerProtocolIsa());
                    }
                } else {
                    // TypeProtocol == Repsol
                    if (setUpMessage.getTypeProtocol().toString()
                            .equals(TypeProtocol.Repsol.toString())) {
                        if (setUpMessage.getLoggerProtocolRepsol() != null) {
                            FillHeaderRepsolProtocol(setUpMessage.getLoggerProtocolRepsol());
                            FillDataAdapterSetupProtocolRepsol(setUpMessage
                                    .getLoggerProtocolRepsol());
                        }
                    }
                }
            }
        }
    }

    // Update above the header info
    private void FillHeaderISAProtocol(LoggerProtocolIsa loggerProtocolISA) {
        // The battery text is shown raw first, and the icon and value are refreshed only when it
        // parses, e.g. "3.6V" gives 3.6. A signal that does not parse leaves the signal widgets
        // unchanged, and a null memory state shows as unspecified.
        if (loggerProtocolISA != null) {
            batteryLevelValue.setText(loggerProtocolISA.getBattery());

            Float batteryLevel = parseBatteryLevel(loggerProtocolISA.getBattery());
            if (batteryLevel != null) {
                Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, batteryLevel,
                        getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
            }

            Float netWorkSignal = parseNetwokSignal(loggerProtocolISA.getNetworkSignal());
            if (netWorkSignal != null) {
                Utils.checkNetworkSignal(networkSignalImage, networkSignalValue,
                        netWorkSignal, getActivity(),
                        ((BaseActivity) getActivity()).getThemeSelected());
            }

            Boolean memState = checkMemoryStateFromMessage(loggerProtocolISA.getMemoryState());
            if (memState != null) {
                textMemoryState
                        .setText(memState ? getString(R.string.memory_state_part2_good)
                                : getString(R.string.memory_state_part2_damaged));
            } else {
                textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
            }

            // Any ISA reply, status or setup, records the unit protocol as "I" and saves the unit
            // and job.
            textProtocolUsed.setText(procotolItems[0]);
            saveProtocolUsed(procotolItems[0]);
        }
    }

    // Update above the header info
    private void FillHeaderRepsolProtocol(LoggerProtocolRepsol loggerProtocolRepsol) {
        // Same header steps as the ISA version, but the label and stored protocol use index 1,
        // which saveProtocolUsed stores as "R".
        if (loggerProtocolRepsol != null) {
            batteryLevelValue.setText(loggerProtocolRepsol.getBattery());

            Float batteryLevel = parseBatteryLevel(loggerProtocolRepsol.getBattery());
            if (batteryLevel != null) {
                Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, batteryLevel,
                        getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
            }

            Float netWorkSignal = parseNetwokSignal(loggerProtocolRepsol.getNetworkSignal());
            if (netWorkSignal != null) {
                Utils.checkNetworkSignal(networkSignalImage, networkSignalValue,
                        netWorkSignal, getActivity(),
                        ((BaseActivity) getActivity()).getThemeSelected());
            }

            Boolean memState = checkMemoryStateFromMessage(loggerProtocolRepsol.getMemoryState());
            if (memState != null) {
                textMemoryState
                        .setText(memState ? getString(R.string.memory_state_part2_good)
                                : getString(R.string.memory_state_part2_damaged));
            } else {
                textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
            }

            textProtocolUsed.setText(procotolItems[1]);
            saveProtocolUsed(procotolItems[1]);
        }
    }

    /**
     * Each row is matched to the reply channels by comparing the parsed channel number with the
     * device channel; a channel missing from the reply leaves its row unchanged. Radio quality is
     * only taken for devices with a wireless sensor.
     */
    private void FillDataAdapterStatusProtocolIsa(LoggerProtocolIsa loggerProtocolISA) {
        for (SmsFragment.DataAdapter adapter : devicesAdapter) {
            if (adapter.getDevice() != null && loggerProtocolISA.getChannelList() != null) {
                for (Channel channel : loggerProtocolISA.getChannelList()) {
                    if (Integer.parseInt(channel.getChannelNumber()) == adapter.getDevice()
                            .getChannel()) {
                        if (adapter.getDevice().getSensorType() != null
                                && adapter.getDevice().getSensorType().isWireless()) {
                            adapter.setWireless(true);
                            adapter.setRadioQuality(channel.getChannnelQualityRadio());
                        }
                        // Status replies mark every matched row RECEIVED, whatever the channel's
                        // completeness, and store nothing.
                        adapter.setStatusSms(StatusSms.RECEIVED);

                        adapter.setChannelValue(channel.getChannelValue());
                    }
                }
            }
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Same matching as the ISA status version, but driven by the Repsol sensor list and its sensor
     * numbers.
     */
    private void FillDataAdapterStatusProtocolRepsol(LoggerProtocolRepsol loggerProtocolRepsol) {
        for (SmsFragment.DataAdapter adapter : devicesAdapter) {
            if (adapter.getDevice() != null && loggerProtocolRepsol.getSensorList() != null) {
                for (Sensor sensor : loggerProtocolRepsol.getSensorList()) {
                    if (Integer.parseInt(sensor.getNumber()) == adapter.getDevice()
                            .getChannel()) {
                        // Repsol sensors carry no radio quality, so matched rows are forced to
                        // non-wireless, which hides their signal icon.
                        adapter.setWireless(false);
                        adapter.setStatusSms(StatusSms.RECEIVED);

                        adapter.setChannelValue(sensor.getValue());
                    }
                }
            }
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Same matching as the ISA status version, followed by storage of the unit readings and the
     * per-channel values.
     */
    private void FillDataAdapterSetupProtocolISA(LoggerProtocolIsa loggerProtocolISA) {
        for (SmsFragment.DataAdapter adapter : devicesAdapter) {
            if (adapter.getDevice() != null && loggerProtocolISA.getChannelList() != null) {
                for (Channel channel : loggerProtocolISA.getChannelList()) {
                    if (Integer.parseInt(channel.getChannelNumber()) == adapter.getDevice()
                            .getChannel()) {
                        if (adapter.getDevice().getSensorType() != null
                                && adapter.getDevice().getSensorType().isWireless()) {
                            adapter.setWireless(true);
                            adapter.setRadioQuality(channel.getChannnelQualityRadio());
                        }

                        // A channel is RECEIVED only when complete and LOADING otherwise, so
                        // partial replies keep the spinner on channels that are not finished.
                        if (channel.isComplete()) {
                            adapter.setStatusSms(StatusSms.RECEIVED);
                        } else {
                            adapter.setStatusSms(StatusSms.LOADING);
                        }

                        adapter.setChannelValue(channel.getChannelValue());
                    }
                }
            }
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

        // Every part of a reply overwrites the stored battery, signal, firmware, clock and memory
        // values, with null where a field is missing or does not parse.
        saveValuesLocalStorage(loggerProtocolISA.getBattery(),
                loggerProtocolISA.getNetworkSignal(), loggerProtocolISA.getFirmwareVersion(),
                loggerProtocolISA.getClock(), loggerProtocolISA.getMemoryState());

        if (mUnit != null && mUnit.getDevices() != null && mUnit.getDevices().size() > 0) {
            saveChannelValues(loggerProtocolISA.getChannelList());
        }
    }

    private void FillDataAdapterSetupProtocolRepsol(LoggerProtocolRepsol loggerProtocolRepsol) {
        for (SmsFragment.DataAdapter adapter : devicesAdapter) {
            if (adapter.getDevice() != null && loggerProtocolRepsol.getSensorList() != null) {
                for (Sensor sensor : loggerProtocolRepsol.getSensorList()) {
                    if (Integer.parseInt(sensor.getNumber()) == adapter.getDevice()
                            .getChannel()) {

                        adapter.setWireless(false);

                        if (sensor.isComplete()) {
                            adapter.setStatusSms(StatusSms.RECEIVED);
                        } else {
                            adapter.setStatusSms(StatusSms.LOADING);
                        }
                        adapter.setChannelValue(sensor.getValue());
                    }
                }
            }
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

        saveValuesLocalStorage(loggerProtocolRepsol.getBattery(),
                loggerProtocolRepsol.getNetworkSignal(),
                loggerProtocolRepsol.getFirmwareVersion(), loggerProtocolRepsol.getClock(),
                loggerProtocolRepsol.getMemoryState());

        if (mUnit != null && mUnit.getDevices() != null && mUnit.getDevices().size() > 0) {
            saveSensorsValues(loggerProtocolRepsol.getSensorList());
        }

    }

    /**
     * Maps the label back to "I" or "R"; any other label leaves the protocol untouched, but the
     * unit and job are still saved.
     */
    private void saveProtocolUsed(String protocol) {
        // If first protocol selected
        if (protocol.equals(procotolItems[0])) {
            mJob.getUnit().setProtocol("I");
        } else {
            // If second protocol selected
            if (protocol.equals(procotolItems[1])) {
                mJob.getUnit().setProtocol("R");
            }
        }
        mUnit.save();
        mJob.save();
    }

    private void saveValuesLocalStorage(String batteryLevel, String networkSignal,
            String fwVersion, String equipmentDateTime, String memoryState) {
        if (mUnit != null) {
            saveBatteryLevel(batteryLevel);
            saveNetwokSignal(networkSignal);
            saveFwVersion(fwVersion);
            saveEquipmentDateTime(equipmentDateTime);
            saveMemoryState(memoryState);
        }
    }

    /**
     * Restores the header from the stored unit. The signal and battery helpers get the stored
     * Float, which may be null, the same value cleanLabelsData passes them.
     */
    private void loadValuesFromStorage() {
        if (mUnit != null) {
            Utils.checkNetworkSignal(networkSignalImage, networkSignalValue,
                    mUnit.getNetworkSignalQuality(), getActivity(),
                    ((BaseActivity) getActivity()).getThemeSelected());
            Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue,
                    mUnit.getBatteryLevel(), getActivity(),
                    ((BaseActivity) getActivity()).getThemeSelected());

            Boolean memState = mUnit.getMemoryState();
            if (memState != null) {
                textMemoryState
                        .setText(memState ? getString(R.string.memory_state_part2_good)
                                : getString(R.string.memory_state_part2_damaged));
            } else {
                textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
            }
            // The protocol label is only set for "I" or "R", compared case-insensitively; an empty
            // or unknown value leaves the label as it was.
            if (mUnit.getProtocol() != null && !mUnit.getProtocol().isEmpty()) {
                if (mUnit.getProtocol().toUpperCase().equals("I")) {
                    textProtocolUsed.setText(procotolItems[0]);
                } else {
                    if (mUnit.getProtocol().toUpperCase().equals("R")) {
                        textProtocolUsed.setText(procotolItems[1]);
                    }
                }
            }
        }

    }

    /**
     * Resets the header labels and every row to INVALID with "--" before a new send; radio quality
     * is reset only for rows whose device has a wireless sensor.
     */
    private void cleanLabelsData() {
        Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, null,
                getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, null,
                getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        textStatusMessage.setText("");
        textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
        textProtocolUsed.setText("--");

        if (devicesAdapter != null && devicesAdapter.size() > 0) {
            for (SmsFragment.DataAdapter adapter : devicesAdapter) {
                if (adapter.getDevice() != null) {
                    adapter.setStatusSms(StatusSms.INVALID);
                    adapter.setChannelValue("--");
                    if (adapter.getDevice() != null && adapter.getDevice().getSensorType() != null
                            && adapter.getDevice().getSensorType().isWireless()) {
                        adapter.setRadioQuality("--");
                    }
                }
            }
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Clears every device's SMS value and the unit's firmware, battery, signal, date, memory state
     * and protocol, saving each. After this, readings from an earlier exchange can no longer
     * satisfy isAlreadySentAMessage or the Next checks.
     */
    private void cleanStorageData() {
        if (mJob != null && mUnit != null && mUnit.getDevices() != null
                && mUnit.getDevices().size() > 0) {
            for (Device device : mUnit.getDevices()) {
                device.setValueSms(null);
                device.save();
            }

            mUnit.setFirmwareVersion(null);
            mUnit.setBatteryLevel(null);
            mUnit.setNetworkSignalQuality(null);
            mUnit.setDate(null);
            mUnit.setMemoryState(null);
            mUnit.setProtocol(null);
            mUnit.save();

            mJob.save();
        }
    }

    /**
     * Returns true only when the unit has at least one device and every device has a stored value.
     * The first device without one produces a warning naming its channel, and the method returns
     * false. Without a job, unit or devices it returns false with no warning.
     */
    private boolean CheckDeviceSmsValues() {
        if (mJob != null && mUnit != null) {
            if (mUnit.getDevices() != null && mUnit.getDevices().size() >= 1) {

                for (Device device : mUnit.getDevices()) {
                    if (device.getValueSms() == null) {

                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.error_title),
                                getString(R.string.sms_validate_channel_data_error, device.getChannel()));

                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The text is split on "V" after upper-casing, so "3.6v", "3.6V" and a bare "3.6" all give
     * 3.6. Null, empty or non-numeric text is caught and gives null.
     */
    private Float parseBatteryLevel(String batteryLevel) {
        Float batteryValue = null;

        try {
            String[] separated = batteryLevel.toUpperCase().split("V");
            if (separated.length > 0) {
                batteryValue = Float.parseFloat(separated[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            batteryValue = null;
        }

        return batteryValue;
    }

    /**
     * Plain float parse; null or non-numeric text gives null.
     */
    private Float parseNetwokSignal(String networkSignal) {
        Float networkSignalVal = null;

        try {
            networkSignalVal = Float.parseFloat(networkSignal);
        } catch (Exception ex) {
            ex.printStackTrace();
            networkSignalVal = null;
        }

        return networkSignalVal;
    }

    /**
     * Same parse as parseBatteryLevel, but the result, null on failure, is written to the unit,
     * and both the unit and the job are saved.
     */
    private void saveBatteryLevel(String batteryLevel) {
        Float batteryValue = null;

        try {
            String[] separated = batteryLevel.toUpperCase().split("V");
            if (separated.length > 0) {
                batteryValue = Float.parseFloat(separated[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mUnit.setBatteryLevel(batteryValue);
        mUnit.save();
        mJob.save();
    }

    private void saveNetwokSignal(String networkSignal) {
        Float networkSignalVal = null;

        try {
            networkSignalVal = Float.parseFloat(networkSignal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mUnit.setNetworkSignalQuality(networkSignalVal);
        mUnit.save();
        mJob.save();
    }

    /**
     * Stores the firmware text as received, null included.
     */
    private void saveFwVersion(String fwVersion) {
        mUnit.setFirmwareVersion(fwVersion);
        mUnit.save();
        mJob.save();
    }

    /**
     * Expects a date part and a time part separated by one space. The date must have three
     * slash-separated fields, read as a two-digit year, a month and a day. Hours and minutes are
     * set when the time has at least two fields, and seconds when it has three; fields that are
     * not set keep the current clock's values. Any other shape stores null.
     */
    private void saveEquipmentDateTime(String dateTime) {
        String stringDate = null;

        try {
            String[] separeted = dateTime.split(" ");
            if (separeted.length == 2) {
                String[] separatedDate = separeted[0].split("/");
                if (separatedDate.length == 3) {
                    Calendar cal = Calendar.getInstance(); // creates calendar
                    // The year gets 2000 added, and the month is reduced by 1 because Calendar
                    // months start at 0.
                    cal.set(Calendar.YEAR, Integer.parseInt(separatedDate[0]) + 2000);
                    cal.set(Calendar.MONTH, Integer.parseInt(separatedDate[1]) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(separatedDate[2]));

                    String[] separatedTime = separeted[1].split(":");
                    if (separatedTime.length > 1) {
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separatedTime[0]));
                        cal.set(Calendar.MINUTE, Integer.parseInt(separatedTime[1]));
                    }

                    if (separatedTime.length == 3) {
                        cal.set(Calendar.SECOND, Integer.parseInt(separatedTime[2]));
                    }
                    stringDate = Utils.convertToISOStringFromCalendar(cal);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mUnit.setDate(stringDate);
        mUnit.save();
        mJob.save();
    }

    /**
     * For each reply channel, every device on that channel gets the integer before the first "-",
     * or before the first "%" when there is no "-". The value is taken only when the split gives
     * at least two parts, e.g. "40-12" stores 40. Otherwise, or on a parse error, the device's
     * value is set to null, which later blocks Next and can mark the device faulty.
     */
    private void saveChannelValues(List<Channel> channelList) {
        Integer channelValue;
        if (channelList != null && channelList.size() > 0) {
            for (Channel channel : channelList) {
                for (Device device : mUnit.getDevices()) {
                    if (device.getChannel() == Integer.parseInt(channel.getChannelNumber())) {
                        channelValue = null;

                        try {
                            String[] separated = channel.getChannelValue().split("-");

                            if (separated.length < 2) {
                                separated = channel.getChannelValue().split("%");
                            }

                            if (separated.length > 1) {
                                channelValue = Integer.parseInt(separated[0]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        device.setValueSms(channelValue);
                        device.save();
                    }
                }
            }
            mUnit.save();
            mJob.save();
        }
    }

    /**
     * Same as saveChannelValues, but one part is enough, so "55%" stores 55 and a plain "55" also
     * stores 55.
     */
    private void saveSensorsValues(List<Sensor> sensorList) {
        Integer channelValue;
        if (sensorList != null && sensorList.size() > 0) {
            for (Sensor sensor : sensorList) {
                for (Device device : mUnit.getDevices()) {
                    if (device.getChannel() == Integer.parseInt(sensor.getNumber())) {
                        channelValue = null;

                        try {
                            String[] separated = sensor.getValue().split("-");

                            if (separated.length < 2) {
                                separated = sensor.getValue().split("%");
                            }

                            if (separated.length > 0) {
                                channelValue = Integer.parseInt(separated[0]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        device.setValueSms(channelValue);
                        device.save();
                    }
                }
            }
            mUnit.save();
            mJob.save();
        }
    }

    /**
     * The result is tri-state: null is stored when the reply's memory field is missing or not 0 or
     * 1.
     */
    private void saveMemoryState(String memoryState) {
        Boolean memState = checkMemoryStateFromMessage(memoryState);

        mUnit.setMemoryState(memState);
        mUnit.save();
        mJob.save();
    }

    /**
     * Whitespace is removed before parsing, so " 1 " gives true and "0" gives false. Any other
     * number, null or empty text, or text that does not parse gives null, which the labels show as
     * unspecified.
     */
    private Boolean checkMemoryStateFromMessage(String memoryState) {

        try {
            if (memoryState != null && !memoryState.isEmpty()) {
                if (Integer.parseInt(memoryState.replaceAll("\\s+", "")) == 0) {
                    return false;
                } else {
                    if (Integer.parseInt(memoryState.replaceAll("\\s+", "")) == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Sets every row to the same status and refreshes the list; does nothing before onResume has
     * built the rows.
     */
    private void changeStatusSmsImages(StatusSms statusSms) {
        if (mListView != null && devicesAdapter != null && devicesAdapter.size() > 0) {
            for (DataAdapter dataAdapter : devicesAdapter) {
                dataAdapter.setStatusSms(statusSms);
            }

            // Update data
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * On completion, rows still spinning are channels without finished data, so they become
     * INVALID while RECEIVED rows keep their tick.
     */
    private void StopLoadingStatusSmsImages() {
        if (mListView != null && devicesAdapter != null && devicesAdapter.size() > 0) {
            for (DataAdapter dataAdapter : devicesAdapter) {
                if (dataAdapter.getStatusSms().name().equals(StatusSms.LOADING.toString())) {
                    dataAdapter.setStatusSms(StatusSms.INVALID);
                }
            }

            // Update data
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Forwards a Uri to the host activity's listener; does nothing once onDetach has cleared it.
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the listener means onButtonPressed no longer reaches the detached activity.
        super.onDetach();
        mListener = null;
    }

    /**
     * If a send was ever started, the proxy's broadcast is stopped when the fragment is destroyed,
     * so its callbacks are not left pointing at this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.StopBroadcast();
        }
    }

    /**
     * Confirming leaves by popping the back stack; cancelling keeps the fragment and its running
     * proxy.
     */
    private void showDialogToStopListenerAndExit() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(
                getActivity());

        dialog.title(getResources().getString(R.string.sms_exit_fragment_alert_dialog_title));
        dialog.content(getResources().getString(R.string.sms_exit_fragment_alert_dialog_content));
        dialog.positiveText(getResources().getString(
                R.string.sms_exit_fragment_alert_dialog_positive));
        dialog.negativeText(getResources().getString(
                R.string.sms_exit_fragment_alert_dialog_negative));

        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        // Set theme
        dialog.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                .getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        dialog.show();
    }

    // conf. Menu

    // override Menu event
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeping the inflated menu lets ChangeStatusSendButton disable observations and camera
        // during a send.
        inflater.inflate(R.menu.menu_sms, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
    }

    /**
     * Observations and camera open other screens; any other item leaves under the same rule as
     * onBackPressed. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_obs:
                ObservationsFragment observationsFragment = new ObservationsFragment();
                ((JobsActivity) getActivity()).switchFragment(observationsFragment);
                break;
            case R.id.action_camera:

                // The photos screen gets the current job id, IS_CLOSE set to true, and whether the
                // light theme is active.
                Intent intent = new Intent(getActivity(), PhotosActivity.class);

                Bundle b = new Bundle();
                b.putLong(BundleKey.JOBID.toString(), (((JobsActivity) getActivity()).getJob())
                        .getId());
                b.putBoolean(BundleKey.IS_CLOSE.toString(), true);
                b.putBoolean(
                        BundleKey.THEME_LIGHT.toString(),
                        ((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                                .getThemeMammutLight());

                intent.putExtras(b);
                getActivity().startActivity(intent);
                break;

            // Any item not matched above goes through the same running-proxy check as
            // onBackPressed.
            default:
                if (proxy == null || !proxy.IsRunning()) {
                    getFragmentManager().popBackStack();
                } else {
                    showDialogToStopListenerAndExit();
                }
                break;
        }
        return true;
    }

    /**
     * Observations and camera are toggled together, and only when both exist in the menu.
     */
    private void handlerMenuItems(boolean isToActivate) {
        if (mMenu != null) {
            MenuItem obser = mMenu.findItem(R.id.action_obs);
            MenuItem cam = mMenu.findItem(R.id.action_camera);

            if (obser != null && cam != null) {
                // Is to ativate send button enable all menu items
                obser.setEnabled(isToActivate);
                cam.setEnabled(isToActivate);
            }
        }
    }

    // Enums and Clases
    public class DeviceAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        private Context context;

        private List<SmsFragment.DataAdapter> mData = null;

        /**
         * Renders one row per DataAdapter. It keeps the list it was given rather than a copy, so
         * row changes made by the fragment show after notifyDataSetChanged. Item ids are simply
         * positions.
         */
        public DeviceAdapter(Context context, List<SmsFragment.DataAdapter> mDevices) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData = mDevices;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when the list provides one, and the device details are only
            // filled when the row has a device.
            Device device = mData.get(position).getDevice();

            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.fragment_sms_row, null);
            }

            ImageView deviceImage = (ImageView) view.findViewById(R.id.imageDevice);

            if (device != null) {
                TextView deviceName = (TextView) view.findViewById(R.id.textDeviceName);
                deviceName.setText((device.getName() != null) ? device.getName() : getString(R.string.tank_without_name));

                TextView deviceManufactoring = (TextView) view
                        .findViewById(R.id.textDeviceManufactoring);

                if (device.getFabricName() != null && !device.getFabricName().isEmpty()) {
                    deviceManufactoring.setVisibility(View.VISIBLE);
                    deviceManufactoring.setText(device.getFabricName());
                } else {
                    deviceManufactoring.setVisibility(View.GONE);
                }

                TextView deviceChannel = (TextView) view.findViewById(R.id.textViewChannelValue);
                deviceChannel.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                deviceChannel.setText(String.valueOf(device.getChannel()));

                TextView textViewEntry = (TextView) view.findViewById(R.id.textViewEntry);

                deviceImage.setImageDrawable(Utils.getDeviceDrawable(device, getActivity(), ((JobsActivity) getActivity()).getThemeSelected()));

                // Devices with a wireless sensor label their entry as a radio id; all others label
                // it as an input.
                textViewEntry
                        .setText((device.getSensorType() != null && device.getSensorType().isWireless()) ? getString(R.string.tank_radio_id_label) : getString(R.string.tank_input_label));

                TextView deviceSensor = (TextView) view.findViewById(R.id.textViewSensorValue);
                deviceSensor.setTypeface(null, Typeface.SANS_SERIF.getStyle());

                // The sensor name comes from a string resource named by the sensor code; an empty
                // result falls back to the stored description.
                String sensorType = (device.getSensorType() == null) ? "" : Utils
                        .getStringResourceByName(getActivity(), device.getSensorType().getCode());

                if (sensorType.equals("")) {
                    sensorType = (device.getSensorType() == null) ? "" : device.getSensorType()
                            .getDescription();
                }

                deviceSensor.setText(sensorType);

                TextView deviceEntry = (TextView) view.findViewById(R.id.textViewEntryValue);
                deviceEntry.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                deviceEntry.setText(String.valueOf(device.getEntry()));
            }

            ProgressBar spinner = (ProgressBar) view.findViewById(R.id.progressBar1);

            StatusSms statusSms = mData.get(position).getStatusSms();
            ImageView statusSmsImage = (ImageView) view.findViewById(R.id.smsStatus);
            Drawable drawable;

            // LOADING shows the spinner and hides the status image; RECEIVED and INVALID show the
            // theme's tick or invalid icon and hide the spinner.
            switch (statusSms) {
                case LOADING:
                    drawable = getResources().getDrawable(R.drawable.loader);
                    statusSmsImage.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.isIndeterminate();
                    break;
                case RECEIVED:
                    if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity
                            .getThemeMammutLight()) {
                        drawable = getResources().getDrawable(R.drawable.done_black);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.done_white);
                    }
                    statusSmsImage.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    break;
                default:
                    if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity
                            .getThemeMammutLight()) {
                        drawable = getResources().getDrawable(R.drawable.invalid_black);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.invalid_white);
                    }
                    statusSmsImage.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    break;
            }

            statusSmsImage.setImageDrawable(drawable);

            ImageView networkSignalImage = (ImageView) view.findViewById(R.id.networkSignalImage);

            TextView channelValue = (TextView) view.findViewById(R.id.channelValue);
            channelValue.setText((mData.get(position).getChannelValue() != null) ? mData.get(
                    position).getChannelValue() : "--");

            // Non-wireless rows keep the signal icon's space but hide it. Wireless rows show the
            // level parsed from radioQuality, or the unknown-signal icon when the value is null or
            // "--" and fails to parse.
            if (mData.get(position).isWireless() == false) {
                networkSignalImage.setVisibility(View.INVISIBLE);
            } else {
                networkSignalImage.setVisibility(View.VISIBLE);
                try {
                    Float signal = Float.valueOf(mData.get(position).getRadioQuality());

                    Utils.checkNetworkSignalForDevices(networkSignalImage, signal,
                            getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

                } catch (Exception ex) {
                    Drawable image = context.getResources().getDrawable(
                            R.drawable.device_wireless_unknown_black);
                    networkSignalImage.setImageDrawable(image);
                }
            }

            return view;
        }
    }

    /**
     * Per-row SMS state: LOADING while data is awaited, RECEIVED once a value has arrived, and
     * INVALID before sending, after a failure, or when a reply ended without data for that row.
     */
    private enum StatusSms {
        LOADING, RECEIVED, INVALID
    }

    /**
     * Mutable per-row state kept apart from Device, so SMS progress, radio quality and the shown
     * value can change without touching storage; radio quality and channel value are kept as the
     * reply's text.
     */
    private class DataAdapter {
        private Device device;
        private StatusSms statusSms;
        /**
         * Starts from the device's sensor type; Repsol replies force it to false.
         */
        private boolean isWireless;
        private String radioQuality;
        private String channelValue;

        private DataAdapter(Device device, StatusSms statusSms, boolean isWireless) {
            super();
            this.device = device;
            this.statusSms = statusSms;
            this.isWireless = isWireless;
        }

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public StatusSms getStatusSms() {
            return statusSms;
        }

        public void setStatusSms(StatusSms statusSms) {
            this.statusSms = statusSms;
        }

        public String getRadioQuality() {
            return radioQuality;
        }

        public void setRadioQuality(String radioQuality) {
            this.radioQuality = radioQuality;
        }

        public boolean isWireless() {
            return isWireless;
        }

        public void setWireless(boolean isWireless) {
            this.isWireless = isWireless;
        }

        public String getChannelValue() {
            return channelValue;
        }

        public void setChannelValue(String channelValue) {
            this.channelValue = channelValue;
        }
    }
}
