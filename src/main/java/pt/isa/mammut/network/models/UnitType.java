package pt.isa.mammut.network.models;

/**
 * Unit type from the reference list; materialId is the api id of the unit material.
 */
public class UnitType {
    private int id;
    private String name;
    private Integer materialId;
    private Boolean active;

    public UnitType(int id, String name, Integer materialId, Boolean active) {
        this.id = id;
        this.name = name;
        this.materialId = materialId;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getMaterialId() {
        return materialId;
    }

    public Boolean getActive() {
        return active;
    }
}
