/*
 * Base record for the local SQLite models, with persistence inherited from SugarRecord. Every
 * query, save, delete and id read defined here takes one static lock shared by all subclasses,
 * delegates to the matching SugarRecord call and unlocks in finally. As a result, only one of
 * these calls runs at a time across threads. Any exception from the delegate is rethrown as an
 * unchecked SQLiteException that carries only the original message.
 */
package pt.isa.mammut.localstorage;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class DataRecord extends SugarRecord {

    /**
     * Single instance handed out by getInstance; it stays null until the first call.
     */
    private static DataRecord singletonDatabase = null;
    // fair lock serializing every database access
    private static final Lock lock = new ReentrantLock(true);

    protected DataRecord() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DataRecord getInstance() {
        if (singletonDatabase == null) {
            singletonDatabase = new DataRecord();
        }
        return singletonDatabase;
    }

    /**
     * Full-form query: groupBy, orderBy and limit pass straight to SugarRecord.find while the lock
     * is held.
     */
    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        try {
            lock.lock();
            return SugarRecord.find(type, whereClause, whereArgs, groupBy, orderBy, limit);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Varargs form used by the model finders; find(Client.class, "name = ?", "x") binds "x" to the
     * one placeholder.
     */
    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        try {
            lock.lock();
            return SugarRecord.find(type, whereClause, whereArgs);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public static <T> T findById(Class<T> type, Long id) {
        try {
            lock.lock();
            return SugarRecord.findById(type, id);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * The iterator is returned after the lock is released, so stepping through it happens outside
     * the lock.
     */
    public static <T> Iterator<T> findAll(Class<T> type) {
        try {
            lock.lock();
            return SugarRecord.findAll(type);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public static <T> List<T> listAll(Class<T> type) {
        try {
            lock.lock();
            return SugarRecord.listAll(type);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Instance save and delete take the same lock as the static queries, and the ReentrantLock
     * lets a thread that already holds it lock it again.
     */
    @Override
    public long save() {
        try {
            lock.lock();
            return super.save();
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean delete() {
        try {
            lock.lock();
            return super.delete();
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public static <T> int deleteAll(Class<T> type) {
        try {
            lock.lock();
            return SugarRecord.deleteAll(type);
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Even reading the id takes the lock, so it waits while another thread is inside any wrapper.
     */
    @Override
    public Long getId() {
        try {
            lock.lock();
            return super.getId();
        } catch (Exception ex) {
            throw new SQLiteException(ex.getMessage());
        } finally {
            lock.unlock();
        }
    }
}
