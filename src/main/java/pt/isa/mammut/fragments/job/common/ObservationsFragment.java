/*
 * Shows and edits a job's free-text observations, using the job taken from the hosting
 * JobsActivity in onCreateView. onResume fills the text box from the job and rebuilds the template
 * texts from the user's sorted templates, and onPause writes the box back to the job and saves it.
 * The options menu can append a chosen template as a new line and save at once, open the support
 * call popup, or clear the text after confirmation. The delete item is shown only while the box
 * has text, kept in step by both the text watcher and menu creation through the stored menu. The
 * host must be a JobsActivity implementing OnFragmentInteractionListener, or the casts throw.
 */
package pt.isa.mammut.fragments.job.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.ObservationTemplate;
import pt.isa.mammut.utils.Utils;

public class ObservationsFragment extends BaseJobFragment {

	private static final String TAG = "Observations";
	private OnFragmentInteractionListener mListener;
	private EditText editTextBoxObs;
	/**
	 * Kept from onCreateOptionsMenu so the text watcher can toggle the delete item; it stays null
	 * until the menu is built, which the watcher checks.
	 */
	private Menu mMenu;
	
	private Job mJob;
	/**
	 * Texts of the user's templates, rebuilt on every onResume but only when a job is present; the
	 * add action reads it.
	 */
	private String[] observationsTemplates;
	
	public String getFragmentName(){
		return TAG;
	}
	
	public ObservationsFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.observations_title));
		
		// The cast needs the host to be a JobsActivity; the job reference is then shared by every
		// later step.
		mJob =((JobsActivity)getActivity()).getJob();
		
		// Inflate the layout for this fragment
		View v =  inflater.inflate(R.layout.fragment_observations, container, false);
		
		editTextBoxObs = (EditText)v.findViewById(R.id.textBoxObservation);

		// Set max length = 300
		InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(300) };
		// Typing is capped at 300 characters.
		editTextBoxObs.setFilters(filter);

		editTextBoxObs.addTextChangedListener(new TextWatcher(){

		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, 
		      int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, 
		      int before, int count) {
		    	
		    	//Hide/Show Delete Icon
		    	if(mMenu != null){
		    		// This also runs when onResume calls setText, so restored observations make
		    		// the delete item visible once the menu exists.
		    		if(editTextBoxObs.getText().toString().isEmpty()) mMenu.findItem(R.id.action_delete_obs).setVisible(false);
		    		else mMenu.findItem(R.id.action_delete_obs).setVisible(true);
		    	}
		    }
		});		
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_observations, menu);
        
        List<ObservationTemplate> observationsTemplate = ObservationTemplate.getUserObservationsSorted();
        // With no templates there is nothing to pick, so the add item is hidden.
        if(observationsTemplate.size() <= 0){
        	MenuItem addObservationItem = menu.findItem(R.id.action_add_observation);
        	addObservationItem.setVisible(false);
        }
        // Sets the first delete visibility from the current text, since the watcher only reacts to
        // later changes.
        if(editTextBoxObs.getText().toString().isEmpty()) menu.findItem(R.id.action_delete_obs).setVisible(false);
		else menu.findItem(R.id.action_delete_obs).setVisible(true);
        
        mMenu = menu;
        
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays true, so every item, including ones passed to the superclass, is reported as
		// handled.
		boolean res = true;
		switch (item.getItemId()) {
			case R.id.action_add_observation:
				
				// Closes the soft keyboard before the template list opens.
				hideKeyboard(editTextBoxObs.getWindowToken());
				
				if (observationsTemplates.length > 0) {
					// The dialog follows the activity theme: light when it equals the light theme,
					// dark otherwise.
					MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
							.title(getString(R.string.observations_add_dialog_title))
							.items(observationsTemplates)
							.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
								@Override
								public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
									
									if(text!=null){
										
										// A newline is added only when text already exists, so "A"
										// plus template "B" gives "A\nB" while an empty box gives
										// just "B".
										if(editTextBoxObs.getText().toString().length() > 0) editTextBoxObs.append("\n");
										
										editTextBoxObs.append(text.toString());
										// The appended text is saved to the job at once instead of
										// waiting for onPause.
										mJob.setObservations(editTextBoxObs.getText().toString());
										mJob.save();
									}
									return true; // allow selection
								}
							})
							.negativeText(getString(R.string.observations_add_dialog_negative))
							.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()?Theme.LIGHT:Theme.DARK);
					dialog.show();	
				}	
				break;
			case R.id.action_phone:
				Utils.showPopupToCallSupport(getActivity());
				break;
			case R.id.action_delete_obs:
				
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(getString(R.string.warning_title));
				builder.content(getString(R.string.observations_call_support_dialog_content));
				builder.positiveText(getString(R.string.observations_call_support_dialog_positive));
				builder.negativeText(getString(R.string.observations_call_support_dialog_negative));
				builder.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Clearing fires the text watcher, which hides the delete item; the empty
						// text reaches the job at the next onPause.
						editTextBoxObs.getText().clear();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				});
				
				builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight()?Theme.LIGHT:Theme.DARK);
				
				builder.show();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return res;		
	}
	
	public void onResume() {
		super.onResume();
		
		if(mJob != null) {
			
			// Null observations leave the box as it is.
			if(mJob.getObservations()!=null){
				editTextBoxObs.setText(mJob.getObservations());
			}
			
			List<ObservationTemplate> observationsTemplate = ObservationTemplate.getUserObservationsSorted();
			
			List<CharSequence> observationsItems = new ArrayList<CharSequence>();
			for (ObservationTemplate o : observationsTemplate) {
				observationsItems.add(o.getText());
			}		
			
			observationsTemplates = observationsItems.toArray(new String[observationsItems.size()]);
		}
    }
	
	public void onPause() {
		super.onPause();
		
		if(mJob != null) {
			// Whatever the box holds, even an empty string, replaces the job's observations and is
			// saved.
			mJob.setObservations(editTextBoxObs.getText().toString());
			mJob.save();
   	}
	}
	
	public void onButtonPressed(Uri uri) {
		// Forwards only while attached; onDetach clears the listener.
		if(mListener != null) mListener.onFragmentInteraction(uri);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener, otherwise attaching fails with a
			// ClassCastException naming the activity.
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
	
	private void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
