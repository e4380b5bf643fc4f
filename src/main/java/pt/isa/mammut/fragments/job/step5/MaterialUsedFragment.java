/*
 * Shows the materials added to or removed from the current job as a list, and decides whether the
 * user may go on to the next step. One fragment class serves both modes: the boolean from
 * newInstance picks the list (getMaterialAdded or getMaterialRemoved), the title, the edit screen
 * opened on tap or menu, and the checks run by userIsAllowedToProceed. onCreateView reads the mode
 * and the Job from JobsActivity. onResume then wires the footer buttons and list and builds a
 * MaterialAdapter. For added materials, that adapter reads them through a DataAdapter, which
 * precomputes whether more than one material has a unit type.
 */
package pt.isa.mammut.fragments.job.step5;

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

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.common.ObservationsFragment;
import pt.isa.mammut.fragments.job.step6.FinishJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.localstorage.models.UnitType;

/**
 * The host activity must be a JobsActivity, because the code casts getActivity() to JobsActivity,
 * ActionBarActivity and BaseActivity.
 */
public class MaterialUsedFragment extends BaseJobFragment {

    private final static String TAG = "MaterialUsed";

    //flag to know if is add material or removed material fragment
    private boolean isAddFragment;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;

    /**
     * Taken from JobsActivity.getJob() in onCreateView; onResume, the click handlers and
     * userIsAllowedToProceed all read materials through this reference.
     */
    private Job mJob;

    private ProgressBar progressBar;
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private ListView mListView;
    /**
     * Assigned only in add mode when the job has at least one added material; it stays null in
     * removed mode.
     */
    private DataAdapter dataAdapterMA;

