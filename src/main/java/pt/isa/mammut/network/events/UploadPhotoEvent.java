/*
 * Event for a photo upload, with the uploaded File as result plus the local Photo list, reason
 * phrase and index given as nextIndex.
 */
package pt.isa.mammut.network.events;

import java.io.File;
import java.util.List;

import pt.isa.mammut.localstorage.models.Photo;
import pt.isa.mammut.network.models.Error;

public class UploadPhotoEvent extends BaseEvent<File> {

    public UploadPhotoEvent(final boolean mSuccess, final int mCode, final String reasonPhrase, final Error error, final File mResult, final List<Photo> mPhotoList, final int nextIndex) {
        super(mSuccess, mCode, reasonPhrase, mResult, error, mPhotoList, nextIndex);
    }
}
