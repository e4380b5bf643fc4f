/*
 * Shows a go/no-go screen for the job held by JobsActivity. onCreateView reads that job, finds the
 * cancel and proceed buttons through the activity, and inflates the body views. onResume then
 * wires the buttons, fills in the job name and picks a type icon that suits the theme. Cancel
 * moves to CancelJobFragment. Proceed marks the job started, reopens it if cancelled, saves it and
 * moves to UnitDetailsFragment. The host activity is cast to JobsActivity, BaseActivity,
 * ActionBarActivity and OnFragmentInteractionListener, so it must be all four.
 */
package pt.isa.mammut.fragments.job;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.step1.UnitDetailsFragment;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.utils.Utils;

/**
 * Go or No Go Simple Fragment
 * Shows the job's local name and type, and lets the user cancel or proceed with the job.
 */
public class GoOrNoGoFragment extends BaseJobFragment {
    private static final String TAG = "GoOrNoGo";
    /**
     * Placeholder shown when there is no job or no local. It is only ever overwritten, so a later
     * onResume keeps any name assigned earlier.
     */
    private String jobName = "--";
    private Job mJob;
    private OnFragmentInteractionListener mListener;
    private BootstrapButton buttonCancel;
    private BootstrapButton buttonProcced;

    private TextView mJobName;
    private TextView mMessage;


    public GoOrNoGoFragment() {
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
        super.onCreateView(inflater, container, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.go_no_go_title));
        // The two buttons below are looked up in the activity, not in the inflated body v, so they
        // are expected to come from the footer layout requested here.
        loadFooterFragment(R.layout.footer_go_or_no_go);
        mJob = ((JobsActivity) getActivity()).getJob();
        buttonCancel = (BootstrapButton) getActivity().findViewById(R.id.buttonCancelGoOrNoGo);
        buttonProcced = (BootstrapButton) getActivity().findViewById(R.id.buttonProceed);
        View v = inflater.inflate(R.layout.fragment_go_or_no_go, container, false);
        mJobName = (TextView) v.findViewById(R.id.jobNameGnG);
        mMessage = (TextView) v.findViewById(R.id.messageGnG);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_job_phone, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_phone:
                Utils.showPopupToCallSupport(getActivity());
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        // Always returns true, even for items passed to super, whose result is discarded, so every
        // item counts as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume; each call replaces the previous listener rather than
        // adding another.
        buttonCancel.setAnimation(fadeIn);
        buttonProcced.setAnimation(fadeIn);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelJobFragment nextFragment = new CancelJobFragment();
                ((JobsActivity) getActivity()).switchFragment(nextFragment);
            }
        });

        buttonProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no job loaded, proceed does nothing and the screen stays as it is.
                if (mJob != null) {
                    mJob.setStarted(true);

                    //reopen the job if it was cancelled
                    if (mJob.getState().toString().toUpperCase().equals(JobState.CANCELED.toString().toUpperCase())) {
                        mJob.setState(JobState.OPEN);
                    }
                    mJob.save();

                    UnitDetailsFragment nextFragment = new UnitDetailsFragment();
                    ((JobsActivity) getActivity()).switchFragment(nextFragment);
                }
            }
        });

        //setting job name and type image here
        if (mJob != null) {
            //assign local name
            if (mJob.getLocal() != null)
                jobName = mJob.getLocal().getName();

            Drawable mJobTypeImage;
            // Any type other than maintenance, including unknown ones, gets the setup icon. The
            // light theme gets the black variant and every other theme the white one. getType must
            // not return null here.
            if (mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase())) {
                mJobTypeImage = (((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? getResources().getDrawable(R.drawable.ic_job_maintenance_black) : getResources().getDrawable((R.drawable.ic_job_maintenance_white)));
            } else {
                mJobTypeImage = (((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? getResources().getDrawable(R.drawable.ic_job_setup_black) : getResources().getDrawable((R.drawable.ic_job_setup_white)));
            }
            // Found through the activity rather than the body view, like the footer buttons.
            ImageView mJobTypeImageView = (ImageView) getActivity().findViewById(R.id.jobTypeGnGImage);
            mJobTypeImageView.setImageDrawable(mJobTypeImage);
        }

        mJobName.setText(jobName);
        mMessage.setText(getString(R.string.go_no_go_text));


    }


    /**
     * Forwards only while attached; after onDetach the listener is null and the call does nothing.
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
            // The cast runs at attach time, so a host that lacks the interface fails at once with
            // a clearer message instead of failing later.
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
}
