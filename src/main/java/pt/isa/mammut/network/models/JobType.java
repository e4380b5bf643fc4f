package pt.isa.mammut.network.models;

/**
 * Job type from the reference list.
 */
public class JobType {
    private int id;
    private String code;
    private String name;

    public JobType(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }
}
