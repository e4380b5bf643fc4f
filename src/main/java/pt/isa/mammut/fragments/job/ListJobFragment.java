/*
 * Lists the logged-in user's jobs of the job type chosen in JobsActivity, and lets the user narrow
 * the list with a dialog that filters by part of the local name and by a schedule period. The
 * dialog is built in onCreateView, but the list and the filter summary views are found in
 * onResume, so every method that fills or labels the list needs onResume to have run first.
 * onResume reads the saved filter from SessionsManager into savedTextFilter and
 * savedPeriodFilterId and loads the jobs into allJobsCurrentJobType. fillJobsAdapter then copies
 * the matching jobs into jobsAdapter, sorts them and shows them through JobsAdapter. Inside the
 * dialog, every text or radio change only recounts the matches; pressing the positive button saves
 * the filter and refills the list.
 */
package pt.isa.mammut.fragments.job;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.utils.Utils;

/**
 * Jobs list fragment
 */
public class ListJobFragment extends BaseJobFragment {

	/**
	 * Every job of the current type for the logged user. Filtering always starts from this list,
	 * never from jobsAdapter, so clearing a filter brings back every job.
	 */
	private List<Job> allJobsCurrentJobType;
	/**
	 * The list of jobs on screen. JobsAdapter is given this same instance on the first fill and
	 * later fills change it in place, so notifyDataSetChanged is enough to refresh the rows. It
	 * stays null until onResume finds a user who has synced.
	 */
	private List<Job> jobsAdapter;
	
	/**
	 * Set from the host activity in onAttach and set back to null in onDetach.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Filter period constants
	 */
	public class PeriodFilter {
		/**
		 * These values double as the radio button ids made by addBindFilterPeriodToRadioGroup
		 * (array index + 1), so they must follow the order of the list_filter_popup_filterPeriod
		 * entries. Labels are read back as filterPeriodArray[id - 1].
		 */
		public static final int Delayed = 1;
		public static final int Today = 2;
		public static final int Tomorrow = 3;
		public static final int ThisWeek = 4;
		public static final int NextWeek = 5;
		/**
		 * Used as the default when no period is saved or the saved id cannot be parsed; isToAddJob
		 * treats it as matching every job, including jobs with no date.
		 */
		public static final int NoTimeframe = 6;
	}

	/**
	 * Found in onResume, and fillJobsAdapter dereferences it, so the list cannot be filled before
	 * onResume.
	 */
	private ListView mListView;

	private static final String TAG = "ListJob";

	// filter popup - start
	private MaterialDialog mDialogFilterJob;

	/**
	 * Period labels from resources; entry i belongs to radio id i + 1 and to the PeriodFilter
	 * value of the same number.
	 */
	private String[] filterPeriodArray;

	/**
	 * The radio group, text box and count label live in the dialog's custom view and are bound in
	 * initializeFilterPoPup; the summary views below come from the fragment layout in onResume.
	 */
	private RadioGroup mRadioGroupFilterPeriod;
	private TextView mTextFilterLocalName;
	private TextView mTextFilterPeriod;
	private TextView mTextFilterPeriodDate;
	private EditText mEditTextFilter;

	private LinearLayout mLinearFilter;
	private LinearLayout mLinearDatePeriod;

	/**
	 * Shows how many jobs would match the selection currently in the dialog. It is not necessarily
	 * the number shown in the list.
	 */
	private TextView mTextAvailableJobs;
	// filter popup - end

