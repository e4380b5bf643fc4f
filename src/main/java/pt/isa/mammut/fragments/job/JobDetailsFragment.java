/*
 * Shows the details of the job held by the hosting JobsActivity: the site and client name,
 * customer reference, address, GPS coordinates, phone and responsible person, device counts or a
 * per-device list, the due date with an overdue warning, and extra information. onCreateView
 * fetches the job, loads the start footer and binds the widgets. onResume wires the footer start
 * button and the coordinates button, then calls loadViewComponents, which fills every widget from
 * the job and picks black or white icons from the activity's selected theme. The host must be a
 * JobsActivity, a BaseActivity and an OnFragmentInteractionListener, because getActivity() is cast
 * to each of them.
 */
package pt.isa.mammut.fragments.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.common.ChangeGpsFragment;
import pt.isa.mammut.localstorage.enums.DeviceTypes;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.utils.Utils;

/**
 * The start button opens GoOrNoGoFragment and the coordinates button opens ChangeGpsFragment.
 * Tapping the coordinates launches a geo: intent, and tapping the phone asks for confirmation
 * before a tel: intent is sent.
 */
public class JobDetailsFragment extends BaseJobFragment {
    /**
     * Set in onAttach and cleared in onDetach; it is read only by onButtonPressed.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;
    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "InterventionDetails";

    private TextView textJobName, textJobAddress, textWithoutCoordinates, textJobPhone, textResponsible,
            textJobTanksNumber, textJobDueDate, textJobLatitude, textJobLongitude,
            textCustomerReference, textJobOtherDevicesNumber;

    private LinearLayout layoutNumOtherDevices, layoutCustomerReference, layoutNumTanks, layoutDevicesDetails, layoutCoordinates;

    private ListView mListDevicesDetails;

    /**
     * Read from JobsActivity in onCreateView and may be null; then loadViewComponents shows
     * placeholder texts and onResume attaches no button listeners.
     */
    private Job mJob;

    private ImageView imageJobAddress, imageJobCoord, imageJobPhone, imageJobDueDate, imageTank, imageOtherDevices, imageJobDueDateWarning, imageCustomerReference,
            imageJobType;

    /**
     * buttonStart lives in the activity's footer rather than in this fragment's view, so it is
     * found through getActivity(); coordinatesButton is found in the inflated view.
     */
    private BootstrapButton buttonStart, coordinatesButton;

