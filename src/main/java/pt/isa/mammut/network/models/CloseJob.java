/*
 * Holds what is sent when a job is closed; CloseJobRequest passes it to the service's closeJob
 * call and echoes it in its CloseJobEvent. Besides the malfunction id, date string, observations
 * and Local that CancelJob also carries, it lists the materials added and removed and the Unit
 * involved.
 */
package pt.isa.mammut.network.models;

import java.util.List;

public class CloseJob {

    /**
     * Both material lists are kept by reference, so later changes to the passed lists show up here
     * too.
     */
    private List<Material> materialAdded;
    private List<Material> materialRemoved;
    /**
     * Kept as a string; this class does no parsing or format check.
     */
    private String date;
    private String observations;
    private Integer malFunctionId;
    private Local local;
    private Unit unit ;

    /**
     * Argument order differs from CancelJob: the lists come first and the malfunction id comes
     * after date and observations.
     */
    public CloseJob(List<Material> materialAdded, List<Material> materialRemoved, String date, String observations, Integer malFunctionId, Local local, Unit unit) {
        this.materialAdded = materialAdded;
        this.materialRemoved = materialRemoved;
        this.date = date;
        this.observations = observations;
        this.malFunctionId = malFunctionId;
        this.local = local;
        this.unit = unit;
    }

    public List<Material> getMaterialAdded() {
        return materialAdded;
    }

    public void setMaterialAdded(List<Material> materialAdded) {
        this.materialAdded = materialAdded;
    }

    public List<Material> getMaterialRemoved() {
        return materialRemoved;
    }

    public void setMaterialRemoved(List<Material> materialRemoved) {
        this.materialRemoved = materialRemoved;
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

    public Integer getMalFunctionId() {
        return malFunctionId;
    }

    public void setMalFunctionId(Integer malFunctionId) {
        this.malFunctionId = malFunctionId;
    }

    public Local getLocal() {
        return local;
    }

    public void setLocal(Local local) {
        this.local = local;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
