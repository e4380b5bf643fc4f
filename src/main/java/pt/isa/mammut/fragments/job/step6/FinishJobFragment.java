/*
 * Runs the last step of a job. It wires the footer's Back and Finish buttons and checks that the
 * job has at least two photos. For maintenance jobs it also checks that a malfunction was chosen.
 * On confirmation it marks the job closed and not synced, then returns to the homepage.
 * onCreateView only looks up views; onResume fills them, sets the minPhotos and
 * malfunctionSelected flags and builds the template and malfunction lists that the dialogs read
 * later. Typed observations are saved before any menu action, on back press and after each
 * template pick.
 */
package pt.isa.mammut.fragments.job.step6;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.photosManager.PhotosActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.ObservationTemplate;
import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.utils.Utils;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * A {@link BaseJobFragment} that closes the job.
 * Activities that contain this fragment must implement
 * {@link BaseJobFragment.OnFragmentInteractionListener} to handle interaction events.
 */
public class FinishJobFragment extends BaseJobFragment
{
    private static final String TAG = "FinishJob";

    private OnFragmentInteractionListener mListener;

	private TextView textMissingPhotos;

	private ImageView imgMissingPhotos;

	private EditText textBoxObs;

	/**
	 * Set in onResume once the job has two or more photos; while false the Finish listener refuses
	 * to close the job.
	 */
	private boolean minPhotos = false;

	/**
	 * True for non-maintenance jobs, or once a malfunction is stored on the job or picked in the
	 * dialog; the Finish listener checks it after minPhotos.
	 */
	private boolean malfunctionSelected = false;

	private String mJobName;

	private BootstrapButton buttonFinish;

    private BootstrapButton buttonAddMalfunction;

	private BootstrapButton buttonBack;

	private ProgressBar progressBar;

	private Job mJob;

	/**
	 * Texts of the user's observation templates, built in onResume and offered by addObservations.
	 */
	private String[] observationTemplates;

	/**
	 * Malfunction models for maintenance jobs; the selection dialog searches this list to find the
	 * model behind the picked row.
	 */
	private List<Malfunction> malfunctionList;

	/**
	 * Code and label pairs sorted by label; their order matches malfunctionStringList, so a dialog
	 * index points at the same entry in both.
	 */
	private List<ListMalfunction> malfunctionItems;

