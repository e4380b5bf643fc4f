/*
 * Persisted record that marks equipment as faulty within a Job, identified by imei, reference,
 * equipment type and job. Its lookups detect an existing mark before a new one is added.
 * markEquipmentCandidateAsFaulty calls exists first and saves only when that finds nothing.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;
import pt.isa.mammut.localstorage.enums.EquipmentType;

public class FaultyEquipment extends DataRecord {

    public FaultyEquipment() {

    }

    public FaultyEquipment(String imei, String reference, EquipmentType equipmentType, Job job) {
        super();
        this.imei = imei;
        this.reference = reference;
        this.equipmentType = equipmentType;
        this.job = job;
    }

    private String imei;
    private String reference;
    private EquipmentType equipmentType;
    private Job job;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public EquipmentType getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(EquipmentType equipmentType) {
        this.equipmentType = equipmentType;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Calling twice with the same non-null values keeps a single row. If any argument is null,
     * exists returns null and a new row is saved on every call.
     */
    public static void markEquipmentCandidateAsFaulty(String imei, String reference, EquipmentType equipmentType, Job job) {

        FaultyEquipment fe = FaultyEquipment.exists(imei, reference, equipmentType, job);

        if (fe == null) {
            fe = new FaultyEquipment(imei, reference, equipmentType, job);
            fe.save();
        }

    }

    /**
     * equipmentType is matched by name(), so TANK binds the text "TANK"; the job is matched by its
     * id as text.
     */
    public static FaultyEquipment exists(String imei, String reference, EquipmentType equipmentType, Job job) {

        if (imei == null || reference== null || equipmentType == null || job == null)
            return null;

        return ListHelper.firstOfList(find(FaultyEquipment.class, "imei = ? and reference = ? and equipment_type = ? and job = ?", imei, reference,
                equipmentType.name(), String.valueOf(job.getId())));
    }

    /**
     * Returns null for a null job; otherwise returns the list from find for that job's id.
     */
    public static List<FaultyEquipment> exists(Job job) {

        if (job == null)
            return null;

        return find(FaultyEquipment.class, "job = ?", String.valueOf(job.getId()));
    }

}
