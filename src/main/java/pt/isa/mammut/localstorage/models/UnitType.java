/*
 * Stores unit types synced from the server, each optionally tied to a material through that
 * material's apiId. Lookups find one type by apiId, by name or by material id. getMaterial follows
 * the tie back to the Material.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class UnitType extends DataRecord {
    private int apiId;
    private String name;
    /**
     * Compared with Material's api_id column, not with a local row id.
     */
    private Integer materialId;
    private Boolean active;

    // constructors
    public UnitType() {}
    
    public UnitType(int apiId, String name, Integer materialId, Boolean active) {
        this.apiId = apiId;
        this.name = name;
        this.materialId = materialId;
        this.active = active;
    }

    public static UnitType findByApiId(int apiId) {
        List<UnitType> unitTypes = find(UnitType.class,"api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(unitTypes);
    }

    public static UnitType findByName(String name) {
        // name must be non-null. It is upper-cased before matching, so "abc" finds a row stored as
        // "ABC".
        List<UnitType> unitTypes = find(UnitType.class, "name = ?", name.toUpperCase()); 
        return ListHelper.firstOfList(unitTypes);
    }

    /**
     * Static lookup of a Material by its api id, the same query getMaterial runs with materialId.
     */
    public static Material getMaterialById(int apiId) {
        List<Material> materials = Material.find(Material.class, "api_id = ?", String.valueOf(apiId));
        return ListHelper.firstOfList(materials);
    }

    /**
     * Returns the first type for the material. When several share one material, nothing here fixes
     * which comes first.
     */
    public static UnitType findByMaterialId(int materialId) {
        List<UnitType> unitTypes = UnitType.find(UnitType.class, "material_id = ?", Integer.toString(materialId));
        return ListHelper.firstOfList(unitTypes);
    }

    public Material getMaterial() {
        // Returns null without running a query when materialId is unset.
        return (materialId != null) ? ListHelper.firstOfList(Material.find(Material.class, "api_id = ?", materialId.toString())) : null;
    }

    // getters and setters
    public int getApiId() {
        return this.apiId;
    }
    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Integer getMaterialId() {
        return this.materialId;
    }
    public void setMaterialId(Integer materialId) {
        this.materialId = materialId;
    }

    public Boolean getActive() {
        return this.active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }
}
