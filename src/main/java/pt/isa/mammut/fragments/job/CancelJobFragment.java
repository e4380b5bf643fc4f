/*
 * Screen for cancelling the current job in JobsActivity: it loads a cancel footer, shows how many
 * photos are still missing, and lets the user pick a cancellation malfunction and write or add
 * template observations. onCreateView takes the job and views; onResume recomputes photo state,
 * malfunction choices and observation templates each time the screen returns. The cancel button's
 * listener checks that at least one photo exists and a malfunction is chosen before a confirmation
 * dialog stamps the job as cancelled, appends the faulty-equipment summary to its observations,
 * saves it and restarts at the home page. Typed observations are saved before any menu action and
 * on back.
 */
package pt.isa.mammut.fragments.job;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.ObservationTemplate;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.utils.Utils;

/**
 * The host must be a JobsActivity, cast throughout, that also implements
 * OnFragmentInteractionListener, checked in onAttach.
 */
public class CancelJobFragment extends BaseJobFragment {

    private static final String TAG = "CancelJob";

    /**
     * Set in onAttach and cleared in onDetach; only onButtonPressed uses it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * buttonCancel lives in the activity's footer, not in this fragment's view, and is found after
     * loadFooterFragment has inflated it.
     */
    private BootstrapButton buttonReason, buttonCancel;
    private TextView textMissingPhotos;
    private ImageView imgMissingPhotos;
    /**
     * Looked up from the activity in onResume, so it is null until the first onResume;
     * saveObservations checks for that.
     */
    private EditText textBoxObs;

    private Job mJob;
    /**
     * Gates for the cancel button: minPhotos is recomputed in each onResume, malfunctionSelected
     * becomes true once the job has or gets a malfunction.
     */
    private boolean minPhotos=false, malfunctionSelected=false;

    /**
     * Parallel to malfunctionList: the dialog's selected index picks the Malfunction, so both are
     * rebuilt together in onResume and must keep the same order.
     */
    private String[] malfunctionStringList;
    private List<Malfunction> malfunctionList;
    /**
     * Texts of the user's observation templates, rebuilt in onResume and offered by
     * addObservations.
     */
    private String[] observationTemplates;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for its side effects only (clearing the footer and building fadeIn); its returned
        // view is dropped in favour of this fragment's own layout.
        super.onCreateView(inflater,container,savedInstanceState);
        if (((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.cancel_job_title));
        }
        // Must follow super.onCreateView, which empties the footer; the cancel button this
        // inflates is looked up just below.
        loadFooterFragment(R.layout.footer_cancel_job);

        // Taken from the host activity; every edit in this screen is saved on this object.
        mJob = ((JobsActivity)getActivity()).getJob();

        buttonCancel = (BootstrapButton) getActivity().findViewById(R.id.buttonCancel);
        // Fades the footer's cancel button in with the animation prepared by the base class.
        buttonCancel.startAnimation(fadeIn);

