/*
 * Lists the tank devices of the current job's unit, lets the user open a tank to edit it or add a
 * new one, and decides whether the user may move on to the other-devices step. onCreateView reads
 * the job from the hosting JobsActivity, keeps only the unit's devices whose type code matches
 * TANK, and gives them to the inner TankAdapter, which builds one row per tank. onResume attaches
 * handlers to the shared footer's Next and Back buttons. Those buttons live in the activity's view
 * tree, so the footer must be loaded in onCreateView before onResume looks them up. All navigation
 * goes through JobsActivity.switchFragment, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package pt.isa.mammut.fragments.job.step2.Tank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.fragments.job.step2.OtherDevices.OtherDevicesListFragment;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.utils.Utils;

public class TanksDetailsFragment extends BaseJobFragment {

    /**
     * Also returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "TanksDetails";

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private OnFragmentInteractionListener mListener;
    private ProgressBar progressBar;
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    /**
     * Cached in onCreateView and read again by the Next handler, so that handler always checks the
     * same job that was listed.
     */
    private Job mJob;
    private ListView mListView;

    public TanksDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.tanks_list_title));
        View v = inflater.inflate(R.layout.fragment_tanks_details, container, false);
        // The footer is loaded first because the progress bar and both buttons below are looked up
        // on the activity, not on the inflated view v.
        loadFooterFragment(R.layout.footer_job_progress);
        progressBar = (ProgressBar) this.getActivity().findViewById(R.id.progressBar);
        buttonNext = (BootstrapButton) this.getActivity().findViewById(R.id.buttonNext);
        buttonBack = (BootstrapButton) this.getActivity().findViewById(R.id.buttonBack);
        mListView = (ListView) v.findViewById(R.id.listTank);

        mJob = ((JobsActivity)getActivity()).getJob();

        // If there is no job, no unit or no devices, no adapter is set and the list stays empty.
        // The click listener is still attached.
        if (mJob != null) {
            Unit unit = mJob.getUnit();
            if (unit != null) {
                if (unit.getDevices()!=null && unit.getDevices().size()>0) {
                    fillListView(unit);
                }
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JobsActivity activity = ((JobsActivity)TanksDetailsFragment.this.getActivity());
                // getItemAtPosition returns the Device from TankAdapter.getItem. Its own id, not
                // the row position, is passed so that AddTankFragment opens that tank for editing.
                activity.switchFragment(AddTankFragment.newInstance(((Device)parent.getItemAtPosition(position)).getId()));
            }

        });
        return v;
    }

    private void fillListView(Unit unit) {
        List<Device> tankList = new ArrayList<Device>();
        for (Device d : unit.getDevices()) {
            // The code is upper-cased before the comparison, so "tank" and "Tank" both match.
            // Devices with no type are skipped.
            if (d.getDeviceType()!=null && d.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.TANK.toString())) {
                tankList.add(d);
            }
        }

        // An adapter is set only when at least one tank was found.
        if (tankList.size() > 0) {
            mListView.setAdapter(new TankAdapter(TanksDetailsFragment.this.getActivity(), tankList));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tanks_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_obs:
                ((JobsActivity) getActivity()).switchFragment(new ObservationsFragment());
                break;
            case R.id.action_add_tank:
                ((JobsActivity) getActivity()).switchFragment(new AddTankFragment());
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        // True is returned for every item, including items passed on to super.
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of 30 marks this step's place in the shared footer progress bar.
        progressBar.setProgress(30);
        progressBar.startAnimation(fadeIn);

        // The handlers are set on each resume because the footer buttons are shared, so they must
        // be re-bound to this step's logic whenever this fragment returns.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJob != null ) {
                    if (mJob.getUnit() != null && mJob.getUnit().getDevices() != null && mJob.getUnit().getDevices().size() > 0) {
                        // A null result lets validation go on. A non-null value is the clashing
                        // entry, which is formatted into the error message below.
                        Integer entry = ExistsSameInputOnDifferentChannels(mJob);
                        if(entry==null){
                            boolean hasInvalidData=false;
                            // Every tank must have a sensor type. The loop stops at the first tank
                            // that has none and shows a warning instead of moving on.
                            for (Device device : mJob.getUnit().getDevices()) {
                                if (device.getDeviceType() !=null && device.getDeviceType().getCode().toUpperCase().equals(DeviceTypes.TANK.toString())) {
                                    if(device.getSensorType()==null){
                                        hasInvalidData=true;
                                        break;
                                    }
                                }
                            }
                            if(!hasInvalidData) {
                                nextFragment();
                            }else{
                                ((JobsActivity) getActivity()).showPopupWarningMessage(TanksDetailsFragment.this.getActivity(), getString(R.string.error_title), getResources().getString(R.string.tanks_list_invalid_information));
                            }
                        }else{
                            showErrorMessage(getString(R.string.add_edit_error_failed_same_input_on_different_channels,entry));
                        }
                    } else if (mJob.getUnit() != null) {
                        nextFragment();
                    }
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

    private void nextFragment() {
        JobsActivity activity = ((JobsActivity)TanksDetailsFragment.this.getActivity());
        activity.switchFragment(new OtherDevicesListFragment());
    }

    /**
     * Forwards the uri only while a listener is attached, meaning between onAttach and onDetach.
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
            // The cast fails at attach time, so a host that does not implement the interface is
            // rejected at once rather than on first use.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment no longer calls into the old activity.
        mListener = null;
    }

    /**
     * Adapter for the filtered tank list. It reads the enclosing fragment's activity and resources
     * for strings, icons and the theme.
     */
    public class TankAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;

        private List<Device> mTanks;

        public TankAdapter(Context context, List<Device> tanks) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mTanks = tanks;
        }

        public int getCount() {
            return mTanks.size();
        }

        public Object getItem(int position) {
            return mTanks.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the id. The click handler uses Device.getId instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            Device tank = mTanks.get(position);
            // A recycled row is reused and only inflated when none is given. Every field below is
            // therefore set on each call, so no value is left over from the row's earlier tank.
            if (vi == null) {
                vi = inflater.inflate(R.layout.fragment_list_tank_row, null);
            }

            ImageView tankImage = (ImageView) vi.findViewById(R.id.imageTank);
            ImageView nextImage = (ImageView) vi.findViewById(R.id.imageButtonEdit);

            /*tanks name*/
            TextView tankName = (TextView) vi.findViewById(R.id.textTankName);
            // A tank with a null name shows the tank_without_name string.
            tankName.setText(tank.getName() != null ? tank.getName() : getResources().getString(R.string.tank_without_name));

            TextView tankManufactoring = (TextView) vi.findViewById(R.id.textTankManufactoring);
            // The maker line is hidden when the fabric name is null or empty, so no blank line is
            // left in the row.
            if (tank.getFabricName() != null && !tank.getFabricName().isEmpty()) {
                tankManufactoring.setVisibility(View.VISIBLE);
                tankManufactoring.setText(tank.getFabricName());
            } else {
                tankManufactoring.setVisibility(View.GONE);
            }
            TextView txtTankDetails = (TextView) vi.findViewById(R.id.textViewChannel);
            txtTankDetails.setTypeface(null, Typeface.SANS_SERIF.getStyle());
            // "--" stays when there is no sensor type. Otherwise the sensor code is used as a
            // string-resource name, and its description is used when that lookup returns an empty
            // string.
            String sensor = "--";
            if (tank.getSensorType() != null) {
                sensor = Utils.getStringResourceByName(getActivity(), tank.getSensorType().getCode());
                if(sensor.equals("")) sensor = tank.getSensorType().getDescription();
            }

            tankImage.setImageDrawable(getTankDrawable(tank.getSensorType()));
            nextImage.setImageDrawable(getNextDrawable());

            // A wireless sensor shows the entry as a radio id, a wired one as an input number, and
            // "--" is shown without a sensor type.
            String typeOfEntry="--";
            if(tank.getSensorType()!=null){
                if(tank.getSensorType().isWireless()){
                    typeOfEntry=getString(R.string.tank_radio_id,tank.getEntry());
                }else{
                    typeOfEntry=getString(R.string.tank_input,tank.getEntry());
                }
            }

            // The channel, sensor and entry parts are formatted separately and then joined into
            // one base string.
            txtTankDetails.setText(getString(R.string.tank_information_text_base, getString(R.string.tank_channel, tank.getChannel()), getString(R.string.tank_sensor, sensor), typeOfEntry));

            ImageView imageWarning = (ImageView) vi.findViewById(R.id.imageWarning);
            // The warning shows for a tank that has a sensor but nothing else filled in. For
            // example, capacity 0, no serial number, no reference and entry 0 shows it. The same
            // tank with entry 3, or with a null capacity, hides it.
            if (tank.getTankCapacity()!=null && tank.getTankCapacity()==0 && tank.getSensorType() != null && tank.getSerialNumber()==null && tank.getReference()==null && tank.getEntry() == 0) {
                imageWarning.setVisibility(View.VISIBLE);
            } else {
                imageWarning.setVisibility(View.GONE);
            }

            return vi;
        }

        private Drawable getNextDrawable() {
            Drawable icon;
            // The black arrow is used on the light Mammut theme and the white arrow on any other
            // theme.
            if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()) {
                icon = getResources().getDrawable((R.drawable.ic_keyboard_arrow_right_black));
            } else {
                icon = getResources().getDrawable((R.drawable.ic_keyboard_arrow_right_white));
            }
            return icon;
        }

        private Drawable getTankDrawable(SensorType type) {
            Drawable icon;
            // A null sensor type falls through to the cable icon, in the same theme-matched colour
            // as the arrow.
            if (type!=null && type.isWireless()) {
                if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()) {
                    icon = getResources().getDrawable((R.drawable.tank_wireless_black));
                } else {
                    icon = getResources().getDrawable((R.drawable.tank_wireless_white));
                }
            } else {
                if (((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()) {
                    icon = getResources().getDrawable((R.drawable.tank_cable_black));
                } else {
                    icon = getResources().getDrawable((R.drawable.tank_cable_white));
                }
            }
            return icon;
        }
    }

}