	private String[] malfunctionStringList;

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.finish_job_title));

		// The footer supplies the progress bar and the Back and Next buttons looked up below.
		loadFooterFragment(R.layout.footer_job_progress);

		// The job comes from the hosting activity, so this fragment must be hosted by a
		// JobsActivity.
		this.mJob = ((JobsActivity)getActivity()).getJob();

		// These views belong to the activity's layout, not to this fragment's view, so they are
		// found through the activity.
		this.progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
		this.buttonFinish = (BootstrapButton)getActivity().findViewById(R.id.buttonNext);
		this.buttonBack = (BootstrapButton)getActivity().findViewById(R.id.buttonBack);

		View v = inflater.inflate(R.layout.fragment_finish_job, container, false);

        buttonAddMalfunction = (BootstrapButton) v.findViewById(R.id.buttonAddMalfunction);
        textBoxObs = (EditText) v.findViewById(R.id.textBoxObs);
		textMissingPhotos = (TextView) v.findViewById(R.id.textMissingPhotos);
		imgMissingPhotos = (ImageView)v.findViewById(R.id.imageMissingPhotos);

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_finish_job, menu);

		// With no user templates the add-observation item is hidden, since its dialog would have
		// nothing to list.
		if (ObservationTemplate.getUserObservationsSorted().size() <= 0)
			menu.findItem(R.id.action_add_observation).setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saving first keeps the typed text even when the chosen action starts PhotosActivity and
		// this screen stops.
		saveObservations();

		boolean result = false;
		switch (item.getItemId()) {
			case R.id.action_camera:
				Intent intent = new Intent(getActivity(), PhotosActivity.class);
				Bundle b = new Bundle();
				// The photo screen receives the job id, a close-mode flag and whether the light
				// theme is active.
				b.putLong(BundleKey.JOBID.toString(), ((JobsActivity) getActivity()).getJob().getId());
				b.putBoolean(BundleKey.IS_CLOSE.toString(), true);
				b.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight());
				b.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
				intent.putExtras(b);
				getActivity().startActivity(intent);
				result = true;
				break;
			case R.id.action_add_observation:
				addObservations();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		saveObservations();
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This is the final step, so the footer progress is shown as full.
		this.progressBar.setProgress(100);

		buttonFinish.setText(getString(R.string.job_finish));
		buttonFinish.setMarkdownText(getString(R.string.job_finish) + " {fa-check}");

		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// The footer's Next button acts as the Finish button on this step.
		this.buttonFinish.setOnClickListener(this.buttonNextListener);

        if (mJob != null) {

            List<Photo> photoList = mJob.getPhotos();
            // Counts photos still needed out of two; e.g. one photo leaves 1, so the warning shows
            // and minPhotos stays false. A null photo list counts as no photos.
            int numPhotos = 2;
            if (photoList != null) {
                numPhotos -= photoList.size();
            }

            if (numPhotos > 0) {
                // The plural message is built with the fixed count 2, not with numPhotos.
                textMissingPhotos.setText(getResources().getQuantityString(R.plurals.message_missing_photos_close, 2, 2));
                textMissingPhotos.setVisibility(View.VISIBLE);
                imgMissingPhotos.setVisibility(View.VISIBLE);
                minPhotos = false;
            } else {
                textMissingPhotos.setVisibility(View.GONE);
                imgMissingPhotos.setVisibility(View.GONE);
                minPhotos = true;
            }

            if(mJob.getObservations() != null)
                textBoxObs.setText(mJob.getObservations());

            if(mJob.getLocal() != null)
                this.mJobName = mJob.getLocal().getName();

			List<ObservationTemplate> observationsTemplate = ObservationTemplate.getUserObservationsSorted();

            List<CharSequence> observationsItems = new ArrayList<CharSequence>();

            for (ObservationTemplate o : observationsTemplate) {
                observationsItems.add(o.getText());
            }

            observationTemplates = observationsItems.toArray(new String[observationsItems.size()]);

			// The job type is compared case-insensitively. Only maintenance jobs need a
			// malfunction; other jobs count as already selected and the button is hidden.
			if (mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase())) {
				this.malfunctionList = Malfunction.getFinishMalfunctionsSorted();
				malfunctionItems = new ArrayList<ListMalfunction>();
				for (Malfunction m : malfunctionList) {
					// The label is the string resource named by the code. When that lookup is
					// empty or the code is null, the description is used instead, or an empty
					// string if that is null too.
					String malfunction = m.getCode() == null ? "" : Utils.getStringResourceByName(this.getActivity(), m.getCode());
					malfunction = malfunction.equals("") ? (m.getDescription() == null ? "" : m.getDescription()) : malfunction;
					ListMalfunction listMalfunction = new ListMalfunction();
					listMalfunction.setCode(m.getCode());
					listMalfunction.setDescription(malfunction);
					malfunctionItems.add(listMalfunction);
				}

				// Sorted by label so the dialog lists entries alphabetically; String.compareTo is
				// case-sensitive, so uppercase letters sort before lowercase ones.
				Collections.sort(malfunctionItems, new Comparator<ListMalfunction>() {
					@Override
					public int compare(ListMalfunction object1, ListMalfunction object2) {
						return object1.getDescription().compareTo(object2.getDescription());
					}
				});

				List<String> malfunctList = new ArrayList<String>();
				for (ListMalfunction m : malfunctionItems) {
					malfunctList.add(m.getDescription());
				}
				// Index i here is the same entry as index i in malfunctionItems, which the
				// selection callback relies on.
				this.malfunctionStringList = malfunctList.toArray(new String[malfunctionItems.size()]);

				this.buttonAddMalfunction.setOnClickListener(this.buttonMalfunctionListener);
				this.malfunctionSelected = false;
				// A malfunction saved earlier is shown on the button, using the same label rule as
				// the list, and counts as selected.
				if (mJob.getMalfunction() != null) {
					String malfunction = mJob.getMalfunction().getCode() == null ? "" : Utils.getStringResourceByName(this.getActivity(), mJob.getMalfunction().getCode());
					malfunction = malfunction.equals("") ? (mJob.getMalfunction().getDescription() == null ? "" : mJob.getMalfunction().getDescription()) : malfunction;

					this.buttonAddMalfunction.setText(malfunction);
					this.malfunctionSelected = true;
				}
			} else {
				this.malfunctionSelected = true;
				this.buttonAddMalfunction.setVisibility(View.GONE);
			}
		}
	}

	public View.OnClickListener buttonNextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Photos are checked before the malfunction, so only the first missing requirement is
			// reported.
			if(!minPhotos)
			{
				((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getQuantityString(R.plurals.finish_job_message_min_photos_required, 2, 2));
			}
			else if (!malfunctionSelected)
			{
				((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.finish_job_error_missing_malfunction));
			}
			else
			{
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

				builder.title(getResources().getString(R.string.finish_job_alert_dialog_title));

				builder.content(getResources().getString(R.string.finish_job_alert_dialog_message));

				builder.positiveText(getResources().getString(R.string.finish_job_alert_dialog_positive));

				builder.negativeText(getResources().getString(R.string.finish_job_alert_dialog_negative));

				builder.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						// The close date is taken from a UTC calendar and stored as an ISO string.
						mJob.setDateClose(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
						mJob.setState(JobState.CLOSED);
						mJob.setSyncState(SyncState.NOT_SYNCED);
                        String usedProtocol;
                        // Builds the protocol line added to the observations: code "I" names ISA,
                        // "R" names Repsol, and null, empty or any other code gives the undefined
                        // value.
                        if (mJob.getUnit().getProtocol() == null || mJob.getUnit().getProtocol().isEmpty()) {
                            usedProtocol = "\n" + getString(R.string.finish_job_protocol_used_observations,
                                    getString(R.string.common_value_undefined));
                        } else {
                            usedProtocol = "\n" + ((mJob.getUnit().getProtocol().equals("I")) ? getString(R.string.finish_job_protocol_used_observations, TypeProtocol.ISA.toString()) :
                                    (mJob.getUnit().getProtocol().equals("R") ? getString(R.string.finish_job_protocol_used_observations, TypeProtocol.Repsol.toString()) :
                                            getString(R.string.finish_job_protocol_used_observations, getString(R.string.common_value_undefined))));
                        }

						String faultyEquipment = handleFaultyEquipment(mJob);
						// The text box content replaces the saved observations, followed by the
						// protocol line and the faulty-equipment text.
						mJob.setObservations(textBoxObs.getText().toString() + usedProtocol + faultyEquipment);

						mJob.save();

						Intent intent = new Intent(getActivity(), HomepageActivity.class);
						// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
						// the homepage cannot reopen the closed job.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						getActivity().startActivity(intent);
					}

					@Override
					public void onNegative(MaterialDialog dialog)
					{
						super.onNegative(dialog);
					}
				});

				builder.theme(((JobsActivity)getActivity()).getThemeSelected()
                == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
				builder.show();
			}
		}
	};

	public View.OnClickListener buttonMalfunctionListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Single-choice list with no row preselected (-1); labels come from
			// malfunctionStringList, built in onResume.
			new MaterialDialog.Builder(getActivity())
					.title(getString(R.string.finish_job_malfunction_dialog_title))
					.items(malfunctionStringList)
					.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice()
					{
						@Override
						public boolean onSelection(MaterialDialog materialDialog,
												   View view, int which, CharSequence text)
						{
							// The picked index is used against malfunctionItems, which shares the
							// shown order. A model with a code is matched by code; a model without
							// one is matched by description, which is also its label. For example,
							// a row with code "X" picks the model whose code is "X".
							if (text != null) {
								buttonAddMalfunction.setText(text.toString());
								Malfunction malfunction = null;
								for (Malfunction m : malfunctionList) {
									if (m.getCode() == null) {
										if (malfunctionItems.get(which).getDescription().equals(m.getDescription())) {
											malfunction = m;
											break;
										}
									} else {
										if ((malfunctionItems.get(which).getCode() != null) && (m.getCode() != null) && malfunctionItems.get(which).getCode().equals(m.getCode())) {
											malfunction = m;
											break;
										}
									}
								}
								// The choice is saved at once, so it persists even if the job is
								// not finished now.
								mJob.setMalfunction(malfunction);
								mJob.save();
								malfunctionSelected = true;
							}
							return true;
						}
					})
					.negativeText(getString(R.string.finish_job_malfunction_dialog_negative))
					.theme(((JobsActivity)getActivity()).getThemeSelected()
							== BaseActivity.getThemeMammutLight() ? Theme.LIGHT: Theme.DARK)
					.show();
		}
	};

	/**
	 * Writes the text box into the job and saves it. Nothing is written while the job or the view
	 * is not set yet, e.g. before onCreateView has run.
	 */
	public void saveObservations()
	{
		if(mJob != null && textBoxObs != null && textBoxObs.getText() != null)
		{
			mJob.setObservations(textBoxObs.getText().toString());
			mJob.save();
		}
	}

	public void addObservations()
	{
		// Depends on onResume having built observationTemplates for the current job.
		if(observationTemplates.length > 0)
		{
			new MaterialDialog.Builder(getActivity())
				.title(getString(R.string.observations_add_dialog_title))
				.items(observationTemplates)
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
					{
						if(text != null)
						{
							// A newline separates a template from existing text; e.g. existing "A"
							// plus template "B" gives "A\nB". Empty text gets no leading newline.
							if(textBoxObs.getText().toString().length() > 0)
								textBoxObs.append("\n");

							textBoxObs.append(text.toString());
							// The appended text is saved at once, not only when the job is
							// finished.
							mJob.setObservations(textBoxObs.getText().toString());
							mJob.save();
						}
						return true;
					}
				})
				.negativeText(getString(R.string.observations_add_dialog_negative))
				.theme(((JobsActivity)getActivity()).getThemeSelected()
				== BaseActivity.getThemeMammutLight() ? Theme.LIGHT: Theme.DARK)
				.show();
		}
	}


	/**
	 * Forwards the URI to the host activity, but only while the fragment is attached.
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
			// The host must implement the listener; otherwise attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnFragmentInteractionListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
		public void onDetach() {
		super.onDetach();
		// Cleared on detach so onButtonPressed cannot reach an activity that is no longer
		// attached.
		mListener = null;
		}

	/**
	 * Pairs a malfunction code with its display label. The code may be null, in which case the
	 * selection dialog matches the model by description instead.
	 */
	public static class ListMalfunction {
		String code;
		String description;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

}
