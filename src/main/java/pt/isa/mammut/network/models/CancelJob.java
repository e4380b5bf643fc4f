/*
 * Holds what is sent when a job is cancelled: a malfunction id, a date kept as a plain string,
 * free-text observations and a Local. CancelJobRequest passes it unchanged to the service's
 * cancelJob call and into its CancelJobEvent.
 */
package pt.isa.mammut.network.models;

public class CancelJob {
    private Integer malFunctionId;
    private String date;
    private String observations;
    private Local local;

    /**
     * Stores every argument as given, with no checks; any of them may be null.
     */
    public CancelJob(Integer malFunctionId, String date, String observations, Local local) {
        this.malFunctionId = malFunctionId;
        this.date = date;
        this.observations = observations;
        this.local = local;
    }

    public Integer getMalFunctionId() {
        return malFunctionId;
    }

    public void setMalFunctionId(Integer malFunctionId) {
        this.malFunctionId = malFunctionId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Local getLocal() {
        return local;
    }

    public void setLocal(Local local) {
        this.local = local;
    }
}
