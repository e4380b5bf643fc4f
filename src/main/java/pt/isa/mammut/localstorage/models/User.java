/*
 * Persists a user record through DataRecord and reads or writes the jobs that belong to it. The
 * two static lookups query one column and keep only the first match. Every job query binds this
 * record's id, as a string, to the user column, so those methods need a record that already has an
 * id. Job lists are split by state, started flag and sync state, and the addJob methods link a job
 * to this user and save it at once.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;
import pt.isa.mammut.localstorage.enums.JobHomepage;
import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;

public class User extends DataRecord
{
    private String phoneNumber;
    private String username;
    private String name;
    private String email;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String lastSync;

    public User()
    {
    }

    public User( String username, String name, String email, String lastSync )
    {
        this.username = username;
        this.name = name;
        this.email = email;
        this.lastSync = lastSync;
    }

    /**
     * The value is bound to the placeholder rather than joined into the SQL; when several rows
     * match, the one firstOfList picks is returned.
     */
    public static User findByUsername( String username )
    {
        List<User> userList = find( User.class, "username = ?", username );
        return ListHelper.firstOfList( userList );
    }

    public static User findByEmail( String email )
    {
        List<User> userList = find( User.class, "email = ?", email );
        return ListHelper.firstOfList( userList );
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getLastSync()
    {
        return lastSync;
    }

    public void setLastSync( String lastSync )
    {
        this.lastSync = lastSync;
    }

    public List<Job> getJobs()
    {
        // Returns every job of this user, whatever its state or sync state.
        return Job.find( Job.class, "user = ?", this.getId().toString() );
    }

    /**
     * Chooses the query by tab: PENDING and STARTED are open jobs with the started column at 0 and
     * 1, and CLOSED is closed or canceled jobs still waiting to upload, either the whole job or
     * only its photos. Any other value yields null.
     */
    public List<Job> getJobs( JobHomepage type )
    {
        List<Job> result;
        switch ( type )
        {
            case PENDING:
                result = Job.find( Job.class, "user = ? AND state = ? AND started = ?",
                                   getId().toString(), JobState.OPEN.toString(), "0" );
                break;
            case STARTED:
                result = Job.find( Job.class, "user = ? AND state = ? AND started = ?",
                                   getId().toString(), JobState.OPEN.toString(), "1" );
                break;
            case CLOSED:
                result = Job.find( Job.class,
                                   "user = ? AND (state = ? OR state = ?) AND " +
                                           "(sync_state = ? OR sync_state = ?)",
                                   this.getId().toString(), JobState.CLOSED.toString(),
                                   JobState.CANCELED.toString(),
                                   SyncState.NOT_SYNCED.toString(),
                                   SyncState.PHOTOS_NOT_SYNCED.toString() );
                break;
            default:
                result = null;
        }
        return result;
    }

    public List<Job> getJobsCanceledPendingSync()
    {
        // Canceled jobs whose data has not been sent; unlike the CLOSED tab, jobs with only photos
        // outstanding are left out.
        return Job.find( Job.class, "user = ? AND state = ? AND sync_state = ?",
                         getId().toString(), JobState.CANCELED.toString(),
                         SyncState.NOT_SYNCED.toString() );
    }

    public List<Job> getJobsClosedPendingSync()
    {
        return Job.find( Job.class, "user = ? AND state = ? AND sync_state = ?",
                         getId().toString(), JobState.CLOSED.toString(),
                         SyncState.NOT_SYNCED.toString() );
    }

    public void addJob( Job job )
    {
        // Sets the link before saving, so the stored row carries this user's id.
        job.setUser( this );
        job.save();
    }

    public void addJob( int apiId, String type, JobState state, SyncState syncState,
                        Client client, Unit unit, Local local )
    {
        // The job is built with this user as owner and written at once, so the caller gets no Job
        // back to change.
        Job job = new Job( apiId, type, state, syncState, this, unit, local );
        job.save();
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber( String phoneNumber )
    {
        this.phoneNumber = phoneNumber;
    }
}