    public JobDetailsFragment() {}

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked and the support phone action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        //Get the Job Object
        mJob = ((JobsActivity) getActivity()).getJob();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_job_details));

        // The footer is loaded before the next line, whose lookup searches the activity's
        // hierarchy for buttonStart rather than v.
        loadFooterFragment(pt.isa.mammut.R.layout.footer_job_start);
        buttonStart = (BootstrapButton) getActivity().findViewById(R.id.buttonStart);

        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_job_details, container, false);

        coordinatesButton = (BootstrapButton) v.findViewById(R.id.coordinatesButton);
        imageJobType = (ImageView) v.findViewById(R.id.jobTypeImage);
        imageJobAddress = (ImageView) v.findViewById(R.id.imageAddress);
        imageJobCoord = (ImageView) v.findViewById(R.id.imageNavigation);
        imageJobPhone = (ImageView) v.findViewById(R.id.imagePhone);
        imageJobDueDate = (ImageView) v.findViewById(R.id.imageDate);
        imageTank = (ImageView) v.findViewById(R.id.imageTank);
        imageOtherDevices = (ImageView) v.findViewById(R.id.imageOtherDevices);
        imageJobDueDateWarning = (ImageView) v.findViewById(R.id.imageWarning);
        imageCustomerReference = (ImageView) v.findViewById(R.id.imageCustomerReference);

        textJobName = (TextView) v.findViewById(R.id.jobName);
        textJobAddress  = (TextView) v.findViewById(R.id.textAddress);
        textWithoutCoordinates = (TextView) v.findViewById(R.id.textWithoutNavigation);
        textJobLatitude  = (TextView) v.findViewById(R.id.textLatitude);
        textJobLongitude  = (TextView) v.findViewById(R.id.textLongitude);
        layoutCoordinates = (LinearLayout) v.findViewById(R.id.layoutLocalCoordinates);
        textJobPhone  = (TextView) v.findViewById(R.id.textPhone);
        textResponsible  = (TextView) v.findViewById(R.id.textResponsible);
        textJobTanksNumber  = (TextView) v.findViewById(R.id.textTank);
        textJobOtherDevicesNumber  = (TextView) v.findViewById(R.id.textOtherDevices);
        textJobDueDate  = (TextView) v.findViewById(R.id.textDate);
        textCustomerReference  = (TextView) v.findViewById(R.id.textCustomerReference);

        layoutNumOtherDevices  = (LinearLayout) v.findViewById(R.id.linearNumOtherDevices);
        layoutCustomerReference  = (LinearLayout) v.findViewById(R.id.linearCustomerReference);
        layoutNumTanks  = (LinearLayout) v.findViewById(R.id.linearNumTanks);
        layoutDevicesDetails  = (LinearLayout) v.findViewById(R.id.linearDevicesDetails);
        mListDevicesDetails = (ListView) v.findViewById(R.id.listDevicesDetails);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_job_phone, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The method returns true on every path, so every item counts as handled, including items
        // passed to super, whose result is discarded.
        switch (item.getItemId()) {
            case R.id.action_phone:
                // Shows the shared popup for calling support, with the activity as context.
                Utils.showPopupToCallSupport(getActivity());
                break;
            default:
                super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a null job, no listeners are set here, so neither the start button nor the
        // coordinates button does anything from this fragment.
        if (mJob != null) {
            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new GoOrNoGoFragment is built on each click and handed to the activity to
                    // replace this one.
                    GoOrNoGoFragment nextFragment = new GoOrNoGoFragment();
                    ((JobsActivity) getActivity()).switchFragment(nextFragment);
                }
            });

            coordinatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JobsActivity) getActivity()).switchFragment(new ChangeGpsFragment());
                }
            });

            // fadeIn comes from BaseJobFragment and animates the start button only when a job
            // exists.
            buttonStart.setAnimation(fadeIn);
        }

        // Runs on every resume, not only on view creation, so the widgets are refilled from mJob
        // each time the fragment returns to the foreground.
        loadViewComponents();
    }

    /**
     * Fills every widget from mJob. Each optional value is either shown, replaced by a placeholder
     * string, or hidden with GONE, and visibility is set on both branches for most rows so a
     * refill does not keep stale state.
     */
    private void loadViewComponents() {

        // Searched in the activity's hierarchy, not in this fragment's view.
        EditText editJobInformation = (EditText)  getActivity().findViewById(R.id.editTextMoreInfo);
        Drawable drawable;

        // The light theme gets black icons and any other theme gets white ones; the same test
        // repeats for each icon below.
        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_address_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_address_white);
        }
        imageJobAddress.setImageDrawable(drawable);

        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_navigation_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_navigation_white);
        }
        imageJobCoord.setImageDrawable(drawable);

        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_phone_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_phone_white);
        }
        imageJobPhone.setImageDrawable(drawable);

        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_calendar_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_calendar_white);
        }
        imageJobDueDate.setImageDrawable(drawable);

        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_tank_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_tank_white);
        }
        imageTank.setImageDrawable(drawable);

        if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
            drawable = getResources().getDrawable(R.drawable.ic_other_devices_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_other_devices_white);
        }
        imageOtherDevices.setImageDrawable(drawable);


        if (mJob != null) {

            // The comparison ignores case, and any type other than maintenance, including unknown
            // values, gets the setup icon.
            if(mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase())){
                if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.ic_job_maintenance_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.ic_job_maintenance_white);
                }
            }else{
                if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
                    drawable = getResources().getDrawable(R.drawable.ic_job_setup_black);
                }else{
                    drawable = getResources().getDrawable(R.drawable.ic_job_setup_white);
                }
            }
            imageJobType.setImageDrawable(drawable);



            if (mJob.getLocal() != null) {

                String siteName;
                // A null or empty site name is replaced by the placeholder text.
                if (mJob.getLocal().getName() != null && !mJob.getLocal().getName().isEmpty()) {
                    siteName = mJob.getLocal().getName();
                } else {
                    siteName = getResources().getString(R.string.job_details_without_local_name);
                }
                // When hasManyCustomer() is true and the client has a non-empty name, that name
                // goes on its own line above the site name, e.g. client "Client A" and site "Site
                // B" show as "Client A\nSite B".
                if (hasManyCustomer()) {
                    if(mJob.getLocal().getClient() != null && mJob.getLocal().getClient().getName() != null && !mJob.getLocal().getClient().getName().isEmpty()) {
                        siteName = mJob.getLocal().getClient().getName() + "\n" + siteName;
                    }
                }
                textJobName.setText(siteName);




                // The reference row becomes visible only here; this method never hides it, so it
                // otherwise keeps its visibility from the layout.
                if (mJob.getLocal().getExternalReference() != null && !mJob.getLocal().getExternalReference().isEmpty()) {
                    textCustomerReference.setText(mJob.getLocal().getExternalReference());
                    if(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
                        drawable = getResources().getDrawable(R.drawable.ic_info_outline_black);
                    }else{
                        drawable = getResources().getDrawable(R.drawable.ic_info_outline_white);
                    }
                    imageCustomerReference.setImageDrawable(drawable);

                    layoutCustomerReference.setVisibility(View.VISIBLE);
                }

                // The address row is built if any one of address, postal code or city is
                // non-empty. Missing parts become empty strings in the format, so a job with only
                // a city still shows the formatted line.
                if((mJob.getLocal().getAddress() != null && !mJob
                        .getLocal().getAddress().isEmpty())
                        || (mJob.getLocal().getPostalCode() != null && !mJob.getLocal().getPostalCode().isEmpty())
                        || (mJob.getLocal().getCity() != null && !mJob.getLocal().getCity().isEmpty())){
                    String address = "";
                    String postalCode = "";
                    String city = "";
                    // Unlike the other two parts, an empty address is taken as it is, which gives
                    // the same empty string.
                    if(mJob.getLocal().getAddress() != null){
                        address = mJob.getLocal().getAddress();
                    }
                    if(mJob.getLocal().getPostalCode() != null && !mJob.getLocal().getPostalCode().isEmpty()){
                        postalCode = mJob.getLocal().getPostalCode();
                    }
                    if(mJob.getLocal().getCity() != null && !mJob.getLocal().getCity().isEmpty()){
                        city = mJob.getLocal().getCity();
                    }

                    textJobAddress.setText(getString(R.string.job_details_address_text_base, address, postalCode, city));
                }else{
                    textJobAddress.setText(getResources().getString(R.string.job_details_without_local_address));
                }

                // The coordinate row is shown only when coordinates exist and both conversions to
                // degrees, minutes and seconds return non-null text; otherwise the no-coordinates
                // text replaces it.
                if (mJob.getLocal().getGpsCoordinates() != null) {

                    String latitude = Utils.convertLatToDegreesMinutesSeconds(getActivity(), mJob.getLocal().getGpsCoordinates().getLatitude());
                    String longitude = Utils.convertLongToDegreesMinutesSeconds(getActivity(), mJob.getLocal().getGpsCoordinates().getLongitude());

                    if(latitude != null && longitude != null){
                        SpannableString contentLat = new SpannableString(latitude);
                        SpannableString contentLong = new SpannableString(longitude);

                        // The underline over the whole text, plus the link colour below, marks the
                        // coordinates as tappable.
                        contentLat.setSpan(new UnderlineSpan(), 0, latitude.length(), 0);
                        contentLong.setSpan(new UnderlineSpan(), 0, longitude.length(), 0);

                        int color;
                        if(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()){
                            color = getResources().getColor(R.color.link_text_material_light);
                        }else{
                            color = getResources().getColor(R.color.link_text_material_dark);
                        }

                        textJobLatitude.setTextColor(color);
                        textJobLongitude.setTextColor(color);

                        textJobLatitude.setText(contentLat);
                        textJobLongitude.setText(contentLong);
                        layoutCoordinates.setVisibility(View.VISIBLE);
                        textWithoutCoordinates.setVisibility(View.GONE);

                        layoutCoordinates.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    // Locale.US keeps a dot as the decimal separator. Under a
                                    // comma-decimal locale, %f would give "38,5" and break the
                                    // comma-separated geo URI. The q= part repeats the point so
                                    // map apps drop a marker there, and %f gives six decimals.
                                    String geoUri = String.format(Locale.US, "geo:%f,%f?q=%f,%f", mJob.getLocal().getGpsCoordinates().getLatitude(), mJob.getLocal().getGpsCoordinates().getLongitude(), mJob.getLocal().getGpsCoordinates().getLatitude(), mJob.getLocal().getGpsCoordinates().getLongitude());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                            getString(R.string.warning_title),
                                            getResources().getString(R.string.job_details_alert_dialog_cannot_launch_navigator));
                                }
                            }
                        });
                    }else{
                        textWithoutCoordinates.setVisibility(View.VISIBLE);
                        layoutCoordinates.setVisibility(View.GONE);
                    }
                }else{
                    textWithoutCoordinates.setVisibility(View.VISIBLE);
                    layoutCoordinates.setVisibility(View.GONE);
                }

                // Only null falls back to the placeholder; an empty phone string is shown as
                // empty.
                textJobPhone.setText(mJob.getLocal().getPhone() != null ? mJob.getLocal().getPhone() : getResources().getString(R.string.job_details_without_local_phone));

                // A responsible value made only of spaces fails the trim test and hides the row; a
                // valid value gets a trailing colon, so it reads as a label in front of the phone.
                if(mJob.getLocal().getResponsible() != null && !mJob.getLocal().getResponsible().isEmpty() && mJob.getLocal().getResponsible().trim().length() > 0){
                    textResponsible.setText(mJob.getLocal().getResponsible()+":");
                    textResponsible.setVisibility(View.VISIBLE);
                }else{
                    textResponsible.setVisibility(View.GONE);
                }

                // Overwrites the plain phone text set above with an underlined, link-coloured
                // version that opens a call dialog when tapped.
                if(mJob.getLocal().getPhone() != null) {
                    SpannableString phoneText = new SpannableString(mJob.getLocal().getPhone());
                    phoneText.setSpan(new UnderlineSpan(), 0, mJob.getLocal().getPhone().length(), 0);
                    textJobPhone.setTextColor(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()
                            ? getResources().getColor(R.color.link_text_material_light) : getResources().getColor(R.color.link_text_material_dark));
                    textJobPhone.setText(phoneText);
                    textJobPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title(getString(R.string.job_details_alert_dialog_call_title));
                            // The message embeds the local phone number, so the user confirms
                            // which number is about to be used.
                            builder.content(getString(R.string.job_details_alert_dialog_call_message_local, mJob.getLocal().getPhone()));
                            builder.positiveText(getString(R.string.job_details_alert_dialog_positive));
                            builder.negativeText(getString(R.string.job_details_alert_dialog_negative));
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                                    // The number is read again at tap time and prefixed with tel:,
                                    // and the ACTION_VIEW intent hands it to whatever app handles
                                    // that URI.
                                    callIntent.setData(Uri.parse("tel:" + mJob.getLocal().getPhone()));
                                    getActivity().startActivity(callIntent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // Cancelling only keeps the library's default behaviour; no
                                    // intent is sent.
                                    super.onNegative(dialog);
                                }
                            });
                            // The dialog follows the app theme: light for the light theme, dark
                            // otherwise.
                            builder.theme(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                            builder.show();
                        }
                    });
                }

                if (mJob.getUnit() != null) {

                    // The tank device type's id is looked up by its code and used to split the
                    // unit's devices into tanks and other devices.
                    long tankDeviceTypeId = DeviceType.findByCode(DeviceTypes.TANK.toString()).getId();
                    // A null list counts as zero for both counts.
                    int numberOfTanks = mJob.getUnit().getTanks(tankDeviceTypeId) != null ? mJob.getUnit().getTanks(tankDeviceTypeId).size() : 0;
                    int numberOfOtherDevices = mJob.getUnit().getOtherDevices(tankDeviceTypeId) != null ? mJob.getUnit().getOtherDevices(tankDeviceTypeId).size() : 0;

                    // With at least one tank or other device, both count rows are hidden and the
                    // list shows every device of the unit; e.g. 2 tanks and 1 other device show
                    // three rows.
                    if(numberOfTanks > 0 || numberOfOtherDevices > 0){

                        layoutNumTanks.setVisibility(View.GONE);
                        layoutNumOtherDevices.setVisibility(View.GONE);
                        layoutDevicesDetails.setVisibility(View.VISIBLE);

                        // On later resumes the existing adapter is reused and only notified, so no
                        // second adapter is built. It keeps the device list it was constructed
                        // with.
                        if(mListDevicesDetails.getAdapter() != null){
                            ((BaseAdapter) mListDevicesDetails.getAdapter()).notifyDataSetChanged();
                        }else{
                            // The adapter gets the unit's full device list, not only tanks.
                            DevicesDetailsAdapter mAdapter = new DevicesDetailsAdapter(getActivity(), mJob.getUnit().getDevices());
                            mListDevicesDetails.setAdapter(mAdapter);
                        }
                        // Called after the adapter is set or refreshed, so the computed height
                        // matches the current row count.
                        Utils.setListViewHeightBasedOnChildren(mListDevicesDetails);
                    }else{
                        if(numberOfTanks > 0){
                            textJobTanksNumber.setText(getResources().getQuantityString(R.plurals.job_details_tank_number, numberOfTanks, numberOfTanks));
                        }else{
                            textJobTanksNumber.setText(getResources().getString(R.string.job_details_without_tanks_to_setup));
                        }
                        layoutNumTanks.setVisibility(View.VISIBLE);

                        if(numberOfOtherDevices > 0){
                            textJobOtherDevicesNumber.setText(getResources().getQuantityString(R.plurals.job_details_other_devices_number, numberOfOtherDevices, numberOfOtherDevices));
                            layoutNumOtherDevices.setVisibility(View.VISIBLE);
                        }else{
                            layoutNumOtherDevices.setVisibility(View.GONE);
                        }
                        layoutDevicesDetails.setVisibility(View.GONE);
                    }
                }

            }

            if (mJob.getDateSchedule() != null) {
                // A day-only pattern; formatting and reparsing through it drops the time of day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                // If the ISO string cannot be converted, the date widgets keep whatever state they
                // already had.
                Date dueDate = Utils.convertToDateFromISOString(mJob.getDateSchedule());

                if(dueDate != null){
                    // Style 2 chooses how Utils renders the day; the pattern above is used only
                    // for the comparison.
                    textJobDueDate.setText(Utils.parseTimestampToStringDay(dueDate.getTime(), DateFormat.MEDIUM));

                    // Validates due date and display warning
                    Date dateT = Calendar.getInstance().getTime();
                    if (dateT != null) {
                        String dateSch;
                        String dateToday;
                        Date scheduleDate;
                        Date todayDate;
                        try {
                            // Both dates are turned into day strings and parsed back as midnight
                            // values in the default time zone, so the comparison is by calendar
                            // day. A job due today at 09:00 checked at 15:00 gives equal dates and
                            // no warning, while one due yesterday shows it.
                            dateSch = dateFormat.format(dueDate);
                            dateToday = dateFormat.format(dateT);
                            scheduleDate = dateFormat.parse(dateSch);
                            todayDate = dateFormat.parse(dateToday);

                            // Overdue means the scheduled day is strictly before today. This
                            // branch only shows the warning and never hides it.
                            if (scheduleDate != null && todayDate != null && scheduleDate.compareTo(todayDate) < 0) {
                                imageJobDueDateWarning.setVisibility(View.VISIBLE);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        textJobDueDate.setVisibility(View.GONE);
                        imageJobDueDate.setVisibility(View.GONE);
                        imageJobDueDateWarning.setVisibility(View.GONE);
                    }
                }

            } else {
                // Without a schedule, the date text, its icon and the warning are all hidden.
                textJobDueDate.setVisibility(View.GONE);
                imageJobDueDate.setVisibility(View.GONE);
                imageJobDueDateWarning.setVisibility(View.GONE);
            }

            // moreInformation is treated as HTML, so its tags render as styled text; null becomes
            // empty text.
            editJobInformation.setText((mJob.getMoreInformation() != null ? Html.fromHtml(mJob.getMoreInformation()) : ""));



        }else{

            // Without a job, every row shows its placeholder or is hidden, and the information
            // field is cleared.
            textJobName.setText(getResources().getString(R.string.job_details_without_local_name));
            textJobAddress.setText(getResources().getString(R.string.job_details_without_local_address));
            textWithoutCoordinates.setVisibility(View.VISIBLE);
            layoutCoordinates.setVisibility(View.GONE);
            textJobPhone.setText(getResources().getString(R.string.job_details_without_local_phone));
            textJobTanksNumber.setText(getResources().getString(R.string.job_details_without_tanks_to_setup));
            textJobDueDate.setVisibility(View.GONE);
            imageJobDueDate.setVisibility(View.GONE);
            imageJobDueDateWarning.setVisibility(View.GONE);
            textJobOtherDevicesNumber.setVisibility(View.GONE);
            layoutNumOtherDevices.setVisibility(View.GONE);
            layoutDevicesDetails.setVisibility(View.GONE);
            editJobInformation.setText("");

        }
    }

    /**
     * Does nothing while detached, because mListener is null then.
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
            // The cast makes sure the host implements the listener; a failed cast is rethrown with
            // a message naming the activity.
            mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity and
        // onButtonPressed stops forwarding.
        mListener = null;
    }


    /**
     * An inner, non-static class, so getView can call the enclosing fragment's getActivity and
     * getString. It builds one row per device with its icon and name.
     */
    public class DevicesDetailsAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context context;
        private List<Device> devices;

        public DevicesDetailsAdapter(Context context, List<Device> devices) {
            this.context = context;
            // The inflater comes from the given context and is kept for every getView call.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids follow list order and are not tied to devices.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Device device = devices.get(position);
            View view = convertView;
            // A recycled row is reused and only its icon and name are replaced; a new row is
            // inflated with no parent.
            if (view == null)
                view = inflater.inflate(pt.isa.mammut.R.layout.fragment_job_details_device_details_row, null);

            ImageView deviceImage = (ImageView)view.findViewById(pt.isa.mammut.R.id.imageDevice);
            // Utils picks the icon from the device and the activity's selected theme.
            deviceImage.setImageDrawable(Utils.getDeviceDrawable(device, getActivity(), ((JobsActivity) getActivity()).getThemeSelected()));

            TextView deviceName = (TextView)view.findViewById(pt.isa.mammut.R.id.textDeviceName);
            // A device without a name shows the shared no-name text.
            deviceName.setText(device.getName() != null ? device.getName() : getString(R.string.device_without_name));

            return view;
        }

    }


}
