/*
 * Holds one job as parsed from the API response, with its site and unit as nested objects. Every
 * field is set by the constructor and only read afterwards.
 */
package pt.isa.mammut.network.models;

/**
 * Job as the API sends it; observations are the job notes, which may hold HTML.
 */
public class Job {
    /**
     * A plain int, unlike the string id of a client.
     */
    private int id;
    /**
     * The dates are kept as the strings received and are not parsed here.
     */
    private String dateCreated;
    private String dateSchedule;
    private String dateClose;
    private String type;
    private String observations;
    /**
     * Nested site data, including its client and coordinates.
     */
    private Local local;
    private Unit unit;

    public Job(int id, String dateCreated, String dateSchedule, String dateClose, String type, String observations, Local local, Unit unit) {
        this.id = id;
        this.dateCreated = dateCreated;
        this.dateSchedule = dateSchedule;
        this.dateClose = dateClose;
        this.type = type;
        this.observations = observations;
        this.local = local;
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateSchedule() {
        return dateSchedule;
    }

    public String getType() {
        return type;
    }

    public String getObservations() {
        return observations;
    }

    public Local getLocal() {
        return local;
    }

    public Unit getUnit() {
        return unit;
    }
}
