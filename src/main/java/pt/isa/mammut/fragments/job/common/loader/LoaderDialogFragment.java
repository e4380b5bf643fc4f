/*
 * Shows a modal progress dialog with a title, an icon, a two-minute countdown and a satellite
 * count line. newInstance puts the title and icon into the arguments and keeps the listener in a
 * static field, cleared at destroy; onCreateDialog builds the dialog and starts the timer. The
 * neutral button stops the timer, reports onCancelLoader and closes the dialog; when the countdown
 * ends it reports onCancelLoader, closes, then reports onCancelTimeout. Destroy stops the timer.
 * Callers update the satellite text and can stop the timer through the public methods.
 */
package pt.isa.mammut.fragments.job.common.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import pt.isa.mammut.R;
import pt.isa.mammut.fragments.job.BaseJobFragment;

public class LoaderDialogFragment extends DialogFragment {

	private BaseJobFragment.OnFragmentInteractionListener mListener;
	
	/**
	 * Static, so the listener from the latest newInstance call is the one every instance notifies;
	 * onDestroy clears it.
	 */
	private static ILoaderListener loaderListener; 
	
	private CountDownTimer countDownTimer; 
	
	private TextView textCounter;
	private TextView textSatellitesNumber;
	
	public static LoaderDialogFragment newInstance(ILoaderListener listener, String title, int icon) {
		LoaderDialogFragment dialog = new LoaderDialogFragment();
		
		loaderListener = listener;
		
		Bundle bundles = new Bundle();
		// Keys are the enum constant names, read back with the same names in onCreateDialog.
		bundles.putString(BundleLoader.TITLE.toString(), title);
		bundles.putInt(BundleLoader.ICON.toString(), icon);
		
		dialog.setArguments(bundles);
		
		return dialog;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// These defaults apply only when no arguments are set; with arguments, a missing icon key
		// yields 0 from the bundle.
		String title = "";
		int icon = R.drawable.ic_coodinates_black;
		if (getArguments() != null) {
			title = getArguments().getString(BundleLoader.TITLE.toString());
			icon = getArguments().getInt(BundleLoader.ICON.toString());
		}
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_loader, null);
		
		textCounter = (TextView) v.findViewById(R.id.textCounter);
		textSatellitesNumber = (TextView) v.findViewById(R.id.textSatellitesNumber);
		
		ProgressBar spinner = (ProgressBar) v.findViewById(R.id.progressBar);
		spinner.isIndeterminate();
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(false);
		// Neither back nor outside touches close it; only the button or the timer end does.
		dialog.setCancelable(false);
		dialog.setIcon(icon);
		dialog.setTitle(title);
		dialog.setView(v);
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.gps_loading_dialog_cancel_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopCountDownTimer();
				if (loaderListener != null) loaderListener.onCancelLoader();
				dialog.dismiss();
			}
		});
		
		//2 minutos
		countDownTimer = new CountDownTimer(120000, 1000) {

		     public void onTick(long millisUntilFinished) {

		    	// For 119000 ms left: 119 seconds, hr 0, rem 119, mn 1, sec 59, shown as
		    	// "00:01:59".
		    	long seconds = millisUntilFinished / 1000;
		        long hr = seconds/3600;
		        long rem = seconds%3600;
		        long mn = rem/60;
		        long sec= rem%60;

		        // Values below 10 get a leading zero so each part has two digits.
		        String hrStr = (hr<10 ? "0" : "")+hr;
		        String mnStr = (mn<10 ? "0" : "")+mn;
		        String secStr = (sec<10 ? "0" : "")+sec;
		        
		        updateTextCounter(hrStr + ":" + mnStr + ":" + secStr);
		     }

		     // The dialog captured here is the AlertDialog built above; the cancel callback runs
		     // before it is dismissed and the timeout callback after.
		     public void onFinish() {
		    	if (loaderListener != null) loaderListener.onCancelLoader();
				dialog.dismiss();
		    	if (loaderListener != null) loaderListener.onCancelTimeout();
		     }
		};
		startCountDownTimer();
		// Starts the satellite line at a count of 0 until a caller reports more.
		updateTextSatellitesNumber(getString(R.string.gps_loading_dialog_satellites_number, 0));
		
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCountDownTimer();
		loaderListener = null;
	}
	
	/**
	 * Actualiza o texto do contador.
	 */
	public void updateTextCounter(String text) {
		// Null or empty text leaves the counter unchanged.
		if (text != null && !text.isEmpty()) {
			textCounter.setText(text);
		}
	}
	
	/**
	 * Actualiza o texto do número de satélites.
	 */
	public void updateTextSatellitesNumber(String text) {
		// Also skipped before onCreateDialog has found the view.
		if (text != null && !text.isEmpty() && textSatellitesNumber != null) {
			textSatellitesNumber.setText(text);
		}
	}
	
	private void startCountDownTimer() {
		if (countDownTimer != null) {
			// Cancelling first clears any pending tick so the count starts again from the full two
			// minutes.
			countDownTimer.cancel();
			countDownTimer.start();
		}
	}
	
	public void stopCountDownTimer() {
		if (countDownTimer != null) {
			// Stops ticks and the timeout; the dialog stays open.
			countDownTimer.cancel();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host must implement the listener, otherwise attaching fails with a
			// ClassCastException naming the activity.
			mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
}
