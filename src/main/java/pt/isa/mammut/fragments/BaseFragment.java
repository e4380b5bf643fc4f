package pt.isa.mammut.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the screens JobsActivity hosts: each one names itself (the name is also its back-stack
 * entry) and handles the back button that the activity forwards to it.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getFragmentName();

    public abstract void onBackPressed();
}
