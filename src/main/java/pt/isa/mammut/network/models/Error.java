package pt.isa.mammut.network.models;

/**
 * Error body the API sends with a failed request; message is e.g. JOB_CLOSED_BY_USER.
 */
public class Error {
    private String message;
    private String code;

    public Error(String message, String code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
