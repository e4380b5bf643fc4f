package pt.isa.mammut.localstorage.models;

import pt.isa.mammut.localstorage.DataRecord;

/**
 * A material taken out on a job, with its serial number; the counterpart of JobMaterialAdded.
 */
public class JobMaterialRemoved extends DataRecord {
    private String serialNumber;
    private Material material;
    private Job job;

    // constructors
    public JobMaterialRemoved() {}

    public JobMaterialRemoved(String serialNumber, Material material, Job job) {
        this.serialNumber = serialNumber;
        this.material = material;
        this.job = job;
    }

    // getters and setters
    public Material getMaterial() {
        return this.material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
