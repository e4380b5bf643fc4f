package pt.isa.mammut.network.models;

/**
 * Malfunction from the reference list; the flags tell whether it is offered when cancelling or
 * closing a job.
 */
public class MalFunction {
    private int id;
    private String code;
    private String description;
    private boolean useInCancel;
    private boolean useInClose;

    public MalFunction(int id, String code, String description, boolean useInCancel, boolean useInClose) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.useInCancel = useInCancel;
        this.useInClose = useInClose;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isUseInCancel() {
        return useInCancel;
    }

    public boolean isUseInClose() {
        return useInClose;
    }
}
