/*
 * Records sync messages with a timestamp, their user and a last-log flag. Static helpers prune
 * logs older than 30 days, assign a user to logs saved without one, and clear a user's last-log
 * flags. Each helper saves or deletes rows one at a time.
 */
package pt.isa.mammut.localstorage.models;

import java.util.Calendar;
import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;

public class SyncLog extends DataRecord {
    /**
     * Milliseconds since the epoch, since deleteOldLogs compares it with Calendar.getTimeInMillis.
     */
    private long time;
    private String message;
    private User user;
    private boolean lastLog;

    // constructors
    public SyncLog() {}
    
    public SyncLog(long time, String message, User user, boolean lastLog) {
        this.time = time;
        this.message = message;
        this.user = user;
        this.lastLog = lastLog;
    }

    // getters and setters
    public long getTime() {
        return this.time;
    }
    
    public void setTime(long time) {
        this.time = time;
    }    

    public String getMessage() {
        return this.message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public User getUser() {
        return this.user;
    }
    public void setUser(User user) {
        this.user = user;
    }

    public boolean isLastLog() {
        return this.lastLog;
    }
    public void setLastLog(boolean lastLog) {
        this.lastLog = lastLog;
    }

    public static void deleteOldLogs() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -30);  //Subtracts 30 days from the current date

        // The cutoff is the current instant minus 30 calendar days. Any log whose time is strictly
        // earlier than that is deleted.
        List<SyncLog> syncLogs = getLogsBeforeGivenDate(c.getTimeInMillis());

        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs)
                syncLog.delete();
        }
    }

    /**
     * Reassigns every log whose user column is 0 to the given user and saves each one.
     */
    public static void FixEmptyUser (User user) {
        List<SyncLog> syncLogs = getLogsWithoutUser();

        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs) {
                syncLog.setUser(user);
                syncLog.save();
            }
        }
    }

    /**
     * If this runs before a new log with lastLog true is saved, only that new log stays flagged
     * for the user.
     */
    public static void updateLastLogs(long userId) {
        List<SyncLog> syncLogs = getLastLogs(userId);

        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs) {
                syncLog.setLastLog(false);
                syncLog.save();
            }
        }
    }

    public static List<SyncLog> getLastLogs(long userId) {
        return find(SyncLog.class, "user = ? AND last_log = 1", String.valueOf(userId));
    }

    public static List<SyncLog> getLogsWithoutUser() {
        return find(SyncLog.class, "user = 0");
    }

    public static List<SyncLog> getLogsBeforeGivenDate(long time) {
        return find(SyncLog.class, "time < ?", String.valueOf(time));
    }
}
