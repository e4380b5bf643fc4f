/*
 * Shows the fourth step of a job: the unit's devices in a list where the user types the value read
 * for each one, plus the unit's network signal, battery level, memory state and protocol.
 * onCreateView binds the views and onResume reloads the job from JobsActivity, fills them and
 * wires the footer buttons. Next runs a chain of checks: memory and battery known, memory good,
 * battery above a limit set by job type, signal at least 2.0, every device read, then checkValues.
 * It advances to MaterialUsedFragment either at once or after the user confirms a warning dialog.
 * The adapter saves typed values straight into each Device, so the checks always see what was
 * typed; mJob is the state shared by onResume, the click listener and the check methods.
 */
package pt.isa.mammut.fragments.job.step4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.step5.MaterialUsedFragment;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.utils.Utils;

public class ValidateSetupFragment extends BaseJobFragment {


    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "ValidateSetup";

    // Job
    private Job mJob;
    /**
     * Set in onAttach and cleared in onDetach; only onButtonPressed reads it.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;

    //Graphical Components
    private ProgressBar progressBar;
    private ListView mListView;
    private ImageView networkSignal;
    private ImageView batteryLevel;
    private TextView  batteryLevelText;
    private TextView networkSignalText;
    private TextView textMemoryState;
    private TextView textProtocolUsed;
    /**
     * Labels for the unit's protocol; index 0 is shown for code "I" and index 1 for "R", so the
     * array needs at least two entries.
     */
    private String procotolItems[];

