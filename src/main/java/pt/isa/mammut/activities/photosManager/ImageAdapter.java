package pt.isa.mammut.activities.photosManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.localstorage.models.Photo;

/**
 * Grid adapter showing thumbnails of the job photos.
 */
public class ImageAdapter extends BaseAdapter {
	
    private PhotosActivity context;
    private File dir = null;
    private List<Photo> photoList = null;
    private Integer imageSelected = null;
    
    /**
     * Adapter for the photos gallery gridview
     * 
     * @param c Activity context
     * @param photoList List of the job photos
     */
    public ImageAdapter(PhotosActivity c, List<Photo> photoList) {
        context = c;
        this.photoList = photoList;
        //Checks if the photo exists on the storage, else deletes the local record and its cell
        for(Iterator<Photo> it = photoList.iterator(); it.hasNext();){
			Photo p = it.next();
			if(p.getPath() !=null){
				if(!new File(p.getPath()).exists()){
					p.delete();
					it.remove();
				}
			}
		}
    }
    
    @Override
    public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return photoList==null?0:photoList.size(); // If the list is null return 0 photos
	}
    
    public File getDir() {
        return dir;
    }

    public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}
    
    /**
     * Update the photos gallery from the photo list
     */
    public void updateAdaper(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ImageAdapter) context.gridview.getAdapter()).setPhotoList(context.mJob.getPhotos());
				((BaseAdapter) context.gridview.getAdapter()).notifyDataSetChanged();
				context.checkPhotos();
			}
		});
	}

    @Override
    public Photo getItem(int position) {
    	return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
    	return photoList.get(position).getId();                        
    }
	
	/**
	 * Retrieve the selected image from the list
	 * 
	 * @return Id of the selected image
	 */
	public Integer getItemSelectedId(){
		return imageSelected;
	}
	
	/**
	 * Decodes images from a not null local path into a {@link Bitmap} scaled down towards 70 pixels
	 * 
	 * @param f File object of the photo
	 * @return resized Bitmap image
	 */
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the dimensions, so the full image is not loaded into memory.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;
			// Find the correct scale value. It should be the power of 2
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Halves while both halves stay at least 70: a 1000x600 image stops at 125x75 with
				// scale 8.
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize downsamples at decode time, keeping each thumbnail small.
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError | NullPointerException e){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.showPopupWarningMessage(context, context.getString(R.string.error_title),
							context.getString(R.string.photos_error_out_of_memory));
				}
			});
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Creates a gray border around a given {@link Bitmap}
	 * 
	 * @param bmp Bitmap image
	 * @param borderSize Size of the border
	 * @return Bitmap with border
	 */
	private Bitmap addBorder(Bitmap bmp, int borderSize) {
	    // The new bitmap is larger by borderSize on every side; the gray fill left uncovered forms
	    // the border.
	    Bitmap bmpWithBorder = 
	    	Bitmap.createBitmap(
	    			bmp.getWidth() + borderSize * 2,
	    			bmp.getHeight() + borderSize * 2,
	    			bmp.getConfig());
	    Canvas canvas = new Canvas(bmpWithBorder);
	    canvas.drawColor(Color.GRAY); // Gray border
	    canvas.drawBitmap(bmp, borderSize, borderSize, null);
	    return bmpWithBorder;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            imageView = new ImageView(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            // 140 dp converted to pixels, rounded; at density 2.0 this is 280.
            int pixels = (int) (140 * scale + 0.5f);		
            imageView.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	// setCropToPadding only exists from Jelly Bean on.
            	imageView.setCropToPadding(true);
            }
        } else {
            imageView = (ImageView) convertView;
        }
		if(photoList.get(position).getPath() == null){
			// A photo without a path keeps its cell, with no image.
			imageView.setImageBitmap(null);
		}else{
			imageView.setImageBitmap(decodeFile(new File(photoList.get(position).getPath())));
		}
        return imageView;
    }
}
