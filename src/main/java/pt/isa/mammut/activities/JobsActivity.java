/*
 * Hosts the job screens in a single container, R.id.mainFragment, opening with a ListJobFragment
 * and then swapping fragments through loadFragment, loadFirstFragment or switchFragment. The job
 * type comes from an intent extra holding an enum ordinal, and the getters and setters let
 * fragments share the selected job and type. Back presses go to currentFragment, which the
 * back-stack listener keeps equal to whatever fragment sits in the container. On restore, the
 * activity clears its back stack, relaunches itself with the saved job type and finishes.
 */
package pt.isa.mammut.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.BaseFragment;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.ListJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.models.Job;

public class JobsActivity extends BaseActivity implements BaseJobFragment.OnFragmentInteractionListener {
    /**
     * Static, so it is shared by every instance; it is set true in onStart and false only in
     * onDestroy, so it stays true while the activity is stopped.
     */
    public static boolean isActive = false;
    private Job mJob;
    private JobHomepage mJobType;
    /**
     * Saved under JOBID; on restore it is used to reload mJob through Job.findByApiId.
     */
    private int jobId;
    public BaseFragment currentFragment;

    public Job getJob() {
        return mJob;
    }

    public void setJob(Job mJob) {
        this.mJob = mJob;
    }

    public JobHomepage getJobType() {
        return mJobType;
    }

    public void setJobType(JobHomepage mJobType) {
        this.mJobType = mJobType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_main);
        checkUserLogged();
        mJobType = JobHomepage.PENDING;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           // The extra is an ordinal, so a value outside JobHomepage.values() throws. If the key
           // is missing while other extras exist, getInt returns 0 and the first constant is
           // chosen.
           mJobType = JobHomepage.values()[extras.getInt(BundleKey.JOBTYPE.toString())];
        }
        // Not added to the back stack, so back from the list leaves the activity.
        loadFirstFragment(new ListJobFragment());
        // After every push or pop, back goes to the fragment now at the front.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFragment);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The type is saved here as a Serializable, but intents carry its ordinal as an int.
        outState.putSerializable(BundleKey.JOBTYPE.toString(), mJobType);
        outState.putInt(BundleKey.JOBID.toString(), jobId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey(BundleKey.JOBTYPE.toString())){
                mJobType = (JobHomepage) savedInstanceState.getSerializable(BundleKey.JOBTYPE.toString());
            }
            if(savedInstanceState.containsKey(BundleKey.JOBID.toString())){
                jobId = savedInstanceState.getInt(BundleKey.JOBID.toString());
                mJob = Job.findByApiId(jobId);
            }
            // Pops every back-stack entry, then starts a fresh instance that again opens on the
            // list with only the job type, so the restored mJob does not reach it.
            FragmentManager fm = getSupportFragmentManager();
            for(int i = 0; i < fm.getBackStackEntryCount(); i++)
                fm.popBackStack();
            Intent intent = new Intent(this, JobsActivity.class);
            intent.putExtra(BundleKey.JOBTYPE.toString(), mJobType.ordinal());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The fragment decides what back does; it can call onBackPressedDefault to get the normal
        // behaviour.
        if(currentFragment != null){
            currentFragment.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Skips the override above, which would otherwise hand the press straight back to the
     * fragment.
     */
    public void onBackPressedDefault(){
        super.onBackPressed();
    }

    /**
     * The entry gets a null name, so switchFragment can never pop back to it by name.
     */
    public void loadFragment(BaseFragment fragment){
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    public void loadFirstFragment(BaseFragment fragment){
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    public void switchFragment(BaseFragment frag){
        currentFragment = frag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With flag 0 this pops down to the newest entry named after frag and leaves that entry on
        // top. It returns false when no entry has that name, and then frag is pushed under its
        // name.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(currentFragment.getFragmentName(), 0);
        if (!fragmentPopped){
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                    .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(currentFragment.getFragmentName())
                    .commit();
        }else{
            // After the pop, the back press still goes to currentFragment, which is now frag.
            onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