    /**
     * Both buttons, like the progress bar, are looked up on the activity rather than in this
     * fragment's own view.
     */
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;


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
        //Handle Title
        super.onCreateView(inflater, container, savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.validate_setup_title));

        // The progress bar and buttons are fetched from the activity right after this call, so
        // they are expected to come from this footer layout.
        loadFooterFragment(R.layout.footer_job_progress);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        //Inflate view based on xml
        View v = inflater.inflate(R.layout.fragment_validate_setup, container, false);

        mListView = (ListView) v.findViewById(R.id.listTank);

        networkSignal = (ImageView) v.findViewById(R.id.networkSignalImage);
        batteryLevel = (ImageView) v.findViewById(R.id.batteryLevelImage);
        batteryLevelText = (TextView) v.findViewById(R.id.batteryLevelText);
        networkSignalText = (TextView) v.findViewById(R.id.networkSignalText);
        textMemoryState = (TextView) v.findViewById(R.id.memState);
        textProtocolUsed = (TextView) v.findViewById(R.id.protocolUsed);
        // Read once per view creation; onResume indexes into it when showing the protocol.
        procotolItems = getResources().getStringArray(R.array.unit_details_protocol_selection_dialog_message_items);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_validate_setup, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only a default branch exists: every item goes to the superclass and is reported as
        // handled by returning true.
        switch (id) {
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Step four of the flow sets the shared bar to 60; fadeIn is inherited from
        // BaseJobFragment.
        progressBar.setProgress(60);
        progressBar.startAnimation(fadeIn);


        // The job is fetched again on every resume, so edits made in other steps show up here.
        mJob  = ((JobsActivity)getActivity()).getJob();

        if(mJob != null)
        {
            Unit unit = mJob.getUnit();

            if(unit != null)
            {

                // With no devices no adapter is set, so the list keeps whatever it showed before.
                if(unit != null && unit.getDevices() != null && unit.getDevices().size()>0)
                {
                    TankAdapter adapter = new TankAdapter(getActivity(),unit.getDevices());
                    mListView.setAdapter(adapter);
                }

                Utils.checkNetworkSignal(networkSignal,networkSignalText,unit.getNetworkSignalQuality(), this.getActivity(), ((BaseActivity)getActivity()).getThemeSelected());
                Utils.checkBatteryLevel(batteryLevel,batteryLevelText,unit.getBatteryLevel(), this.getActivity(), ((BaseActivity)getActivity()).getThemeSelected());

                // Three states: true shows good, false shows damaged, null shows unspecified.
                Boolean memState = unit.getMemoryState();
                if(memState != null)
                {
                    textMemoryState.setText(memState ? getString(R.string.memory_state_part2_good) : getString(R.string.memory_state_part2_damaged));
                }
                else
                    textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));

                // The code is compared ignoring case: "i" shows item 0, "r" shows item 1, and any
                // other code, or a null or empty one, shows undefined.
                if(mJob.getUnit().getProtocol() != null && !mJob.getUnit().getProtocol().isEmpty())
                    textProtocolUsed.setText((mJob.getUnit().getProtocol()).equalsIgnoreCase("I") ? procotolItems[0] : ((mJob.getUnit().getProtocol()).equalsIgnoreCase("R") ? procotolItems[1] : getString(R.string.common_value_undefined)));
                else
                    textProtocolUsed.setText(getString(R.string.common_value_undefined));


            }

            // Set only when a job exists; each check below shows its own message and returns, so
            // one click shows at most one message.
            buttonNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both values must be known before any limit can be checked; otherwise a
                    // single combined error is shown.
                    if(mJob.getUnit().getMemoryState() != null && mJob.getUnit().getBatteryLevel() != null )
                    {

                        if(!mJob.getUnit().getMemoryState())
                        {
                            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.error_equipment_memory_damaged));
                            return;
                        }

                        // The job type is compared with the enum name ignoring case. A maintenance
                        // job needs a battery level of at least 2.1 and every other type at least
                        // 2.6; a level of 2.3 passes for maintenance but is rejected for any other
                        // type.
                        if(mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase()))
                        {
                            if(mJob.getUnit().getBatteryLevel() < 2.1)
                            {
                                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.error_battery_level,2.1));
                            return;
                            }
                        }
                        else
                        {
                            if(mJob.getUnit().getBatteryLevel() < 2.6)
                            {
                                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.error_battery_level,2.6));
                                return;
                            }
                        }



                        // A null signal also counts as too weak; 1.9 is rejected and 2.0 passes.
                        if(mJob.getUnit().getNetworkSignalQuality() != null && !(mJob.getUnit().getNetworkSignalQuality() < 2.0F))
                        {
                            // Both checks show their own popup or dialog when they return false,
                            // so this branch adds no message of its own.
                            if(checkIfSmsReadIsSet())
                            {
                                if(checkValues())
                                {
                                    // Reached only when every check passed without any
                                    // confirmation dialog.
                                    MaterialUsedFragment  nextFragment = new MaterialUsedFragment().newInstance(true);
                                    ((JobsActivity) getActivity()).switchFragment(nextFragment);
                                }

                            }



                        }
                        else
                        {
                            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.error_network_level,2.0F));
                        }
                    }
                    else {
                        ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.error_no_bat_level_or_mem_status));
                    }
                }
            });
        }

        // Wired even when no job was found, so the user can always go back.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }

    /**
     * Passes the uri on to the attached activity; does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without the listener interface fails here, with a message naming the
            // activity.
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
     * Binds each Device to one row and writes what the user types in the read field back into that
     * Device.
     */
    public class TankAdapter extends BaseAdapter {


        private Context context;
        private List<Device> mTanks;
        private LayoutInflater inflater = null;

        public TankAdapter(Context context, List<Device> tanks) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mTanks = tanks;
        }

        @Override
        public int getCount() {
            // The list is kept as given rather than copied, so the adapter reflects the unit's own
            // device list.
            return this.mTanks.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mTanks.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {



            final Device tank = mTanks.get(i);
            View row_view = view;
            // A recycled row still holds the previous device's content, so every field below is
            // set on both branches, including empty text and visibility.
            if (row_view == null) {
                row_view = this.inflater.inflate(R.layout.fragment_list_tank_row_validate_setup, null);
            }


            ImageView tankImage = (ImageView) row_view.findViewById(R.id.imageTank);
            TextView tankName = (TextView) row_view.findViewById(R.id.textTankName);

            tankName.setText(tank.getName() != null ? tank.getName() : getResources().getString(R.string.tank_without_name));

            TextView tankManufactoring = (TextView) row_view.findViewById(R.id.textTankManufactoring);
            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier device.
            if (tank.getFabricName() == null || tank.getFabricName().isEmpty() ) {
                //If there is no fabrication information then hide the text view
                tankManufactoring.setVisibility(View.GONE);
            } else {
                //If there is fabrication information then reveals the text view and fills it.
                tankManufactoring.setVisibility(View.VISIBLE);
                tankManufactoring.setText(tank.getFabricName());
            }

            TextView txtTankDetails = (TextView) row_view.findViewById(R.id.textViewChannel);

            txtTankDetails.setTypeface(null, Typeface.SANS_SERIF.getStyle());


            // The label is first looked up as a string resource named by the sensor type's code;
            // when that gives an empty string, the type's description is used instead. A null
            // sensor type yields an empty label.
            String sensorType = tank.getSensorType() == null ? "" : Utils.getStringResourceByName(getActivity(),tank.getSensorType().getCode());
            if(sensorType.equals(""))
                sensorType = tank.getSensorType() == null ? "" :tank.getSensorType().getDescription();

            // Kept as "--" when the device has no sensor type.
            String typeOfEntry = "--";
            Drawable drawable = null;

            // The icon depends on wireless or cable and on theme: black drawables for the light
            // theme, white ones otherwise. A device without a sensor type gets the cable icon.
            if(tank.getSensorType() != null)
            {
                if(tank.getSensorType().isWireless())
                {
                    if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight())
                        drawable = getResources().getDrawable(R.drawable.tank_wireless_black);
                    else
                        drawable = getResources().getDrawable(R.drawable.tank_wireless_white);
                }
                else
                {
                    if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight())
                        drawable = getResources().getDrawable(R.drawable.tank_cable_black);
                    else
                        drawable = getResources().getDrawable(R.drawable.tank_cable_white);
                }
            }
            else {
                if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight())
                    drawable = getResources().getDrawable(R.drawable.tank_cable_black);
                else
                    drawable = getResources().getDrawable(R.drawable.tank_cable_white);
            }


            // The entry is labelled as an input for cabled sensors and as a radio id for wireless
            // ones, both using the same entry value.
            if(tank.getSensorType() != null)
            {
                if(!tank.getSensorType().isWireless())
                {
                    typeOfEntry = getString(R.string.tank_input,tank.getEntry());
                }
                else
                {
                    typeOfEntry = getString(R.string.tank_radio_id,tank.getEntry());
                }
            }


            tankImage.setImageDrawable(drawable);

            // Channel, sensor and entry are each formatted first and then placed into the base
            // template.
            String tankDetails = getString(R.string.tank_information_text_base,getString(R.string.tank_channel,tank.getChannel()),getString(R.string.tank_sensor,sensorType),typeOfEntry);

            txtTankDetails.setText(tankDetails);


            TextView deviceSmsValue = (TextView) row_view.findViewById(R.id.deviceSmsValue);
            // A null SMS value shows an empty field rather than text such as "null".
            if(tank.getValueSms() == null)
            {
                deviceSmsValue.setText("");
            }
            else
                deviceSmsValue.setText(tank.getValueSms().toString());


            TextView deviceReadValue = (TextView) row_view.findViewById(R.id.deviceReadValue);

            // A recycled row still carries the watcher of the tank it showed before
            Object oldWatcher = deviceReadValue.getTag(R.id.deviceReadValue);
            // The old watcher must be removed before the text is replaced; otherwise setting this
            // device's value would fire the previous device's watcher and overwrite its stored
            // reading.
            if(oldWatcher instanceof TextWatcher)
                deviceReadValue.removeTextChangedListener((TextWatcher) oldWatcher);

            // The text is filled in before the new watcher is added, so showing a stored value
            // does not trigger a save.
            if(tank.getValueRead() == null)
            {
                deviceReadValue.setText("");
            }
            else
                deviceReadValue.setText(tank.getValueRead().toString());

            TextWatcher readWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }



                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field clears the stored reading and saves, which later makes
                    // checkIfSmsReadIsSet block Next for this device.
                    if(s == null || s.toString() == null || s.toString().equals(""))
                    {
                        tank.setValueRead(null);
                        tank.save();
                        return;
                    }

                    // Text that is not an integer, for example "1.5" or an overflowing number,
                    // throws here. The stored value is then cleared as for an empty field.
                    try
                    {
                        // Runs on every edit, so typing "123" saves 1, then 12, then 123.
                        tank.setValueRead(Integer.valueOf(s.toString()));
                        tank.save();
                    }
                    catch(Exception e)
                    {
                        tank.setValueRead(null);
                        tank.save();
                    }

                }
            };
            deviceReadValue.addTextChangedListener(readWatcher);
            // Stored under the view's own id so the next bind of this recycled row can find and
            // remove it.
            deviceReadValue.setTag(R.id.deviceReadValue, readWatcher);


            return row_view;
        }




    }

    /**
     * Stops at the first device whose read value is null and shows a popup with its channel. A
     * missing unit or an empty device list counts as complete and returns true.
     */
    public boolean checkIfSmsReadIsSet()
    {
        Unit unit = mJob.getUnit();
        if(unit != null && unit.getDevices() != null && unit.getDevices().size()>0)
        {
            for(Device d : unit.getDevices())
            {
                if(d.getValueRead() == null)
                {
                    ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.validate_setup_error_sms_read_not_set,d.getChannel()));
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Runs the hard zero check first, then the tolerance check. When values differ too much, it
     * shows a confirmation dialog and returns false; the dialog's positive button then advances on
     * its own, so the caller advances only on true.
     */
    public boolean checkValues()
    {
        if(!checkReceivedAndReadValue())
            return false;

        if(!checkIfSmsAndRealValuesAreDifferent())
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.warning_title));
            builder.content(getResources().getString(R.string.validate_setup_error_sms_and_real_different));
            builder.positiveText(getResources().getString(R.string.validate_setup_error_sms_and_real_different_positive));
            builder.negativeText(getResources().getString(R.string.validate_setup_error_sms_and_real_different_negative));

            builder.callback(new MaterialDialog.ButtonCallback() {

                // POSITIVE BUTTON (GO TO MATERIAL USED)
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Does the same switch as the Next handler, letting the user accept readings
                    // outside the tolerance.
                    MaterialUsedFragment nextFragment = new MaterialUsedFragment().newInstance(true);
                    ((JobsActivity) getActivity()).switchFragment(nextFragment);

                }

                // NEGATIVE BUTTON (CLOSE)
                @Override
                public void onNegative(MaterialDialog dialog) {
                    // Adds nothing to the library default, so the user stays on this step to
                    // correct the readings.
                    super.onNegative(dialog);
                }
            });

            // Theme color
            Theme currentTheme = ((JobsActivity) getActivity()).getThemeSelected() == JobsActivity
                    .getThemeMammutLight() ? Theme.LIGHT : Theme.DARK;
            // Light dialog for the light app theme, dark for any other.
            builder.theme(currentTheme);

            // Show dialog
            builder.show();

            // Returned while the dialog is still open, so the Next handler does not switch
            // fragments a second time.
            return false;




        }


        return true;
    }


    /**
     * When the SMS value is 0 the read value must also be 0: SMS 0 with read 3 fails, while SMS 5
     * with read 0 passes here. Devices missing either value are skipped, and the first failure
     * shows a popup.
     */
    private boolean checkReceivedAndReadValue()
    {
        Unit unit = mJob.getUnit();
        if(unit != null && unit.getDevices() != null && unit.getDevices().size()>0)
        {
            for(Device d : unit.getDevices())
            {

                // Both values are non-null here, so comparing them with 0 unboxes them without a
                // null error.
                if(d.getValueSms() != null && d.getValueRead() != null)
                    if(d.getValueSms() == 0 && d.getValueRead() != 0)
                    {
                        ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),getString(R.string.validate_setup_error_sms_zero_and_read_different));
                        return false;
                    }
            }
        }

        return true;
    }


    /**
     * Returns true only when every device has both values and they differ by at most 4. SMS 10
     * with read 14 passes, but read 15 (difference 5) returns false, as does any device with a
     * missing value.
     */
    public boolean checkIfSmsAndRealValuesAreDifferent()
    {
        Unit unit = mJob.getUnit();
        if(unit != null && unit.getDevices() != null && unit.getDevices().size()>0)
        {
            for(Device d : unit.getDevices())
            {
                // A missing value counts as a difference
                if(d.getValueRead() == null || d.getValueSms() == null
                        || (d.getValueRead() > d.getValueSms()  ? d.getValueRead() - d.getValueSms() > 4 : d.getValueSms() - d.getValueRead() > 4))
                    return false;
            }
        }

        // Also true when the unit has no devices, since nothing was compared.
        return true;
    }


}
