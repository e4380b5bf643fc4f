/*
 * Copies an image picked from the device's media store into the job's photo folder on external
 * storage and records it as a Photo of the job. doInBackground turns the content Uri into a file
 * path through a MediaStore cursor, decodes it, scales and rotates it with PhotosActivity helpers,
 * and writes a JPEG. onPostExecute then reloads the grid from mJob's photos, calls checkPhotos and
 * dismisses processingDialog. Out-of-memory errors while decoding or writing show a warning popup
 * posted to the UI thread.
 */
package pt.isa.mammut.activities.photosManager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.Photo;

public class GalleryPhotoTask extends AsyncTask<Integer, Void, Void>{
	
	private Uri selectedImage;
	
	PhotosActivity context;
	
	/**
	 * Task for storing a photo picked from the system Gallery app
	 * 
	 * @param uri Uri of the photo
	 * @param photoActivity Activity context
	 */
	public GalleryPhotoTask(Uri uri, PhotosActivity photoActivity){
		this.selectedImage = uri;
		this.context = photoActivity;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		
		// Only the DATA column is requested, so the cursor's single value is the picked image's
		// file path.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Create a cursor with the selected photo
		Cursor c = context.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
		c.moveToFirst();

		int columnIndex = c.getColumnIndex(filePathColumn[0]);
		String picturePath = c.getString(columnIndex);
		c.close();
		Bitmap bitmap = null;
		try{
			// A null bitmap here skips the write below, but onPostExecute still refreshes the
			// grid.
			bitmap = BitmapFactory.decodeFile(picturePath);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError oome){
			// Warn that the image was not captured
			if(context != null){
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						context.showPopupWarningMessage(context, context.getString(R.string.error_title),
								context.getString(R.string.photos_error_out_of_memory));
					}
				});
			}
			oome.printStackTrace();
			// Returning still lets onPostExecute run, so the dialog is dismissed even after this
			// error.
			return null;
		}
		
		String timeStamp = new SimpleDateFormat(context.TIMESTAMP_FORMAT).format(new Date());
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd,context.jobDir);
        dir.mkdirs();
        
        // listFiles returns null when dir is not a readable directory, which is how unavailable
        // external storage is detected after mkdirs.
        if(dir.listFiles()==null){
        	if(context!=null){
        		context.showPopupWarningMessage(context, context.getString(R.string.error_title),
        				context.getString(R.string.photos_error_external_memory));
        	}
        }else{
        	
        	// Create the image name and path
			String fileName = String.format(context.JOB_FILENAME, dir.listFiles().length+1, timeStamp);
			// The file number is the folder's current file count plus one, so with 3 files already
			// present the new name gets 4 along with the timestamp.
			File newPhotoFile = new File(dir, fileName);
			
	    	if(bitmap!=null && !bitmap.isRecycled()){
	    
	        	bitmap = context.scaleBitmap(bitmap);
	        	
	        	Bitmap rotatedBitmap = context.rotateBitMap(bitmap,picturePath);
				// When rotateBitMap returns null, the scaled but unrotated bitmap is kept.
				if(rotatedBitmap!=null){
					bitmap = rotatedBitmap;
				}
				
	    		// Store the image on the storage
	    		FileOutputStream out = null;
	   			try {
	   				out = new FileOutputStream(newPhotoFile);
	   			} catch (FileNotFoundException e) {
	   				e.printStackTrace();
	   			}
	   			if(bitmap!=null && !bitmap.isRecycled()){
		   			try {
		   				// The compress result gates the Photo record, so a failed write leaves no
		   				// local Photo row for the file.
		   				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, context.IMAGE_QUALITY, out);
		   				out.close();
		   				// Create a local photo once the whole JPEG was written
		   				if(written){
		   					new Photo(newPhotoFile.getName(), newPhotoFile.getAbsolutePath(), false, context.mJob).save();
		   				}
		   			}catch(Exception e){
		   				e.printStackTrace();
		   			}catch(OutOfMemoryError oome){
		   				if(context != null){
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									context.showPopupWarningMessage(context, context.getString(R.string.error_title),
											context.getString(R.string.photos_error_out_of_memory));
								}
							});
		   				}
			   			oome.printStackTrace();
		   			}
		   		}
	    	}
        }
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v){
		if(context != null){
			
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Add the image to the photo list
					((ImageAdapter) context.gridview.getAdapter()).setPhotoList(context.mJob.getPhotos());
					((BaseAdapter) context.gridview.getAdapter()).notifyDataSetChanged();
					context.checkPhotos();
	   			}
			});
			
			if(context.processingDialog!=null){
				context.processingDialog.dismiss();
			}
		
		}
	}

}
