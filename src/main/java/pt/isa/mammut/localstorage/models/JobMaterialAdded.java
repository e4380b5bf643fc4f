/*
 * Links a Job to a Material as a stored record, optionally with a serial number. The two exists
 * lookups query by the ids of the linked rows and return the first match through
 * ListHelper.firstOfList.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class JobMaterialAdded extends DataRecord {
    private String serialNumber;
    private Material material;
    private Job job;

    // constructors
    public JobMaterialAdded() {}

    public JobMaterialAdded(String serialNumber, Material material, Job job) {
        this.serialNumber = serialNumber;
        this.material = material;
        this.job = job;
    }

    /**
     * Matches on all three keys, so the same material on the same job under another serial is a
     * separate record. Material and job must be non-null, because their ids are read.
     */
    public static JobMaterialAdded exists(Material material, Job job, String serialNumber) {
        List<JobMaterialAdded> jobMaterialsAdded = find(JobMaterialAdded.class,
                "material = ? AND job = ? AND serial_number = ?",
                String.valueOf(material.getId()), String.valueOf(job.getId()), serialNumber);
        return ListHelper.firstOfList(jobMaterialsAdded);
    }
    
    /**
     * Ignores the serial number, so it finds a link for this pair with any serial.
     */
    public static JobMaterialAdded exists(Material material, Job job) {
        List<JobMaterialAdded> jobMaterialsAdded = find(JobMaterialAdded.class,
                "material = ? AND job = ?",
                String.valueOf(material.getId()), String.valueOf(job.getId()));
        return ListHelper.firstOfList(jobMaterialsAdded);
    }

    // getters and setters
    public Material getMaterial() {
        return this.material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Job getJob() {
        return this.job;
    }

    public void setJob(Job job) {
        this.job = job;
    }
    
    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
