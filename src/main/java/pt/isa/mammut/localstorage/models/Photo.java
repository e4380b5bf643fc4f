/*
 * Tracks photo files attached to jobs and whether each has been uploaded. getAllPhotosNotSynced
 * selects the unsynced photos of one user's cancelled or closed jobs whose sync state is
 * PHOTOS_NOT_SYNCED.
 */
package pt.isa.mammut.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;

public class Photo extends DataRecord {
    private String filename;
    private String path;
    private boolean synced;
    private Job job;

    //constructors
    public Photo() {}
    
    public Photo(String filename, boolean synced) {
        this.filename = filename;
        this.synced = synced;
    }

    public Photo(String filename, boolean synced, Job job) {
        this.filename = filename;
        this.synced = synced;
        this.job = job;
    }

    public Photo(String filename, String path, boolean synced, Job job) {
        this.filename = filename;
        this.path = path;
        this.synced = synced;
        this.job = job;
    }

    /**
     * Returns null when no photo at all has synced 0. Returns an empty list when some exist but
     * none pass the filters, so callers must handle both. A photo passes only if its job has a
     * user with id loggedUserId, the job state is CANCELED or CLOSED, and the job sync state is
     * PHOTOS_NOT_SYNCED. An unsynced photo of a job in any other state is skipped.
     */
    public static List<Photo> getAllPhotosNotSynced(Long loggedUserId) {
        List<Photo> photosNotSynced = find(Photo.class, "synced = ?", "0");
        List<Photo> photos = new ArrayList<Photo>();

        if(photosNotSynced != null && photosNotSynced.size() > 0) {
            for (Photo p : photosNotSynced) {
                if (p.getJob() != null && p.getJob().getUser() != null && p.getJob().getUser().getId().longValue() == loggedUserId.longValue()) {
                    // States are compared as upper-cased strings, not by enum identity.
                    if (p.getJob().getState().toString().toUpperCase().equals(JobState.CANCELED.toString().toUpperCase()) || p.getJob().getState().toString().toUpperCase().equals(JobState.CLOSED.toString().toUpperCase())) {
                        if (p.getJob().getSyncState().toString().toUpperCase().equals(SyncState.PHOTOS_NOT_SYNCED.toString().toUpperCase()))
                            photos.add(p);
                    }
                }
            }
        } else photos = null;
        
        return photos;
    }

    // getters and setters
    public Job getJob() {
        return this.job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
