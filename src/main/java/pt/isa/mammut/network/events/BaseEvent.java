package pt.isa.mammut.network.events;

import java.util.List;

import pt.isa.mammut.network.models.Error;

/**
 * Basic event carrying the result of an operation
 *
 * @param <T> Result class on success
 */
public class BaseEvent<T> {
    private final boolean mSuccess;
    private final T mResult;
    private final int mStatusCode;
    private final String mReasonPhrase;
    private final Error mError;
    private final Object mExtraParameter;
    private final List<?> list;
    private final int actualListIndex;

    /**
     * Plain outcome with no extra parameter and no list: the reason phrase is "", the list is null
     * and the index is 0.
     */
    public BaseEvent(final boolean mSuccess, final int code, final T mResult, final Error mError) {
        this.mSuccess = mSuccess;
        this.mResult = mResult;
        this.mStatusCode = code;
        this.mReasonPhrase = "";
        this.mError = mError;
        this.mExtraParameter = null;
        this.list = null;
        this.actualListIndex = 0;
    }

    /**
     * Same as the plain form, but also carries one extra object that callers read back through
     * getExtraParameter.
     */
    public BaseEvent(final boolean mSuccess, final int code, final T mResult, final Error mError, final Object extraParameter) {
        this.mSuccess = mSuccess;
        this.mResult = mResult;
        this.mStatusCode = code;
        this.mReasonPhrase = "";
        this.mError = mError;
        this.mExtraParameter = extraParameter;
        this.list = null;
        this.actualListIndex = 0;
    }

    /**
     * Form for work done item by item over a list. It keeps the list and the index to go on from,
     * and has no extra parameter.
     */
    public BaseEvent(final boolean mSuccess, final int code, final String mReasonPhrase, final T mResult, Error mError, final List<?> list, final int nextIndex) {
        this.mSuccess = mSuccess;
        this.mResult = mResult;
        this.mStatusCode = code;
        this.mReasonPhrase = mReasonPhrase;
        this.mError = mError;
        this.mExtraParameter = null;
        this.list = list;
        // Holds the index exactly as passed in; nothing here checks it against the list size.
        this.actualListIndex = nextIndex;
    }

    /**
     * Success
     *
     * @return True if the operation succeeded, False otherwise
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Return the result object, if present
     *
     * @return The result object
     */
    public T getResult() {
        return mResult;
    }

    /**
     * Return the status code of the operation.
     *
     * @return The status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Return the error type that occurred, if present
     *
     * @return The error of the operation
     */
    public Error getError() {
        return mError;
    }

    /**
     * Extra parameters
     *
     * @return Object
     */
    public Object getExtraParameter() {
        return mExtraParameter;
    }

    /**
     * Null unless the event was built with the list form.
     */
    public List<?> getList() {
        return list;
    }

    /**
     * 0 unless the event was built with the list form.
     */
    public int getActualListIndex() {
        return actualListIndex;
    }

    /**
     * "" unless the event was built with the list form; never null from the other two
     * constructors.
     */
    public String getReasonPhrase() {
        return mReasonPhrase;
    }
}
