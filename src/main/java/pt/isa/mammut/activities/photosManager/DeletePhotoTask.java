package pt.isa.mammut.activities.photosManager;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;

import pt.isa.mammut.localstorage.models.Photo;

/**
 * Background task that removes a photo file and its local record, then refreshes or closes the
 * calling screen.
 */
public class DeletePhotoTask extends AsyncTask<Integer, Void, Void>{
	
	private File photo;
	private Activity context;
	private Photo localStoragePhoto;
	private boolean isInPhotoActivity;
	
	/**
	 * Task for deleting photos from the photos storage
	 * 
	 * @param photo File of the photo to be deleted
	 * @param context Activity context ({@link PhotosActivity} or {@link SinglePhotoActivity})
	 * @param localStoragePhoto Local storage respective photo
	 * @param isInPhotoActivity true if called from PhotosActivity, false otherwise
	 */
	public DeletePhotoTask(File photo,Activity context, Photo localStoragePhoto, boolean isInPhotoActivity){
		this.photo = photo;
		this.context = context;
		this.localStoragePhoto = localStoragePhoto;
		this.isInPhotoActivity = isInPhotoActivity;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// The local record is removed only when the file delete succeeds, so a failed delete keeps
		// the record pointing at the still-present file.
		if(photo.delete() && localStoragePhoto != null){
			// If the photo was successfully deleted delete the local storage one
			localStoragePhoto.delete();
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void v){
		// The flag decides which activity type context is cast to, so it must match the actual
		// caller or the cast throws.
		if(isInPhotoActivity){
			if(((PhotosActivity) context).processingDialog!=null){
				((PhotosActivity) context).processingDialog.dismiss();
			}
			if(((PhotosActivity) context).gridview.getAdapter()!=null){
				// Update the images not deleted from the list
				((ImageAdapter) ((PhotosActivity) context).gridview.getAdapter()).updateAdaper();
			}
		}else{
			// Return to the photo gallery
			if(((SinglePhotoActivity) context).processingDialog!=null){
				((SinglePhotoActivity) context).processingDialog.dismiss();
			}
			// Leaves the single-photo screen once its photo is gone.
			context.onBackPressed();
		}
		
	}
}