    public MaterialUsedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MaterialUsedFragment.
     */
    public MaterialUsedFragment newInstance(boolean isAddFragment) {
        // The arguments bundle carries the mode flag, and onCreateView reads it back with the same
        // BundleKey. A fragment built with the bare constructor has no arguments, so
        // getArguments() returns null there and the read fails.
        MaterialUsedFragment fragment = new MaterialUsedFragment();
        Bundle args = new Bundle();
        args.putBoolean(BundleKey.ISADDFRAGMENT.toString(), isAddFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        // Returns the TAG constant as this fragment's name.
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each time the view is built, the mode flag is read again from the arguments, so it
        // survives recreation as long as the arguments bundle does.
        super.onCreateView(inflater, container, savedInstanceState);
        //get flag to know if is add material or removed material fragment
        isAddFragment = getArguments().getBoolean(BundleKey.ISADDFRAGMENT.toString());


        //set actionbar title
        if(isAddFragment) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.material_added_title));
        }else{
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.removed_material_title));
        }

        //add the footer fragment to this layout
        loadFooterFragment(R.layout.footer_job_progress);

        // These views are looked up on the activity, not on rootView, so they must already be in
        // the activity's view hierarchy once loadFooterFragment has run; onResume uses them
        // without a null check.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        //get all the job information
        mJob = ((JobsActivity) getActivity()).getJob();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_material_used, container, false);

        // The list view is not looked up here: rootView is not attached yet, and onResume fetches
        // the list through the activity instead.
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is inflated before the super call; onOptionsItemSelected handles its
        // observations and add-material entries.
        inflater.inflate(R.menu.menu_material_used, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Opens the observations screen, whichever mode this fragment is in.
            case R.id.action_obs:
                ((JobsActivity)getActivity()).switchFragment(new ObservationsFragment());
                break;
            // Opens the add or remove editor according to the mode, passing -1 instead of the id
            // of an existing row, which is what a row tap passes.
            case R.id.action_add_material:
                if(isAddFragment) {
                    ((JobsActivity) getActivity()).switchFragment(new AddMaterialFragment().newInstance(-1L));
                }else{
                    ((JobsActivity) getActivity()).switchFragment(new RemoveMaterialFragment().newInstance(-1L));
                }
                break;
            // Unknown items are passed to the super implementation, but its result is dropped.
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        // Returns true for every item, including the ones handled by super.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the footer progress bar to 80 each time the fragment resumes and fades it in.
        progressBar.setProgress(80);
        progressBar.startAnimation(fadeIn);

        // OnCLickListener to Next button
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if the user has completed all the necessary steps
                // to be able proceed or not
               if(userIsAllowedToProceed()) {
                       // Only pages whose checks pass move on. In add mode, a job whose type
                       // equals MAINTENANCE (compared case-insensitively) goes next to this same
                       // fragment in removed mode; every other case goes to FinishJobFragment. For
                       // example, type "Maintenance" on the added page leads to the removed page,
                       // and the removed page always leads to the finish screen.
                       if(isAddFragment) {
                           if(mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase())){
                               MaterialUsedFragment nextFragment = new MaterialUsedFragment().newInstance(false);
                               ((JobsActivity) getActivity()).switchFragment(nextFragment);
                           }else {
                               //get next fragment
                               FinishJobFragment nextFragment = new FinishJobFragment();
                               //go to next fragment
                               ((JobsActivity) getActivity()).switchFragment(nextFragment);
                           }
                       }else{
                           //get next fragment
                           FinishJobFragment nextFragment = new FinishJobFragment();
                           //go to next fragment
                           ((JobsActivity) getActivity()).switchFragment(nextFragment);
                       }
                   }
               }
        });

        // Back simply delegates to the activity's back handling, so the step order is left to the
        // activity's back stack.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back pressed action
                getActivity().onBackPressed();
            }
        });

        // The list is found through the activity here because this fragment's view is attached by
        // onResume. Listeners and the adapter are set again on every resume, so the list reflects
        // materials edited on other screens.
        mListView = (ListView) getActivity().findViewById(R.id.listMaterial);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The tapped item is cast to JobMaterialAdded or JobMaterialRemoved by mode,
                // matching the list MaterialAdapter was given. Its id opens the matching editor on
                // that row.
                if(isAddFragment) {
                    ((JobsActivity) getActivity()).switchFragment(new AddMaterialFragment().newInstance(((JobMaterialAdded)parent.getItemAtPosition(position)).getId()));
                }else{
                    ((JobsActivity) getActivity()).switchFragment(new RemoveMaterialFragment().newInstance(((JobMaterialRemoved)parent.getItemAtPosition(position)).getId()));
                }
            }
        });

        //if exists materialAdded, create adapter to show them
        if (mJob != null) {
            // An adapter is set only when the chosen list is non-null and non-empty. With no
            // materials the list has no adapter, and userIsAllowedToProceed then lets the user
            // continue without checks.
            if(isAddFragment) {
                if (mJob.getMaterialAdded() != null) {
                    if (mJob.getMaterialAdded().size() > 0) {
                        dataAdapterMA = new DataAdapter(mJob.getMaterialAdded());
                        // In add mode the adapter gets the DataAdapter and a null removed list, so
                        // it renders added rows.
                        mListView.setAdapter(new MaterialAdapter(getActivity(), dataAdapterMA, null));
                    }
                }
            }else{
                if(mJob.getMaterialRemoved() != null){
                    if(mJob.getMaterialRemoved().size() > 0) {
                        // In removed mode the DataAdapter is null, and that null value is what
                        // makes MaterialAdapter render removed rows.
                        mListView.setAdapter(new MaterialAdapter(getActivity(), null, mJob.getMaterialRemoved()));
                    }
                }
            }
        }
    }

    /**
     * this inline @param MaterialAdapter is responsible to show all materials added or removed,
     *
     */
    public class MaterialAdapter extends BaseAdapter {
        /**
         * Exactly one of mA and mR is expected to be non-null. mA is checked first everywhere, so
         * if both were given the added list would win; if both were null, getCount would fail.
         */
        private DataAdapter mA;
        private List<JobMaterialRemoved> mR;
        private LayoutInflater inflater = null;
        private Context context;

        /**
         * The inflater comes from the given context's system service and is used for every new row
         * in getView.
         */
        public MaterialAdapter(Context context, DataAdapter mA, List<JobMaterialRemoved> mR) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mA = mA;
            this.mR = mR;
        }

        @Override
        public int getCount() {
            // The row count comes from whichever list this adapter was built with.
            return (mA != null ? mA.getmA().size() : mR.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns a JobMaterialAdded in add mode or a JobMaterialRemoved in removed mode;
            // onItemClick casts the result on the same basis.
            return (mA != null ? mA.getmA().get(position) : mR.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so the id handed to onItemClick is just the row
            // index; the material id is read from getItem instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Drawable drawable;

            // Rows are recycled. Every icon, text and warning visibility below is set on each
            // call, so a reused row never keeps values from its previous material.
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.fragment_list_material_row, null);
            }

            //Case added materials
            if (mA != null) {

                //material icon
                ImageView imageMaterial = (ImageView) vi.findViewById(R.id.imageMaterial);
                // The light theme gets black icons and any other theme gets white ones; the same
                // test picks the arrow icon and the icon in loadImage.
                if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.material_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.material_white);
                }
                imageMaterial.setImageDrawable(drawable);
                //right arrow icon
                ImageView imageEditButton = (ImageView) vi.findViewById(R.id.imageButtonEdit);
                if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white);
                }
                imageEditButton.setImageDrawable(drawable);

                //Material title field
                TextView textMaterialTitle = (TextView) vi.findViewById(R.id.materialDescription);
                //check if material has description, if not presentes message
                textMaterialTitle.setText(mA.getmA().get(position).getMaterial().getName() != null ? (mA.getmA().get(position).getMaterial().getName()) : getResources().getString(R.string.material_without_name));

                //ERP or IEMI or none... field
                String serial_imei="";

                //check if the material is linked with a unit type
                UnitType unitType = mA.getmA().get(position).getMaterial().getUnitType();
                // serial_imei is built here but is shown only when the material has no ERP
                // reference (see the text set below). A material with a unit type always gets an
                // IMEI line, either with the serial number or with the no-IMEI text. A null or
                // empty serial counts as missing.
                if(unitType != null){
                    if((mA.getmA().get(position).getSerialNumber() != null) && (!mA.getmA().get(position).getSerialNumber().isEmpty())) {
                        serial_imei = getString(R.string.material_imei_serial_text_base, getString(R.string.material_imei, mA.getmA().get(position).getSerialNumber()));
                    }else{
                        serial_imei = getString(R.string.material_imei_serial_text_base, getString(R.string.material_without_imei));
                    }

                    if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                        drawable = getResources().getDrawable(R.drawable.material_black);
                    }else{
                        drawable = getResources().getDrawable(R.drawable.material_white);
                    }
                    imageMaterial.setImageDrawable(drawable);
                }else {
                    // Without a unit type, a material that needs a serial number always gets a
                    // serial line, with or without a value. A material that does not need one gets
                    // a line only when a non-empty serial exists; otherwise serial_imei stays
                    // empty.
                    if (mA.getmA().get(position).getMaterial().isNeedSerialNumber()) {
                        if (((mA.getmA().get(position).getSerialNumber() != null)) && (!mA.getmA().get(position).getSerialNumber().isEmpty())) {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_serial_number, mA.getmA().get(position).getSerialNumber()));
                        } else {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_without_serial_number));
                        }
                    }else{
                        if((mA.getmA().get(position).getSerialNumber() != null) && (!mA.getmA().get(position).getSerialNumber().isEmpty())) {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_serial_number, mA.getmA().get(position).getSerialNumber()));
                        }
                    }

                    //get device data
                    Device device = Device.findByReference(mA.getmA().get(position).getMaterial().getReference());
                    // Without a unit type, the icon comes from loadImage with the device found by
                    // the material's reference; that reference may be null.
                    imageMaterial.setImageDrawable(loadImage(device));
                }

                //warning icon for materials with missing or invalid data
                ImageView imageWarning = (ImageView) vi.findViewById(R.id.imageWarning);

                //ERP or IEMI or none... field
                TextView materialErpImeiSerial = (TextView) vi.findViewById(R.id.materialErpImeiSerial);
                // Typeface.SANS_SERIF.getStyle() is the normal style, so with a null family this
                // applies the default typeface in normal style.
                materialErpImeiSerial.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                // A non-null reference shows the ERP text and hides serial_imei. A null reference
                // formats serial_imei into the no-ERP text. For example: no reference, no unit
                // type, serial not required and serial "" gives an empty argument.
                materialErpImeiSerial.setText(mA.getmA().get(position).getMaterial().getReference()!=null ?
                    getResources().getString(R.string.material_erp, mA.getmA().get(position).getMaterial().getReference())
                            : getResources().getString(R.string.material_without_erp, serial_imei));

                // With at most one unit-type material, each row is checked on its own. The warning
                // is hidden only when the reference is non-null, a required serial is present, and
                // the material is active; a null or empty serial counts as missing a required
                // one.
                if (!mA.isMoreThanOneUnit()) {
                    int warning = 0;
                    //add reference and it have a serial number, which is mandatory or not and the device is active
                    if (mA.getmA().get(position).getMaterial().getReference() != null  &&
                            !(mA.getmA().get(position).getMaterial().isNeedSerialNumber() && (mA.getmA().get(position).getSerialNumber() == null || mA.getmA().get(position).getSerialNumber().isEmpty()))
                            && mA.getmA().get(position).getMaterial().isActive()) {
                        warning = 1;
                    }

                    if (warning == 0) {
                        imageWarning.setVisibility(View.VISIBLE);
                    } else {
                        imageWarning.setVisibility(View.GONE);
                    }
                }else{
                    //case exists any unitType, we just need to inform that the user as insert 2 device in the same location and just in case there is a unitType
                    if(unitType != null) {
                        // With more than one unit-type material in the job, the per-row checks are
                        // skipped and only the unit-type rows are flagged. For example, rows A
                        // (unit), B (unit) and C (no unit, no reference) show warnings on A and B
                        // and none on C.
                        imageWarning.setVisibility(View.VISIBLE);
                    }else{
                        imageWarning.setVisibility(View.GONE);
                    }
                }
            //case is removed materials
            } else {
                //material icon
                ImageView imageMaterial = (ImageView) vi.findViewById(R.id.imageMaterial);
                // The removed-material branch mirrors the added branch for icons, title and serial
                // text, but reads from mR.
                if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.material_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.material_white);
                }
                imageMaterial.setImageDrawable(drawable);
                //right arrow icon
                ImageView imageEditButton = (ImageView) vi.findViewById(R.id.imageButtonEdit);
                if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white);
                }
                imageEditButton.setImageDrawable(drawable);

                //Material title field
                TextView textMaterialTitle = (TextView) vi.findViewById(R.id.materialDescription);
                //check if material has description, if not presentes message
                textMaterialTitle.setText(mR.get(position).getMaterial().getName() != null ? mR.get(position).getMaterial().getName() : getResources().getString(R.string.material_without_name));

                //ERP or IEMI or none... field
                String serial_imei="";

                //check if the material is linked with a unit type
                if(mR.get(position).getMaterial().getUnitType() != null){
                    // This uses the same serial and IMEI text rules as the added branch: a unit
                    // type always yields an IMEI line, and a null or empty serial counts as
                    // missing.
                    if((mR.get(position).getSerialNumber() != null) && (!mR.get(position).getSerialNumber().isEmpty())) {
                        serial_imei = getString(R.string.material_imei_serial_text_base, getString(R.string.material_imei, mR.get(position).getSerialNumber()));
                    }else{
                        serial_imei = getString(R.string.material_imei_serial_text_base, getString(R.string.material_without_imei));
                    }

                    if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                        drawable = getResources().getDrawable(R.drawable.material_black);
                    }else{
                        drawable = getResources().getDrawable(R.drawable.material_white);
                    }
                    imageMaterial.setImageDrawable(drawable);
                }else {
                    // This uses the same serial text rules as the added branch for materials
                    // without a unit type.
                    if (mR.get(position).getMaterial().isNeedSerialNumber()) {
                        if (((mR.get(position).getSerialNumber() != null)) && (!mR.get(position).getSerialNumber().isEmpty())) {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_serial_number, mR.get(position).getSerialNumber()));
                        } else {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_without_serial_number));
                        }
                    }else{
                        if((mR.get(position).getSerialNumber() != null) && (!mR.get(position).getSerialNumber().isEmpty())) {
                            serial_imei=getString(R.string.material_imei_serial_text_base, getString(R.string.material_serial_number, mR.get(position).getSerialNumber()));
                        }
                    }

                    //get device data
                    Device device = Device.findByReference(mR.get(position).getMaterial().getReference());
                    imageMaterial.setImageDrawable(loadImage(device));
                }

                //warning icon for materials with missing or invalid data
                ImageView imageWarning = (ImageView) vi.findViewById(R.id.imageWarning);

                //ERP or IEMI or none... field
                TextView materialErpImeiSerial = (TextView) vi.findViewById(R.id.materialErpImeiSerial);
                materialErpImeiSerial.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                // As in the added branch, serial_imei appears only when the material has no ERP
                // reference.
                materialErpImeiSerial.setText(mR.get(position).getMaterial().getReference()!=null ?
                        getResources().getString(R.string.material_erp, mR.get(position).getMaterial().getReference())
                        : getResources().getString(R.string.material_without_erp, serial_imei));

                // The removed-row warning checks only the reference and a required non-empty
                // serial. Neither the active flag nor the unit-type count takes part here, unlike
                // the added rows.
                int warning = 0;
                //has reference and a serial number when one is mandatory
                if (mR.get(position).getMaterial().getReference() != null  &&
                        !(mR.get(position).getMaterial().isNeedSerialNumber() && (mR.get(position).getSerialNumber() == null || mR.get(position).getSerialNumber().isEmpty()))){
                    warning = 1;
                }

                if (warning == 0) {
                    imageWarning.setVisibility(View.VISIBLE);
                } else {
                    imageWarning.setVisibility(View.GONE);
                }
            }
            // The same row layout serves both modes; only the data source and the warning rule
            // differ.
            return vi;
        }

        /**
         * Method to load imagem from device
         * @param device - device object
         * @return drawable object with device image
         */
        private Drawable loadImage(Device device) {
            // Every branch returns the theme icon: black for the light theme and white otherwise.
            // The device, its sensor type and its wireless flag are tested, but none of them
            // changes the result.
            if (device != null) {
                if (device.getSensorType() != null) {
                    if (device.getSensorType().isWireless()) {
                        if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                            return getResources().getDrawable(R.drawable.material_black);
                        }else{
                            return getResources().getDrawable(R.drawable.material_white);
                        }
                    } else {
                        if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                            return getResources().getDrawable(R.drawable.material_black);
                        }else{
                            return getResources().getDrawable(R.drawable.material_white);
                        }
                    }
                } else {
                    if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                        return getResources().getDrawable(R.drawable.material_black);
                    }else{
                        return getResources().getDrawable(R.drawable.material_white);
                    }
                }
            } else {
                if(((JobsActivity)getActivity()).getThemeSelected() == JobsActivity.getThemeMammutLight()){
                    return getResources().getDrawable(R.drawable.material_black);
                }else{
                    return getResources().getDrawable(R.drawable.material_white);
                }
            }
        }
    }

    /**
     * Inline class that embed DataAdapter object, to validate ListView
     *
     */
    private class DataAdapter{
        /**
         * Set only by checkIfExistsMoreThanOneUnit at construction time and never reset, so it
         * describes the list as it was when this DataAdapter was built; onResume builds a new one
         * each time.
         */
        private boolean isMoreThanOneUnit;
        private List<JobMaterialAdded> mA;

        /**
         * The unit count runs once here, so getView can read the flag for every row without
         * looping over the list again.
         */
        private DataAdapter(List<JobMaterialAdded> mA){
            this.mA = mA;
            checkIfExistsMoreThanOneUnit();
        }

        /**
         *
         * Method to check in JobMaterialAdded collection how many are linked to a unit type
         */
        private void checkIfExistsMoreThanOneUnit(){
            // A null list leaves the flag false. Otherwise materials with a non-null unit type are
            // counted: 0 or 1 leaves the flag false, 2 or more sets it true.
            if(mA != null) {
                int countUnit = 0;
                for (JobMaterialAdded jobMaterialAdded: mA){
                    UnitType unitType = jobMaterialAdded.getMaterial().getUnitType();
                    if(unitType != null){
                        countUnit ++;
                    }
                }

                // Only strictly more than one unit sets the flag, which matches the limit enforced
                // in userIsAllowedToProceed.
                if(countUnit > 1){
                    isMoreThanOneUnit = true;
                }

            }
        }

        public List<JobMaterialAdded> getmA() {
            return mA;
        }

        public boolean isMoreThanOneUnit() {
            return isMoreThanOneUnit;
        }
    }

    /**
     * Method to check if all the necessary data is completed for the user
     * being able to proceed to the next fragment
     *
     * @return true if the user may proceed
     */
    public Boolean userIsAllowedToProceed() {

        // Checks run only when the list has an adapter. onResume sets one only when mJob is
        // non-null and the chosen list is non-empty, so mJob is safe to read inside. Without an
        // adapter the method falls through to true.
        if(mListView != null && mListView.getAdapter() != null) {
            if (isAddFragment) {
                // Empty or null material lists need no checks, so the user may proceed.
                if (mJob.getMaterialAdded() == null || mJob.getMaterialAdded().size() <= 0) {
                    return true;
                } else {
                    // Checks run per material in a fixed order: reference present, required serial
                    // non-empty, material active. The first failure shows its own popup and returns
                    // false, so only one message appears even if several materials are invalid.
                    for (JobMaterialAdded materialAdded : mJob.getMaterialAdded()) {
                        //alert when the material has no ERP reference
                        if (materialAdded.getMaterial().getReference() == null){
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_invalid_erp));
                            return false;
                        }

                        //alert when there is a erp but without serial number
                        if ((materialAdded.getMaterial().isNeedSerialNumber() && (materialAdded.getSerialNumber() == null || materialAdded.getSerialNumber().isEmpty()))){
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_invalid_imei));
                            return false;
                        }

                        if(!materialAdded.getMaterial().isActive()){
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_disabled_material));

                            return false;
                        }
                    }

                    // A second pass, run only after every material passed the first, counts
                    // unit-type materials. It stops with a popup as soon as the count reaches 2;
                    // for example, units on the first and third materials fail when the third is
                    // reached.
                    int numberOfUnits = 0;
                    for (JobMaterialAdded materialAdded : mJob.getMaterialAdded()) {
                        //count materials linked to a unit type, only one is allowed
                        UnitType unitType = materialAdded.getMaterial().getUnitType();
                        if (unitType != null) {
                            numberOfUnits++;
                        }

                        if (numberOfUnits > 1) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_more_than_one_unit));
                            return false;
                        }
                    }
                }
            } else {
                // Removed materials need only an ERP reference and a non-empty required serial. The
                // active and unit-count checks apply to added materials only.
                if (mJob.getMaterialRemoved() == null || mJob.getMaterialRemoved().size() <= 0) {
                    //job no longer has any associated material
                    return true;
                } else {
                    // As in add mode, the first invalid material shows its popup and stops the
                    // check.
                    for (JobMaterialRemoved materialRemoved : mJob.getMaterialRemoved()) {
                        //alert when the material has no ERP reference
                        if (materialRemoved.getMaterial().getReference() == null){
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_invalid_erp));
                            return false;
                        }

                        //alert when there is a erp but without serial number
                        if ((materialRemoved.getMaterial().isNeedSerialNumber() && (materialRemoved.getSerialNumber() == null || materialRemoved.getSerialNumber().isEmpty()))){
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                                    getString(R.string.material_error_invalid_imei));
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when there is no list, no adapter, or every check passed.
        return true;
    }

    /**
     * Forwards the URI to the host only while attached, since mListener is null before onAttach
     * and after onDetach.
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
            // The host must implement OnFragmentInteractionListener. If it does not, the cast
            // failure is rethrown as a ClassCastException whose message names the activity.
            mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here stops onButtonPressed from calling a detached activity.
        mListener = null;
    }
}
