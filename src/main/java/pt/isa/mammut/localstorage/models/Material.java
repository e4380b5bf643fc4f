/*
 * Caches catalog materials from the server, keyed by apiId and by reference. Each lookup returns
 * the first matching row. A material's unit type is found by matching UnitType's material_id
 * column, either against an id the caller supplies or against this material's own apiId.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Material extends DataRecord {
    private int apiId;
    private String reference;
    private String name;
    private Integer type;
    /**
     * Read and written both through isActive/setActive(boolean) and through the boxed
     * getActive/setActive(Boolean) below.
     */
    private boolean active;
    private boolean needSerialNumber;
    private boolean original;
    
    // constructors
    public Material() {}

    public Material(int apiId, String reference, String name, Integer type, boolean active, boolean needSerialNumber, boolean original) {
        this.apiId = apiId;
        this.reference = reference;
        this.name = name;
        this.type = type;
        this.active = active;
        this.needSerialNumber = needSerialNumber;
        this.original = original;
    }

    /**
     * reference must be non-null, since toUpperCase is called on it. A lower-case query such as
     * "ab12" still matches a row stored as "AB12".
     */
    public static Material findByReference(String reference) {
        List<Material> materials = find(Material.class, "reference = ?", reference.toUpperCase());  // references are looked up in uppercase
        return ListHelper.firstOfList(materials);
    }

    /**
     * Takes the value compared with material_id from the caller. getUnitType below uses the
     * material's apiId for the same column.
     */
    public static UnitType findUnitType(int materialId) {
        List<UnitType> unitType = UnitType.find(UnitType.class, "material_id = ?", String.valueOf(materialId));
        return ListHelper.firstOfList(unitType);
    }

    public static Material findByApiId(int apiId) {
        List<Material> materials = find(Material.class, "api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(materials);
    }

    /**
     * Returns the first UnitType whose material_id equals this material's apiId, or whatever
     * firstOfList gives when nothing matches.
     */
    public UnitType getUnitType() {
        List<UnitType> unitType = UnitType.find(UnitType.class, "material_id = ?", String.valueOf(getApiId()));
        return ListHelper.firstOfList(unitType);
    }

    // getters and setters
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getApiId() {
        return this.apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getReference() {
        return this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Boxed view of the same active flag that isActive returns.
     */
    public Boolean getActive() {
        return this.active;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }
    
    public boolean isNeedSerialNumber() {
        return this.needSerialNumber;
    }
    public void setNeedSerialNumber(boolean needSerialNumber) {
        this.needSerialNumber = needSerialNumber;
    }
    
    public boolean isOriginal() {
        return this.original;
    }
    public void setOriginal(boolean original) {
        this.original = original;
    }
}