        View v = inflater.inflate(R.layout.fragment_cancel_job, container, false);
        buttonReason = (BootstrapButton) v.findViewById(R.id.buttonReason);
        textMissingPhotos = (TextView) v.findViewById(R.id.textMissingPhotos);
        imgMissingPhotos = (ImageView) v.findViewById(R.id.imageMissingPhotos);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_finish_job, menu);

        // Hides add-observation when the user has no templates; addObservations also skips the
        // dialog for an empty list.
        if (ObservationTemplate.getUserObservationsSorted().size() <= 0) {
            menu.findItem(R.id.action_add_observation).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Persists typed observations before any action, so leaving for the photo manager or
        // another screen keeps them.
        saveObservations();
        switch (item.getItemId()) {
            case R.id.action_camera:
                Intent intent = new Intent(getActivity(), PhotosActivity.class);
                Bundle b = new Bundle();
                b.putLong(BundleKey.JOBID.toString(), ((JobsActivity)getActivity()).getJob().getId());
                // IS_CLOSE is false here, unlike the base class's camera branch, which sends true.
                b.putBoolean(BundleKey.IS_CLOSE.toString(), false);
                b.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity)getActivity()).getThemeSelected()== BaseActivity.getThemeMammutLight());
                b.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                intent.putExtras(b);
                getActivity().startActivity(intent);
                break;
            case R.id.action_add_observation:
                addObservations();
                break;
            default:
                // Other items, including action_obs, go to the base class handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onBackPressed() {
        // Saves first because the base back handling leaves this screen.
        saveObservations();
        super.onBackPressed();
    }

    public void onResume() {
        super.onResume();

        buttonCancel.setOnClickListener(buttonCancelListener);

        // The photo count is read again on every resume, so photos taken in the photo manager
        // count on return. numPhotos is how many are still missing from the one required: no
        // photos give 1 and show the warning; two photos give -1, hide it and set minPhotos.
        List<Photo> photoList = mJob.getPhotos();
        int numPhotos = 1;
        if (photoList != null) {
            numPhotos -= photoList.size();
        }

        if (numPhotos > 0) {
            // The plural text gets numPhotos both as the quantity and as the format argument.
            textMissingPhotos.setText(getResources().getQuantityString(R.plurals.message_missing_photos_cancel, numPhotos, numPhotos));
            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
            minPhotos = false;
        }
        else {
            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
            minPhotos = true;
        }

        // Prefills the reason button from a malfunction the job already has and counts it as
        // selected.
        if (mJob.getMalfunction() != null) {
            // Label rule, also used for the list below: the string resource named by the code,
            // else the description when that lookup gives "", else "".
            String malfunction = (mJob.getMalfunction().getCode() == null) ? "" : Utils.getStringResourceByName(getActivity(),mJob.getMalfunction().getCode());
            malfunction = (malfunction.equals("")) ? ((mJob.getMalfunction().getDescription() == null) ? "" : mJob.getMalfunction().getDescription()) : malfunction;
            buttonReason.setText(malfunction);
            malfunctionSelected = true;
        }
        // Re-read on every resume; the label array built next keeps the same order, so dialog
        // indexes map back to this list.
        malfunctionList = Malfunction.getCancelMalfunctionsSorted();
        List<CharSequence> malfunctionItems = new ArrayList<>();
        String malfunction="";
        for (Malfunction m : malfunctionList) {
            malfunction = (m.getCode()==null)?"":Utils.getStringResourceByName(getActivity(),m.getCode());
            malfunction = (malfunction.equals(""))?((m.getDescription()==null)?"":m.getDescription()):malfunction;
            malfunctionItems.add(malfunction);
        }
        malfunctionStringList = malfunctionItems.toArray(new String[malfunctionItems.size()]);
        buttonReason.setOnClickListener(buttonReasonListener);

        textBoxObs = (EditText) getActivity().findViewById(R.id.textBoxObs);
        // Restores saved observations; a null value leaves the box as it is.
        if (mJob.getObservations() != null) {
            textBoxObs.setText(mJob.getObservations());
        }

        List<ObservationTemplate> obsList = ObservationTemplate.getUserObservationsSorted();
        List<CharSequence> obsItems = new ArrayList<>();

        for (ObservationTemplate o : obsList) {
            obsItems.add(o.getText());
        }
        observationTemplates = obsItems.toArray(new String[obsItems.size()]);
    }

    public View.OnClickListener buttonReasonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Single-choice list with nothing preselected (-1). On selection the label goes on the
            // button and the Malfunction at the same index is saved on the job at once, so the
            // choice persists even if the job is not cancelled.
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.cancel_job_select_malfunction_dialog_title))
                    .items(malfunctionStringList)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (text != null) {
                                buttonReason.setText(text.toString());
                                mJob.setMalfunction(malfunctionList.get(which));
                                mJob.save();
                                malfunctionSelected=true;
                            }
                            return true;
                        }
                    })
                    .negativeText(getString(R.string.cancel_job_select_malfunction_dialog_button_back))
                    .theme(((JobsActivity)getActivity()).getThemeSelected()== BaseActivity.getThemeMammutLight()? Theme.LIGHT:Theme.DARK)
                    .show();
        }
    };

    public View.OnClickListener buttonCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation order: the photo rule is reported before the missing malfunction, and the
            // confirmation dialog opens only when both pass.
            if (minPhotos==false) {
                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getQuantityString(R.plurals.cancel_job_error_min_photos, 1, 1));
            }
            else if(malfunctionSelected==false) {
                ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.cancel_job_error_missing_malfunction));
            }
            else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getResources().getString(R.string.cancel_job_alert_dialog_title));
                builder.content(getResources().getString(R.string.cancel_job_alert_dialog_message));
                builder.positiveText(getResources().getString(R.string.cancel_job_confirmation_dialog_positive));
                builder.negativeText(getResources().getString(R.string.cancel_job_confirmation_dialog_negative));

                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The close date is the current time in UTC, as an ISO string.
                        mJob.setDateClose(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                        mJob.setSyncState(SyncState.NOT_SYNCED);

                        // Must run before the observations are set: it deletes this job's
                        // faulty-equipment records and returns the newline-prefixed summary
                        // appended below, or "". A job not yet started may have no unit (and so
                        // no such records), which handleFaultyEquipment cannot take.
                        String faultyEquipment = (mJob.getUnit() == null) ? "" : handleFaultyEquipment(mJob);

                        // Reads the text box directly, so text typed since the last save is
                        // included.
                        mJob.setObservations(textBoxObs.getText().toString() + faultyEquipment);
                        mJob.setState(JobState.CANCELED);
                        // A single save persists the close date, sync state, observations and
                        // CANCELED state together.
                        mJob.save();

                        Intent intent = new Intent(getActivity(), HomepageActivity.class);
                        //Intent with a flag to clear the activity stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // With the task cleared, the home page becomes the only activity, so back
                        // cannot return to the cancelled job.
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                // The dialog theme follows the host: the light theme gives Theme.LIGHT, anything
                // else Theme.DARK.
                builder.theme(((JobsActivity)getActivity()).getThemeSelected()== BaseActivity.getThemeMammutLight()? Theme.LIGHT:Theme.DARK);
                builder.show();
            }
        }
    };

    /**
     * Copies the text box into the job and saves it; does nothing before onResume has found the
     * box or while mJob is unset.
     */
    public void saveObservations() {
        if (mJob != null && textBoxObs != null && textBoxObs.getText() != null) {
            mJob.setObservations(textBoxObs.getText().toString());
            mJob.save();
        }
    }

    public void addObservations() {
        // observationTemplates is set in onResume; an empty array means no dialog is shown.
        if (observationTemplates.length > 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.observations_add_dialog_title))
                    .items(observationTemplates)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                            // Each chosen template becomes its own line, and the whole box text is
                            // saved right away, so it persists without pressing cancel.
                            if (text != null) {
                                // if there's already an observation, we add "\n"
                                if (textBoxObs.getText().toString().length() > 0) {
                                    textBoxObs.append("\n");
                                }
                                textBoxObs.append(text.toString());
                                mJob.setObservations(textBoxObs.getText().toString());
                                mJob.save();
                            }
                            return true;
                        }
                    })
                    .negativeText(getString(R.string.observations_add_dialog_negative))
                    .theme(((JobsActivity)getActivity()).getThemeSelected()== BaseActivity.getThemeMammutLight()?Theme.LIGHT:Theme.DARK)
                    .show();
        }
    }

    /**
     * Forwards to the host's listener when attached; after onDetach nothing happens.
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
            // The host must implement OnFragmentInteractionListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is no longer reachable through mListener.
        mListener = null;
    }
}
