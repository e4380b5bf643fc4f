package pt.isa.mammut.network.models;

/**
 * Material as the API sends it, and as a job sends back the materials added or removed with their
 * serial numbers.
 */
public class Material {
    private int id;
    private String serialNumber;
    private String reference;
    private String name;
    private Integer type;
    private boolean active;
    private boolean needSerialNumber;

    public Material(int id, String serialNumber, String reference, String name, Integer type, boolean active, boolean needSerialNumber) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.reference = reference;
        this.name = name;
        this.type = type;
        this.active = active;
        this.needSerialNumber = needSerialNumber;
    }

    public int getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isNeedSerialNumber() {
        return needSerialNumber;
    }
}