	private String savedPeriodFilterId;
	/**
	 * The last applied filter. The period is kept as the string form of the checked radio id ("-1"
	 * when nothing was checked). Both fields are read from SessionsManager in onResume and
	 * overwritten when the dialog's positive button is pressed.
	 */
	private String savedTextFilter;
	/**
	 * Chosen from the job type in onCreateView; when true, tapping a row shows a warning instead
	 * of opening the job.
	 */
	private boolean isClosed;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Sets the action bar title and isClosed from the activity's job type. For any other type
		// the title is left unchanged and isClosed keeps its last value, which is false on a new
		// instance.
		switch (((JobsActivity) getActivity()).getJobType()) {
		case CLOSED:
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					getString(R.string.list_jobs_title_closed));
			this.isClosed = true;
			break;
		case STARTED:
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					getString(R.string.list_jobs_title_started));
			this.isClosed = false;
			break;
		case PENDING:
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					getString(R.string.list_jobs_title_pending));
			this.isClosed = false;
			break;
		}

		// filter popup - start
		filterPeriodArray = getResources().getStringArray(
				R.array.list_filter_popup_filterPeriod);
		// filterPeriodArray must be loaded before this call, because the radio buttons are created
		// from it.
		this.initializeFilterPoPup();
		// filter popup - end

		return inflater.inflate(R.layout.fragment_list_job, container, false);
	}

	/**
	 * Initialize filter popup
	 */
	private void initializeFilterPoPup() {
		// The dialog is built again each time the view is created. Its theme follows the
		// activity's theme. The positive button stores both filter values in the session and in
		// the fields, then refills and relabels the list. The negative button leaves the saved
		// filter as it was; any unsaved edits are replaced the next time showFilterPopup calls
		// bindLabelsFilterPopup.
		mDialogFilterJob = new MaterialDialog.Builder(getActivity())
				.title(getResources().getString(R.string.list_filter_popup_title))
				.positiveText(R.string.list_filter_popup_button_positive)
				.negativeText(R.string.list_filter_popup_button_negative)
				.customView(R.layout.dialog_filter_jobs, true)
				.callback(
						new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {

								SessionsManager session = SessionsManager
										.getInstance();
								// Saved to the session so that the next onResume restores the same
								// filter. If no radio is checked, the id stored is "-1", which
								// isPeriodFilterIdValid rejects.
								session.setFilterOptions(
										getActivity(),
										mEditTextFilter.getText().toString(),
										String.valueOf(mRadioGroupFilterPeriod
												.getCheckedRadioButtonId()));

								savedTextFilter = mEditTextFilter.getText().toString();
								savedPeriodFilterId = String
										.valueOf(mRadioGroupFilterPeriod
												.getCheckedRadioButtonId());


								// fillJobsAdapter and bindLabelsFilterList read the saved fields,
								// so the fields must be updated before these calls.
								fillJobsAdapter();
								bindLabelsFilterList();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								super.onNegative(dialog);
							}
						})
				.theme(((JobsActivity) getActivity())
						.getThemeSelected() == BaseActivity
								.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK).build();

		// don't allow to close the dialog pressing outside of the dialog
		mDialogFilterJob.setCanceledOnTouchOutside(false);

		// These views exist only inside the dialog's custom view. They must be bound before the
		// listeners that use them are attached.
		mTextAvailableJobs = (TextView) mDialogFilterJob.getCustomView().findViewById(
				R.id.textAvailableJobs);
		mEditTextFilter = (EditText) mDialogFilterJob.getCustomView().findViewById(
				R.id.editTextFilterText);
		mRadioGroupFilterPeriod = (RadioGroup) mDialogFilterJob.getCustomView().findViewById(
				R.id.rgFilterPeriod);

		this.initializeListenersAvailableJobs();

		// set the filter period radiogroup
		this.addBindFilterPeriodToRadioGroup();

	}

	// Initialize listeners inside filter popup to check available jobs
	private void initializeListenersAvailableJobs() {

		// EditText
		mEditTextFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		        // Counts matches for the text being typed and the radio that is checked right now.
		        // Only the count label changes; the list stays as it is until the positive button
		        // is pressed.
		        int totalJobs = checkAvailableJobsWithFilter(charSequence.toString(), String.valueOf(mRadioGroupFilterPeriod.getCheckedRadioButtonId()));

		        mTextAvailableJobs.setText(getResources().getQuantityString(
						R.plurals.list_filter_popup_jobs_number,
						totalJobs, totalJobs));
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// Radio Group
		mRadioGroupFilterPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
		        // Same recount as for the text box, but using the newly checked id together with
		        // the current text.
		        int totalJobs = checkAvailableJobsWithFilter(mEditTextFilter.getText().toString(), String.valueOf(checkedId));

		        mTextAvailableJobs.setText(getResources().getQuantityString(
						R.plurals.list_filter_popup_jobs_number,
						totalJobs, totalJobs));
            }
        });
	}

	// set the filter period radiogroup
	private void addBindFilterPeriodToRadioGroup() {
		// Gives each button the id i + 1, so with the entries in order, the first button gets id 1
		// (Delayed) and the sixth gets id 6 (NoTimeframe), matching PeriodFilter.
		for (int i = 0; i < filterPeriodArray.length; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater(getArguments())
					.inflate(R.layout.template_radio_normal_button, null);
			rb.setId(i + 1);
			rb.setText(filterPeriodArray[i]);
			
			// Each button gets equal weight (1.0) so the buttons share the group's space evenly.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
			rb.setLayoutParams(params);
			
			mRadioGroupFilterPeriod.addView(rb);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_list_job, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The sort action opens the filter dialog. Every other item is passed to the superclass,
		// and true is returned either way.
		switch (item.getItemId()) {
		case R.id.action_sort_jobs:
			showFilterPopup();
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}

		return true;
	}

	private void showFilterPopup() {

		// The dialog opens only when this type has jobs; otherwise a warning is shown. Because
		// allJobsCurrentJobType and jobsAdapter are set together in onResume, jobsAdapter is not
		// null here.
		if (allJobsCurrentJobType != null && allJobsCurrentJobType.size() > 0) {

			// The count starts at the size of the list on screen, which is the result of the saved
			// filter.
			mTextAvailableJobs.setText(getResources().getQuantityString(
					R.plurals.list_filter_popup_jobs_number,
					jobsAdapter.size(), jobsAdapter.size()));

			// Resets the dialog to the saved filter, dropping edits that were not applied. Setting
			// the text and checking the radio can fire the listeners, which recompute the count
			// label.
			bindLabelsFilterPopup();
			mDialogFilterJob.show();
		} else {
			((JobsActivity) getActivity())
					.showPopupWarningMessage(
							getActivity(),
							getString(R.string.warning_title),
							getResources()
									.getString(
											R.string.list_jobs_popup_no_jobs_to_filter));
		}
	}

	/**
	 * Reads the persisted filter into the fields. It has to run before fillJobsAdapter, since
	 * filtering depends on these fields.
	 */
	private void loadFilterOptions() {
		SessionsManager session = SessionsManager.getInstance();
		this.savedTextFilter = session.getTextFilter(getActivity());
		this.savedPeriodFilterId = session
				.getPeriodFilterId(getActivity());
	}

	/**
	 * A missing period id falls back to NoTimeframe, and so does one that cannot be parsed: "abc"
	 * throws NumberFormatException and becomes 6.
	 */
	private void bindLabelsFilterPopup() {
		String textFilter = this.savedTextFilter;
		String periodId = this.savedPeriodFilterId;

		mEditTextFilter.setText((textFilter != null && !textFilter.isEmpty()) ? textFilter : "");

		int periodSelected = PeriodFilter.NoTimeframe;
		if (periodId != null && !periodId.isEmpty()) {
			try {
				periodSelected = Integer.parseInt(periodId);
			} catch (Exception ex) {
				periodSelected = PeriodFilter.NoTimeframe;
				ex.printStackTrace();
			}
		}

		// check() moves the selection to the button with that id, and onCheckedChanged recounts
		// when the selection changes.
		mRadioGroupFilterPeriod.check(periodSelected);
	}

	/**
	 * Updates the strip above the list that shows the active filter. The strip is hidden when
	 * there is no text and the period is NoTimeframe. With text only, the strip shows just the
	 * text. With a period, it shows the period label and its dates, and puts the text before them
	 * with a trailing comma. For example, text "Por" with Today shows "Por," followed by the Today
	 * label and today's date.
	 */
	private void bindLabelsFilterList() {
		String textFilter = this.savedTextFilter;
		String periodId = this.savedPeriodFilterId;

		int periodSelected = PeriodFilter.NoTimeframe;
		if (periodId != null && !periodId.isEmpty()) {
			try {
				periodSelected = Integer.parseInt(periodId);
			} catch (Exception ex) {
				periodSelected = PeriodFilter.NoTimeframe;
				ex.printStackTrace();
			}
		}

		// hide/visible text filter and period depending of filter
		if ((textFilter != null && !textFilter.isEmpty())
				|| periodSelected != PeriodFilter.NoTimeframe) {

			mLinearFilter.setVisibility(View.VISIBLE);

			if (periodSelected == PeriodFilter.NoTimeframe) {
				mTextFilterLocalName.setVisibility(View.VISIBLE);
				mTextFilterLocalName.setText(textFilter);

				mLinearDatePeriod.setVisibility(View.GONE);
			} else {
				if (textFilter != null && !textFilter.isEmpty()) {
					mTextFilterLocalName.setVisibility(View.VISIBLE);
					mTextFilterLocalName
							.setText((textFilter.isEmpty()) ? textFilter : (textFilter + ','));
				} else {
					mTextFilterLocalName.setVisibility(View.GONE);
				}

				mLinearDatePeriod.setVisibility(View.VISIBLE);
				setTextFilterPeriodTextTwoDates(periodSelected);
			}
		} else {
			mLinearFilter.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the period label and its date text. The date ranges are worked out the same way as in
	 * isToAddJob, so the dates shown match the dates the filter keeps. NoTimeframe changes
	 * nothing, and Delayed shows only the label.
	 */
	private void setTextFilterPeriodTextTwoDates(int periodSelected) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// Each call starts from the current time; the cases below move this calendar as needed.
		Calendar c = Calendar.getInstance();
		Date dateS;
		Date dateE;

		switch (periodSelected) {
		case PeriodFilter.NoTimeframe:
			// between any dates
			break;

		case PeriodFilter.Delayed:
			// less than today's date

			mTextFilterPeriod
					.setText(filterPeriodArray[periodSelected - 1]);
			mTextFilterPeriodDate.setVisibility(View.GONE);

			break;
		case PeriodFilter.Today:
			// equals today's date
			Date dateToday = c.getTime();
			String dateTodayS = dateFormat.format(dateToday);

			mTextFilterPeriod
					.setText(filterPeriodArray[periodSelected - 1]);
			mTextFilterPeriodDate.setVisibility(View.VISIBLE);

			mTextFilterPeriodDate.setText(getString(
					R.string.list_jobs_available_filter_period_one_date,
					dateTodayS));

			break;
		case PeriodFilter.Tomorrow:
			// equals tomorrow's date

			c.add(Calendar.DATE, 1);
			Date t = c.getTime();
			String tomorrowS = dateFormat.format(t);

			mTextFilterPeriod
					.setText(filterPeriodArray[periodSelected - 1]);
			mTextFilterPeriodDate.setVisibility(View.VISIBLE);

			mTextFilterPeriodDate.setText(getString(
					R.string.list_jobs_available_filter_period_one_date,
					tomorrowS));

			break;
		case PeriodFilter.ThisWeek:
			// confined to this week's day
			// set to first day of the week
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());

			// Moving to the locale's first day of the week stays inside the current week. Adding
			// one week and subtracting one day then gives the last day. For example, if today is
			// day 10, a Wednesday, and weeks start on Monday, the range is day 8 to day 14.
			dateS = c.getTime();
			String dateBeginS = dateFormat.format(dateS);

			// the next week
			c.add(Calendar.WEEK_OF_YEAR, 1);
			// subtract a day to date before next week to get the last day of
			// the current week
			c.add(Calendar.DATE, -1);
			// save the date as the last day of current week
			dateE = c.getTime();

			String dateEndS = dateFormat.format(dateE);

			mTextFilterPeriod
					.setText(filterPeriodArray[periodSelected - 1]);
			mTextFilterPeriodDate.setVisibility(View.VISIBLE);

			mTextFilterPeriodDate.setText(getString(
					R.string.list_jobs_available_filter_period_two_dates, dateBeginS,
					dateEndS));

			break;
		case PeriodFilter.NextWeek:
			// confined to next week's day
			// set to first day of this week
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			// next week
			c.add(Calendar.WEEK_OF_YEAR, 1);

			// Starts from this week's first day and adds one week, so in the same example the
			// range becomes day 15 to day 21.
			dateS = c.getTime();
			String dateBeginNextS = dateFormat.format(dateS);

			// the week after
			c.add(Calendar.WEEK_OF_YEAR, 1);
			// subtract a day to date before next week to get the last day of
			// next week
			c.add(Calendar.DATE, -1);
			// save the date as the last day of next week
			dateE = c.getTime();

			String dateEndNextS = dateFormat.format(dateE);

			mTextFilterPeriod
					.setText(filterPeriodArray[periodSelected - 1]);
			mTextFilterPeriodDate.setVisibility(View.VISIBLE);

			mTextFilterPeriodDate.setText(getString(
					R.string.list_jobs_available_filter_period_two_dates, dateBeginNextS,
					dateEndNextS));

			break;
		}
	}

	/**
	 * The fragment layout is attached by the time of onResume, so these views are found through
	 * the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mTextFilterLocalName = (TextView) getActivity().findViewById(R.id.textFilter);
		mTextFilterPeriod = (TextView) getActivity().findViewById(R.id.textFilterPeriod);
		mTextFilterPeriodDate = (TextView) getActivity().findViewById(
				R.id.textFilterPeriodDate);

		mLinearFilter = (LinearLayout) getActivity().findViewById(R.id.linearFilter);
		mLinearDatePeriod = (LinearLayout) getActivity().findViewById(R.id.linearDatePeriod);

		mListView = (ListView) getActivity().findViewById(R.id.listJobs);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// open the details of the selected job
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows of closed jobs cannot be opened.
				if( isClosed ) {
					((JobsActivity) getActivity())
							.showPopupWarningMessage(
									getActivity(),
									getString(R.string.warning_title),
									getResources().getString(R.string.wonky_message));
				} else {
					// The item is the Job at that position in jobsAdapter. It is stored on the
					// activity before the switch so that the details fragment can read it.
					Job job = (Job) parent.getItemAtPosition(position);
					if (job != null) {
						((JobsActivity) getActivity()).setJob(job);
						JobDetailsFragment nextFragment = new JobDetailsFragment();
						((JobsActivity) getActivity()).switchFragment(nextFragment);
					}
				}
			}
		});

		// The order matters. The saved filter must be loaded before the dialog and summary are
		// bound and before fillJobsAdapter reads it.
		this.loadFilterOptions();
		this.bindLabelsFilterPopup();
		this.bindLabelsFilterList();
		((JobsActivity) getActivity()).checkUserLogged();

		// Jobs are loaded only for a logged-in user who has synced at least once. Otherwise both
		// lists stay as they were (null the first time), and the sort action shows the no-jobs
		// warning.
		User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
		if (user != null && user.getLastSync() != null) {

			this.allJobsCurrentJobType = user
					.getJobs(((JobsActivity) getActivity()).getJobType());

			// Made once and then refilled in place by fillJobsAdapter, so the list's adapter keeps
			// showing it after a resume.
			if (this.jobsAdapter == null)
				this.jobsAdapter = new ArrayList<Job>();

			fillJobsAdapter();
		}
	}

	// Sort jobs by schedule date, jobs without schedule date at the end
	private void sortJobsAdapter() {
		// Jobs whose schedule dates both parse are ordered oldest first. A job with a parseable
		// date comes before one without a date or with a date that fails to parse, and two undated
		// jobs compare as equal. Collections.sort is stable, so equal jobs keep the order they
		// were filtered in.
		if (jobsAdapter != null && jobsAdapter.size() > 0) {
			Collections.sort(jobsAdapter, new Comparator<Job>() {
				@Override
				public int compare(Job job1, Job job2) {
					// Left at 1 when job1 has no usable date and job2 does, which puts job1 after
					// job2.
					int result = 1;

					if (job1.getDateSchedule() != null && job2.getDateSchedule() != null) {
						Date date1 = Utils.convertToDateFromISOString(job1.getDateSchedule());
						Date date2 = Utils.convertToDateFromISOString(job2.getDateSchedule());

						if (date1 != null && date2 != null) {
							result = date1.compareTo(date2);
						} else if (date2 == null) {
							result = (date1 != null) ? -1 : 0;
						}
					} else if (job2.getDateSchedule() == null) {
						result = (job1.getDateSchedule() != null) ? -1 : 0;
					}

					return result;
				}
			});
		}
	}

	/**
	 * Does nothing when this type has no jobs, so the list keeps what it showed before. It needs
	 * jobsAdapter and mListView from onResume.
	 */
	private void fillJobsAdapter() {

		if (allJobsCurrentJobType != null && allJobsCurrentJobType.size() > 0) {
			// Empties jobsAdapter in place, so the adapter keeps the same list instance.
			this.jobsAdapter.removeAll(jobsAdapter);

			if (isToFilter()) {
				List<Job> jobsFiltered = applyFilter();
				for (Job job : jobsFiltered) {
					this.jobsAdapter.add(job);
				}
			} else {
				for (Job job : allJobsCurrentJobType) {
					this.jobsAdapter.add(job);
				}
			}

			sortJobsAdapter();

			// The adapter is created only once. hasManyCustomer() is read at that moment to decide
			// whether rows show the client name.
			if (mListView.getAdapter() != null) {
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			} else {
				mListView.setAdapter(new JobsAdapter(getActivity(),
						this.jobsAdapter,
						hasManyCustomer()));
			}
		}
	}

	// Check if the jobsAdapter list have any filter
	private boolean isToFilter() {
		// True when there is any text or the period id parses. NoTimeframe ("6") counts, but
		// filterByScheduleJob then keeps every job, so the result is the same as with no filter.
		boolean toFilter = false;

		if ((this.savedTextFilter != null && !this.savedTextFilter.isEmpty())
				|| this.isPeriodFilterIdValid(this.savedPeriodFilterId)) {
			toFilter = true;
		}

		return toFilter;
	}

	/**
	 * True when the id parses to an int other than -1. For example, "3" is valid, while "-1" (no
	 * radio checked), null, "" and "x" are not.
	 */
	private boolean isPeriodFilterIdValid(String periodId) {
		boolean isValid = false;
		int idR = -1;

		if (periodId != null && !periodId.isEmpty()) {
			try {
				idR = Integer.parseInt(periodId);
			} catch (Exception ex) {
				idR = -1;
				ex.printStackTrace();
			}
		}

		if (idR != -1) {
			isValid = true;
		}

		return isValid;
	}

	// Apply filter to jobs adapter according to save settings, keeping intersection
	private List<Job> applyFilter() {
		List<Job> filteredJobs = new ArrayList<Job>();

		if (allJobsCurrentJobType != null && allJobsCurrentJobType.size() > 0) {

			List<Job> tmpFilterLocalNameJobs = new ArrayList<Job>();
			List<Job> tmpFilterPeriodJobs = new ArrayList<Job>();

			// if exists text filter and valid period
			if (savedTextFilter != null && !savedTextFilter.isEmpty()
					&& isPeriodFilterIdValid(this.savedPeriodFilterId)) {

				tmpFilterLocalNameJobs = filterByLocalName(savedTextFilter);
				tmpFilterPeriodJobs = filterByScheduleJob(this.savedPeriodFilterId);

				// intersection of lists
				if (tmpFilterLocalNameJobs != null
						&& tmpFilterLocalNameJobs.size() > 0
						&& tmpFilterPeriodJobs != null
						&& tmpFilterPeriodJobs.size() > 0) {
					for (Job job : tmpFilterLocalNameJobs) {
						if (tmpFilterPeriodJobs.contains(job)) {
							filteredJobs.add(job);
						}
					}
				}
			} else if (savedTextFilter != null && !savedTextFilter.isEmpty()) {
				tmpFilterLocalNameJobs = filterByLocalName(savedTextFilter);

				if( tmpFilterLocalNameJobs != null && tmpFilterLocalNameJobs.size() > 0) {
					for (Job job : tmpFilterLocalNameJobs) {
						filteredJobs.add(job);
					}
				}

			} else if (isPeriodFilterIdValid(this.savedPeriodFilterId)) {
				tmpFilterPeriodJobs = filterByScheduleJob(this.savedPeriodFilterId);

				if( tmpFilterPeriodJobs != null && tmpFilterPeriodJobs.size() > 0 ) {
					for (Job job : tmpFilterPeriodJobs) {
						filteredJobs.add(job);
					}
				}
			}
		}
		return filteredJobs;
	}

	/**
	 * Same selection logic as applyFilter, but it takes the values from the dialog instead of the
	 * saved fields and returns only the count. Keep the two methods in step, or the dialog's count
	 * will differ from the list that is applied.
	 */
	private int checkAvailableJobsWithFilter(String textFilter, String periodFilterId) {
		List<Job> filteredJobs = new ArrayList<Job>();

		if (allJobsCurrentJobType != null && allJobsCurrentJobType.size() > 0) {

			List<Job> tmpFilterLocalNameJobs = new ArrayList<Job>();
			List<Job> tmpFilterPeriodJobs = new ArrayList<Job>();

			// if exists text filter and valid period
			if (textFilter != null && !textFilter.isEmpty()
					&& this.isPeriodFilterIdValid(periodFilterId)) {

				tmpFilterLocalNameJobs = filterByLocalName(textFilter);
				tmpFilterPeriodJobs = filterByScheduleJob(periodFilterId);

				// intersection of lists
				if (tmpFilterLocalNameJobs != null
						&& tmpFilterLocalNameJobs.size() > 0
						&& tmpFilterPeriodJobs != null
						&& tmpFilterPeriodJobs.size() > 0) {
					for (Job job : tmpFilterLocalNameJobs) {
						if (tmpFilterPeriodJobs.contains(job)) {
							filteredJobs.add(job);
						}
					}
				}
			} else if (textFilter != null && !textFilter.isEmpty()) {
				tmpFilterLocalNameJobs = filterByLocalName(textFilter);

				if( tmpFilterLocalNameJobs != null && tmpFilterLocalNameJobs.size() > 0) {
					for (Job job : tmpFilterLocalNameJobs) {
						filteredJobs.add(job);
					}
				}

			} else if (this.isPeriodFilterIdValid(periodFilterId)) {
				tmpFilterPeriodJobs = filterByScheduleJob(periodFilterId);

				if( tmpFilterPeriodJobs != null && tmpFilterPeriodJobs.size() > 0 ) {
					for (Job job : tmpFilterPeriodJobs) {
						filteredJobs.add(job);
					}
				}
			}
		}
		return filteredJobs.size();
	}

	// Filter all jobs of current JobType choosed according to filter by local
	// name
	private List<Job> filterByLocalName(String textFilter) {
		List<Job> tmpFilteredJobs = new ArrayList<Job>();

		if( textFilter != null && !textFilter.isEmpty()) {
			for (Job job : allJobsCurrentJobType) {
				if (job.getLocal() != null
						&& job.getLocal().getName() != null
						&& !job.getLocal().getName().isEmpty()
						&& job.getLocal().getName().toUpperCase()
								.contains(textFilter.toUpperCase())) {
					tmpFilteredJobs.add(job);
				}
			}
		}

		return tmpFilteredJobs;
	}

	// Filter all jobs of current JobType choosed according to filter by
	// schedule date
	private List<Job> filterByScheduleJob(String periodFilterId) {
		List<Job> tmpFilteredJobs = new ArrayList<Job>();

		if (this.isPeriodFilterIdValid(periodFilterId)) {
			// Cannot throw here, because isPeriodFilterIdValid has already parsed this string.
			int idR = Integer.parseInt(periodFilterId);

			boolean toAdd;
			for (Job job : allJobsCurrentJobType) {
				toAdd = isToAddJob(idR, job.getDateSchedule());

				if (toAdd) {
					tmpFilteredJobs.add(job);
				}
			}
		}

		return tmpFilteredJobs;
	}

	// Check by period and job date the job according to selected period filter
	private boolean isToAddJob(int periodFilterId, String dateJobS) {
		boolean add = false;

		if (periodFilterId == PeriodFilter.NoTimeframe) {
			add = true;
		} else {
			if (dateJobS != null && !dateJobS.isEmpty()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

				Calendar c = Calendar.getInstance();
				Date dateT = c.getTime();

				try {
					String dateTS = dateFormat.format(dateT);
					Date todayDate = dateFormat.parse(dateTS);

					Date scheduledDate = dateFormat.parse(dateJobS);

					if (scheduledDate != null && todayDate != null) {

						if (periodFilterId == PeriodFilter.Delayed) {
							// less than today's date

							if (scheduledDate.compareTo(todayDate) < 0) {
								add = true;
							}
						} else if (periodFilterId == PeriodFilter.Today) {
							// equals today's date
							if (scheduledDate.compareTo(todayDate) == 0) {
								add = true;
							}
						} else if (periodFilterId == PeriodFilter.Tomorrow) {
							// equals tomorrow's date

							c.add(Calendar.DATE, 1);
							Date t = c.getTime();
							String tomorrowS = dateFormat.format(t);

							Date tomorrowDate = dateFormat.parse(tomorrowS);

							if (scheduledDate.compareTo(tomorrowDate) == 0) {
								add = true;
							}
						} else if (periodFilterId == PeriodFilter.ThisWeek) {
							// confined to this week's day
							// set to first day of the week
							c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());

							dateT = c.getTime();
							String dateTmp = dateFormat.format(dateT);

							Date firstDateOfWeek = dateFormat.parse(dateTmp);

							// the next week
							c.add(Calendar.WEEK_OF_YEAR, 1);
							// subtract a day to date before next week to get
							// the last day of the current week
							c.add(Calendar.DATE, -1);
							// save the date as the last day of current week
							dateT = c.getTime();

							dateTmp = dateFormat.format(dateT);

							Date lastDateOfWeek = dateFormat.parse(dateTmp);

							// Both ends of the week are included, and the end is the week's last
							// day at midnight. A job on the last day parsed to that day still
							// compares as equal and is kept.
							if (scheduledDate.compareTo(firstDateOfWeek) >= 0
									&& scheduledDate
											.compareTo(lastDateOfWeek) <= 0) {
								add = true;
							}
						} else if (periodFilterId == PeriodFilter.NextWeek) {
							// confined to next week's day
							// set to first day of this week
							c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
							// next week
							c.add(Calendar.WEEK_OF_YEAR, 1);

							dateT = c.getTime();
							String dateTmp = dateFormat.format(dateT);

							Date firstDateOfWeek = dateFormat.parse(dateTmp);

							// the week after
							c.add(Calendar.WEEK_OF_YEAR, 1);
							// subtract a day to date before next week to get
							// the last day of next week
							c.add(Calendar.DATE, -1);
							// save the date as the last day of next week
							dateT = c.getTime();

							dateTmp = dateFormat.format(dateT);

							Date lastDateOfWeek = dateFormat.parse(dateTmp);

							if (scheduledDate.compareTo(firstDateOfWeek) >= 0
									&& scheduledDate
											.compareTo(lastDateOfWeek) <= 0) {
								add = true;
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return add;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener. Otherwise attaching
			// fails with a ClassCastException that names the activity.
			mListener = (OnFragmentInteractionListener) activity;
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

	// Class that represents one adapter for the list of jobs
	public class JobsAdapter extends BaseAdapter {

		/**
		 * The same list instance as the fragment's jobsAdapter, so items changed by
		 * fillJobsAdapter appear after notifyDataSetChanged.
		 */
		private List<Job> jobs;
		private Context context;
		private LayoutInflater inflater = null;
		/**
		 * Fixed when the adapter is created; when true, a row can put the client's name above the
		 * local name.
		 */
		private boolean showCustomer = false;

		public JobsAdapter(Context context, List<Job> jobs, boolean showCustomer) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.jobs = jobs;
			this.showCustomer = showCustomer;
		}

		@Override
		public int getCount() {
			return this.jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return this.jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id; onItemClick looks the job up by position and
			// does not use this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused and only a new row is inflated, so each field below must be
			// set or reset on every call.
			if (convertView == null)
				vi = inflater.inflate(R.layout.fragment_list_job_row, null);

			String localNameTextValue = "";
			TextView localName = (TextView) vi.findViewById(R.id.localName);
			// When the local has no name, a fixed resource text is shown instead.
			if (jobs.get(position).getLocal().getName() != null
					&& !jobs.get(position).getLocal().getName().isEmpty()) {
				localNameTextValue = jobs.get(position).getLocal().getName();
			} else {
				localNameTextValue = getResources().getString(
						R.string.job_details_without_local_name);
			}

			boolean isToAddCustomer = false;
			// The client name is added only when showCustomer is on and the client has a non-empty
			// name. It goes on its own line above the local name, e.g. "ClientName" + line
			// separator + "LocalName".
			if( showCustomer && jobs.get(position).getLocal().getClient() != null
					&& jobs.get(position).getLocal().getClient().getName() != null
					&& !jobs.get(position).getLocal().getClient().getName().isEmpty()) {
				isToAddCustomer = true;
			}

			if (!isToAddCustomer) {
				localName.setText(localNameTextValue);
			} else {
				localName.setText(jobs.get(position).getLocal().getClient()
						.getName()
						+ System.getProperty("line.separator")
						+ localNameTextValue);
			}

			// header
			TextView customerReference = (TextView) vi
					.findViewById(R.id.localCustomerReference);
			// Hidden first and shown again only when a reference exists, so a recycled row does
			// not keep the previous row's reference.
			customerReference.setVisibility(View.GONE);

			TextView address = (TextView) vi.findViewById(R.id.jobAddress);
			address.setTypeface(null, Typeface.SANS_SERIF.getStyle());
			address.setText(jobs.get(position).getLocal().getAddress());

			TextView postalZipCode = (TextView) vi.findViewById(R.id.jobZipCode);
			postalZipCode.setTypeface(null, Typeface.DEFAULT.getStyle());

			// A null city or postal code becomes an empty string before being put into the format
			// string.
			String city = "";
			String postalCode = "";
			if (jobs.get(position).getLocal().getCity() != null)
				city = jobs.get(position).getLocal().getCity();
			if (jobs.get(position).getLocal().getPostalCode() != null)
				postalCode = jobs.get(position).getLocal().getPostalCode();

			postalZipCode.setText(getString(R.string.list_jobs_city_postal_code,
					city, postalCode));

			TextView dueDate = (TextView) vi.findViewById(R.id.jobDueDate);
			dueDate.setTypeface(null, Typeface.DEFAULT.getStyle());

			if (jobs.get(position).getDateSchedule() != null) {
				Date date = Utils.convertToDateFromISOString(jobs.get(position)
						.getDateSchedule());

				// A date that fails to convert shows as empty text;
				// Utils.parseTimestampToStringDay is called with style 3.
				String dateString = (date != null) ? Utils
						.parseTimestampToStringDay(date.getTime(), DateFormat.SHORT) : "";

				dueDate.setText(dateString);
			} else {
				dueDate.setText("");
			}

			String customerReferenceV = jobs.get(position).getLocal()
					.getExternalReference();
			if (customerReferenceV != null && !customerReferenceV.isEmpty()) {
				customerReference.setText(jobs.get(position).getLocal()
						.getExternalReference());
				customerReference.setVisibility(View.VISIBLE);
			}

			// footer image type
			Drawable image;
			// The type is compared to MAINTENANCE ignoring case, and every other type gets the
			// setup icon. Black icons are used with the light theme, white icons with any other
			// theme.
			if( jobs.get(position).getType().toLowerCase()
					.equals(JobType.MAINTENANCE.toString().toLowerCase()) ) {
				image = (((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
				.getThemeMammutLight()) ? getResources()
						.getDrawable(R.drawable.ic_job_maintenance_black)
						: getResources().getDrawable(R.drawable.ic_job_maintenance_white);
			} else {
				image = (((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
				.getThemeMammutLight()) ? getResources()
						.getDrawable(R.drawable.ic_job_setup_black)
						: getResources().getDrawable(R.drawable.ic_job_setup_white);
			}

			ImageView jobTypeImage = (ImageView) vi.findViewById(R.id.jobTypeImage);
			jobTypeImage.setImageDrawable(image);

			// footer image go
			image = (((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
					.getThemeMammutLight()) ? getResources().getDrawable(
					R.drawable.ic_keyboard_arrow_right_black) : getResources()
					.getDrawable(R.drawable.ic_keyboard_arrow_right_white);

			ImageView imageGo = (ImageView) vi.findViewById(R.id.imageButtonGo);
			imageGo.setImageDrawable(image);

			return vi;
		}
	}
}
