/*
 * Lets the user view and edit the GPS coordinates of the current job's local, either by typing
 * degrees, minutes and seconds or by taking one fix from the device GPS. onCreateView reads the
 * job from the hosting JobsActivity, fills the six fields and four direction buttons, snapshots
 * them, and builds (without registering) the location and satellite-status listeners. The menu
 * action runs the checks and confirmation dialogs that lead to requestCoordinates, which shows the
 * loader and registers both listeners; the first fix, a disabled provider, loader cancel or
 * destroy all end in stopLocationRequest. saveCoordinates writes the typed values back to the job,
 * and leaving with edits pending first asks whether to save.
 */
package pt.isa.mammut.fragments.job.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.common.loader.ILoaderListener;
import pt.isa.mammut.fragments.job.common.loader.LoaderDialogFragment;
import pt.isa.mammut.localstorage.models.Coordinates;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.utils.Utils;

public class ChangeGpsFragment extends BaseJobFragment implements ILoaderListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;
    private static final String TAG = "ChangeGps";
    private Job mJob;
    private TextView textLocalWithoutCoord, textLocalLatitude, textLocalLongitude;
    private ImageView imageLocalCoord;
    private LinearLayout layoutCoord;
    private RadioButton rbNorth, rbSouth, rbWest, rbEast;
    private EditText editLatitudeDeg, editLatitudeMin, editLatitudeSec, editLongitudeDeg, editLongitudeMin, editLongitudeSec;
    /**
     * Replaced by a new instance on every showLoader call; the status listener and
     * stopLocationRequest use whichever instance is current.
     */
    private LoaderDialogFragment loaderdialog;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    /**
     * Passed back into getGpsStatus on each status event so the same object is refilled rather
     * than replaced.
     */
    private GpsStatus mGpsStatus;
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Field texts captured by saveOldCoordinates, in the order latitude deg, min, sec, then
     * longitude deg, min, sec; hasModifiedValues reads them by these indexes 0 to 5.
     */
    private List<String> listOldCoordinates;
    /**
     * Snapshot of the North button at the time saveOldCoordinates ran, compared later to detect a
     * direction change.
     */
    private boolean northIsChecked;
    /**
     * Snapshot of the West button, used the same way as northIsChecked.
     */
    private boolean weastIsChecked;

    @Override
    public String getFragmentName(){
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.gps_title));
        // The job may be null here; every later use checks it before reading the local or its
        // coordinates.
        mJob = ((JobsActivity) getActivity()).getJob();

        View v = inflater.inflate(R.layout.fragment_change_gps, container, false);

        textLocalWithoutCoord = (TextView) v.findViewById(R.id.textWithoutNavigation);
        textLocalLatitude = (TextView) v.findViewById(R.id.textLatitude);
        textLocalLongitude = (TextView) v.findViewById(R.id.textLongitude);
        layoutCoord = (LinearLayout) v.findViewById(R.id.layoutLocalCoordinates);
        imageLocalCoord = (ImageView) v.findViewById(R.id.imageNavigation);

        Drawable drawable;
        // Picks the dark icon for the light theme and the white icon otherwise so it stays visible
        // on the background.
        if(((BaseActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()) {
            drawable = getResources().getDrawable(R.drawable.ic_navigation_black);
        }else{
            drawable = getResources().getDrawable(R.drawable.ic_navigation_white);
        }
        imageLocalCoord.setImageDrawable(drawable);

        TextView textLatDegLabel = (TextView) v.findViewById(R.id.textLatitudeDeg);
        // Labels are looked up by resource name through Utils rather than set in the layout.
        textLatDegLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_degrees"));
        TextView textLatMinLabel = (TextView) v.findViewById(R.id.textLatitudeMin);
        textLatMinLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_minutes"));
        TextView textLatSecLabel = (TextView) v.findViewById(R.id.textLatitudeSec);
        textLatSecLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_seconds"));
        TextView textLongDegLabel = (TextView) v.findViewById(R.id.textLongitudeDeg);
        textLongDegLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_degrees"));
        TextView textLongMinLabel = (TextView) v.findViewById(R.id.textLongitudeMin);
        textLongMinLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_minutes"));
        TextView textLongSecLabel = (TextView) v.findViewById(R.id.textLongitudeSec);
        textLongSecLabel.setText(Utils.getStringResourceByName(getActivity(), "gps_seconds"));

        editLatitudeDeg = (EditText) v.findViewById(R.id.editLatitudeDeg);
        editLatitudeMin = (EditText) v.findViewById(R.id.editLatitudeMin);
        editLatitudeSec = (EditText) v.findViewById(R.id.editLatitudeSec);
        editLongitudeDeg = (EditText) v.findViewById(R.id.editLongitudeDeg);
        editLongitudeMin = (EditText) v.findViewById(R.id.editLongitudeMin);
        editLongitudeSec = (EditText) v.findViewById(R.id.editLongitudeSec);

        // Only the last field saves from the keyboard, and only when a real key-down event
        // arrives; editor actions that come with a null event are left unhandled and return false.
        editLongitudeSec.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    saveCoordinates();
                    handled = true;
                }
                return handled;
            }
        });

        rbNorth = (RadioButton) v.findViewById(R.id.rbNorth);
        rbSouth = (RadioButton) v.findViewById(R.id.rbSouth);
        rbWest = (RadioButton) v.findViewById(R.id.rbWest);
        rbEast = (RadioButton) v.findViewById(R.id.rbEast);

        // Check if we have a valid job, local and coordinates
        if(    (mJob != null)
            && (mJob.getLocal() != null)
            && (mJob.getLocal().getGpsCoordinates() != null)){

            // The formatted strings only drive the read-only display; the editable fields are
            // filled separately below from the raw doubles.
            String localLat = Utils.convertLatToDegreesMinutesSeconds(getActivity(), mJob.getLocal().getGpsCoordinates().getLatitude());
            String localLong = Utils.convertLongToDegreesMinutesSeconds(getActivity(), mJob.getLocal().getGpsCoordinates().getLongitude());
            if(!(localLat != null & localLong != null)){
                textLocalWithoutCoord.setVisibility(View.VISIBLE);
                layoutCoord.setVisibility(View.GONE);
            }else{
                textLocalWithoutCoord.setVisibility(View.GONE);
                layoutCoord.setVisibility(View.VISIBLE);
                textLocalLatitude.setText(localLat);
                textLocalLongitude.setText(localLong);
            }

            // Fills the editable fields even when the display above fell back to the
            // no-coordinates message, so the user starts from the stored values.
            fillGpsTextFields(mJob.getLocal().getGpsCoordinates().getLatitude(), mJob.getLocal().getGpsCoordinates().getLongitude());
        }else{
            // hide the layout for the defined coordinates
            textLocalWithoutCoord.setVisibility(View.VISIBLE);
            layoutCoord.setVisibility(View.GONE);
        }

        // Must run after the fields are prefilled so the stored values are the baseline; otherwise
        // opening the screen would already count as an unsaved change.
        saveOldCoordinates();

        // The listeners below are only created here; nothing is registered with the
        // LocationManager until requestCoordinates.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            // Treats the first fix as final: the loader is closed and updates are removed before
            // the fields are filled, so later fixes never overwrite the values. The filled values
            // then differ from the snapshot and count as unsaved changes.
            public void onLocationChanged(Location location) {
                dismissDialog();
                stopLocationRequest();

                if(location != null) {
                    fillGpsTextFields(location.getLatitude(), location.getLongitude());
                }

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            // Losing the provider mid-search ends the request the same way a fix does, then warns
            // the user that GPS was turned off.
            public void onProviderDisabled(String provider){
                // if GPS is Off, the user will loose the location updates
                dismissDialog();
                stopLocationRequest();

                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.gps_status_dialog_title),getString(R.string.gps_status_disabled_dialog_content));
            }
        };

        mGpsStatusListener = new GpsStatus.Listener(){

            @Override
            public void onGpsStatusChanged(int event) {
                // Relies on loaderdialog already existing; requestCoordinates shows the loader
                // before adding this listener, and that order must be kept.
                mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
                switch (event) {
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                        if (mGpsStatus.getSatellites() != null) {
                            Iterator<GpsSatellite>satellites = mGpsStatus.getSatellites().iterator();
                            int satellitesNumber = 0;
                            while (satellites.hasNext()) {
                                GpsSatellite satellite = satellites.next();
                                // Only satellites actually used in the fix are counted, not every
                                // satellite in view.
                                if(satellite.usedInFix())
                                    satellitesNumber++;
                            }

                            loaderdialog.updateTextSatellitesNumber(getString(R.string.gps_loading_dialog_satellites_number, satellitesNumber));
                        }
                        break;
                }
            }
        };

        return v;
    }

    /**
     * Called by the loader when its search time runs out; offers a retry that goes back through
     * the hardware and enabled checks before requesting again.
     */
    @Override
    public void onCancelTimeout() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.gps_search_timeout_dialog_title));
        builder.content(getResources().getString(R.string.gps_search_timeout_dialog_content));
        builder.positiveText(getResources().getString(R.string.gps_search_timeout_dialog_positive));
        builder.negativeText(getResources().getString(R.string.gps_search_timeout_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {

                retryLocation();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {

                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    @Override
    public void onCancelLoader() {
        stopLocationRequest();
    }

    /**
     * Validates, applies the hemisphere sign, persists and pops the back stack; on any failure it
     * shows a warning and stays on screen. With a null job it does nothing at all.
     */
    private void saveCoordinates(){

        //hide keyboard, if visible
        Utils.hideKeyboard(getActivity(), editLongitudeSec.getWindowToken());

        if(    (mJob != null) ){
            if(mJob.getLocal() != null) {
                // All six fields must be non-empty; a single blank field gives the
                // invalid-coordinates warning without trying to convert.
                if(    (editLatitudeDeg.getText().length() > 0)
                    && (editLatitudeMin.getText().length() > 0)
                    && (editLatitudeSec.getText().length() > 0)
                    && (editLongitudeDeg.getText().length() > 0)
                    && (editLongitudeMin.getText().length() > 0)
                    && (editLongitudeSec.getText().length() > 0)){

                    Double latitude = Utils.convertCoordDmsToDegreess(editLatitudeDeg.getText().toString(), editLatitudeMin.getText().toString(), editLatitudeSec.getText().toString());
                    Double longitude = Utils.convertCoordDmsToDegreess(editLongitudeDeg.getText().toString(), editLongitudeMin.getText().toString(), editLongitudeSec.getText().toString());

                    // A null from the DMS conversion means the text could not be turned into a
                    // coordinate, which gives the same warning as empty fields.
                    if(latitude != null && longitude != null){
                        // North = positive and South = negative
                        if(rbSouth.isChecked() && latitude > 0)
                            latitude *= -1.0;

                        // East = positive and West = negative
                        if(rbWest.isChecked() && longitude > 0)
                            longitude *= -1.0;

                        // This option happens when the user already has coordinates and try to edit them
                        if(mJob.getLocal().getGpsCoordinates() != null){

                            mJob.getLocal().getGpsCoordinates().setLatitude(latitude);
                            mJob.getLocal().getGpsCoordinates().setLongitude(longitude);
                        }else{ // The Local didn't had any coordinates
                            // The constructor takes longitude before latitude, unlike the setters
                            // above.
                            Coordinates coordinates = new Coordinates(longitude,latitude,"Point");
                            coordinates.save();
                            mJob.getLocal().setGpsCoordinates(coordinates);
                        }

                        // Saved from the coordinates up through the local to the job, after the
                        // values or the new link have been set.
                        mJob.getLocal().getGpsCoordinates().save();
                        mJob.getLocal().save();
                        mJob.save();

                        // Leaving only happens on a successful save, so the unsaved-changes
                        // dialog's save button keeps the user here if validation fails.
                        getFragmentManager().popBackStack();
                    }else{
                        ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.error_title),getString(R.string.gps_invalid_coordinates_dialog_content));
                    }

                }else{
                    ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.error_title),getString(R.string.gps_invalid_coordinates_dialog_content));
                }

            }else{
                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.error_title),getString(R.string.gps_without_local_dialog_content));
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Rebuild menu options
        inflater.inflate(R.menu.menu_change_gps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Every branch returns true, so this fragment always claims the menu selection even when
        // it defers to the superclass.
        switch (item.getItemId()) {
            case R.id.action_get_current_location:
                startLocation();
                // We handled this Menu Selection
                return true;

            case android.R.id.home:
                // Up navigation is guarded the same way as the back key, asking about unsaved
                // edits first.
                if (hasModifiedValues()) {
                    showDialogUnsavedChanges();
                }else{
                    super.onOptionsItemSelected(item);
                }
                return true;

            default:
                super.onOptionsItemSelected(item);
                return true;
        }

    }

    /**
     * Shows the unavailable warning itself, so callers only need the boolean.
     */
    private boolean verifyHasGPS(){
        boolean hasGps = false;

        hasGps = Utils.hasGPSDevice(getActivity());
        if(    hasGps){
            return true;
        }else{
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.gps_unavailable_dialog_title),getString(R.string.gps_unavailable_dialog_content));
            return false;
        }
    }

    /**
     * Returns false at once whenever GPS is off, even if the user then enables it from settings;
     * the location action has to be started again afterwards.
     */
    private boolean isGPSTurnOn(){

        boolean isGpsTurnOn = Utils.isGPSEnabled(getActivity());
        if(isGpsTurnOn){
            return true;
        }else{
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.gps_disabled_dialog_title));
            builder.content(getResources().getString(R.string.gps_disabled_dialog_content));
            builder.positiveText(getResources().getString(R.string.gps_disabled_dialog_positive));
            builder.negativeText(getResources().getString(R.string.gps_disabled_dialog_negative));
            builder.callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {

                    // Opens the system location settings screen so the user can switch GPS on.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

                @Override
                public void onNegative(MaterialDialog dialog) {

                    super.onNegative(dialog);
                }
            });
            builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
            builder.show();

            return false;
        }
    }

    private void startLocation(){

        // The && short-circuits, so the enable-GPS dialog is only shown when GPS hardware exists.
        if(    (verifyHasGPS())
            && (isGPSTurnOn()) ) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.gps_use_current_location_dialog_title));
            builder.content(getResources().getString(R.string.gps_use_current_location_dialog_content));
            builder.positiveText(getResources().getString(R.string.gps_use_current_location_dialog_positive));
            builder.negativeText(getResources().getString(R.string.gps_use_current_location_dialog_negative));
            builder.callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {

                    // Only this confirmation starts the search, because it will overwrite whatever
                    // is in the fields.
                    requestCoordinates();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {

                    super.onNegative(dialog);
                }
            });
            builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
            builder.show();
        }
    }

    /**
     * Skips the confirmation dialog, since the user already agreed before the timeout.
     */
    private void retryLocation(){
        if(verifyHasGPS() && isGPSTurnOn()) {
            requestCoordinates();
        }
    }

    /**
     * Discarding without the dialog is only possible when nothing differs from the snapshot.
     */
    @Override
    public void onBackPressed(){
        if (hasModifiedValues()) {
            showDialogUnsavedChanges();
        }else{
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the loader and unregisters both listeners so no GPS callbacks reach the fragment
        // after it is gone.
        super.onDestroy();
        dismissDialog();
        stopLocationRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clearer message when the hosting activity does not implement the
        // listener interface.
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
     * Forwards the uri to the activity only while attached; after onDetach the call is ignored.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void showLoader(){
        loaderdialog = LoaderDialogFragment.newInstance(this,getString(R.string.gps_loading_dialog_title), R.drawable.ic_coodinates_black);
        // Not cancelable by back or outside touch, so the search ends only through a fix, the
        // loader's own cancel or timeout, or a disabled provider.
        loaderdialog.setCancelable(false);
        // Shown with the activity's fragment manager, not this fragment's child manager.
        loaderdialog.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Safe to call repeatedly and before any request: each step checks for null, and removing
     * listeners that were never added is part of normal use here.
     */
    private void stopLocationRequest(){
        if(mLocationManager != null){
            if(mLocationListener != null)
                mLocationManager.removeUpdates(mLocationListener);

            if(mGpsStatusListener != null)
                mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        }
        if(loaderdialog != null)
            loaderdialog.stopCountDownTimer();
    }

    /**
     * Dismisses allowing state loss because it can run from location callbacks or onDestroy, after
     * the activity state may already be saved.
     */
    private void dismissDialog(){
        if(loaderdialog != null
            && loaderdialog.getDialog() != null
            && loaderdialog.getDialog().isShowing()){
            loaderdialog.dismissAllowingStateLoss();
        }
    }

    private void requestCoordinates(){
        // The loader must exist before the status listener is added, because that listener writes
        // the satellite count into it.
        showLoader();
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
        // Asks the GPS provider for updates at most every 1000 ms with no minimum distance; the
        // first delivered fix stops them.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000, 0, mLocationListener);
    }

    private void fillGpsTextFields(double latitude, double longitude){
        // Each result list holds degrees, minutes and seconds in positions 0, 1 and 2; degrees and
        // minutes are shown as truncated integers while seconds keep their decimals.
        List<Double> formattedLatitude = Utils.getFormattedCoordinate(latitude, getActivity());
        List<Double> formattedLongitude = Utils.getFormattedCoordinate(longitude, getActivity());

        if(    (formattedLatitude != null)
            && (formattedLongitude != null)) {

            editLatitudeDeg.setText(String.valueOf(formattedLatitude.get(0).intValue()));
            editLatitudeMin.setText(String.valueOf(formattedLatitude.get(1).intValue()));
            editLatitudeSec.setText(String.valueOf(formattedLatitude.get(2)));

            editLongitudeDeg.setText(String.valueOf(formattedLongitude.get(0).intValue()));
            editLongitudeMin.setText(String.valueOf(formattedLongitude.get(1).intValue()));
            editLongitudeSec.setText(String.valueOf(formattedLongitude.get(2)));
            // The direction is taken from the raw signed value, so exactly 0 selects North and
            // East.
            if (latitude < 0) {
                rbSouth.setChecked(true);
            } else {
                rbNorth.setChecked(true);
            }

            if (longitude < 0) {
                rbWest.setChecked(true);
            } else {
                rbEast.setChecked(true);
            }
        }else{
            // When either coordinate cannot be formatted, all six fields are cleared rather than
            // filling only one of them; the direction buttons keep their current state.
            editLatitudeDeg.getText().clear();
            editLatitudeMin.getText().clear();
            editLatitudeSec.getText().clear();
            editLongitudeDeg.getText().clear();
            editLongitudeMin.getText().clear();
            editLongitudeSec.getText().clear();
        }
    }

    private void saveOldCoordinates(){

        // A fresh list is built on each call, so calling it again resets the baseline to whatever
        // the fields show at that moment.
        listOldCoordinates = new ArrayList<String>();

        listOldCoordinates.add(editLatitudeDeg.getText().toString());
        listOldCoordinates.add(editLatitudeMin.getText().toString());
        listOldCoordinates.add(editLatitudeSec.getText().toString());
        listOldCoordinates.add(editLongitudeDeg.getText().toString());
        listOldCoordinates.add(editLongitudeMin.getText().toString());
        listOldCoordinates.add(editLongitudeSec.getText().toString());

        if(rbNorth.isChecked()){
            northIsChecked = true;
        }else{
            northIsChecked = false;
        }

        if(rbWest.isChecked()){
            weastIsChecked = true;
        }else{
            weastIsChecked = false;
        }
    }

    private boolean hasModifiedValues(){

        // Any differing text, or a change of the North or West button, counts as modified; with
        // buttons that exclude each other, South and East changes show up through those two flags.
        return    (!editLatitudeDeg.getText().toString().equals(listOldCoordinates.get(0)))
                  || (!editLatitudeMin.getText().toString().equals(listOldCoordinates.get(1)))
                  || (!editLatitudeSec.getText().toString().equals(listOldCoordinates.get(2)))
                  || (!editLongitudeDeg.getText().toString().equals(listOldCoordinates.get(3)))
                  || (!editLongitudeMin.getText().toString().equals(listOldCoordinates.get(4)))
                  || (!editLongitudeSec.getText().toString().equals(listOldCoordinates.get(5)) )
                  || (northIsChecked != rbNorth.isChecked() || weastIsChecked != rbWest.isChecked());
    }

    /**
     * Lets the user save or discard before leaving; dismissing the dialog without choosing keeps
     * them on the screen.
     */
    private void showDialogUnsavedChanges(){

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.gps_changes_not_saved_dialog_title));
        builder.content(getResources().getString(R.string.gps_changes_not_saved_dialog_content));
        builder.positiveText(getResources().getString(R.string.gps_changes_not_saved_dialog_positive));
        builder.negativeText(getResources().getString(R.string.gps_changes_not_saved_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {

                // Goes through the full validation, so invalid input shows a warning and the
                // fragment stays open instead of closing.
                saveCoordinates();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Discards edits by leaving; nothing was written to the job, since only
                // saveCoordinates persists.
                getFragmentManager().popBackStack();
            }
        });
        builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }
}
