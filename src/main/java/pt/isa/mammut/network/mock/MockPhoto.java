/*
 * Writes a blank 1024×768 JPEG into a job's folder under external storage and returns that file,
 * for code that expects a captured photo file.
 */
package pt.isa.mammut.network.mock;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MockPhoto {

    /**
     * Returns null if the folder cannot be listed or writing fails. The name is P, then one more
     * than the current file count, then the timestamp: with two files present at 14:05:09 the name
     * starts P3_ and ends 14h05s09. No extension is added.
     */
    public static File getDummyPhoto(String jobPath) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(1024, 768, conf); // this creates a MUTABLE bitmap
        FileOutputStream out = null;
        File sd = null;
        File filepath = null;

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm's'ss").format(new Date());

        sd = new File(Environment.getExternalStorageDirectory(), "Mammut/" + jobPath);
        sd.mkdirs();

        // listFiles returns null when the path is not a readable directory, which also covers a
        // failed mkdirs.
        if (sd.listFiles() == null) {
            return null;
        }
        else {
            String image = String.format("P%s_%s",
                    (sd.listFiles().length + 1),
                    timeStamp);
            filepath = new File(sd, image);

            if (bmp != null) {
                try {
                    out = new FileOutputStream(filepath);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.close();
                    return filepath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
