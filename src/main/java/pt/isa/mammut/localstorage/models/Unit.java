/*
 * Describes a field unit as a stored record, with its phone, IMEI, signal, battery, firmware and
 * type. It links the unit to devices and to a unit type. Devices reference a unit by its row id,
 * so device queries need a saved unit. The unit type is resolved by comparing unitTypeId with
 * UnitType's api_id.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Unit extends DataRecord {
    private String phone;
    private Integer materialId;
    private String imei;
    private Float networkSignalQuality;
    private Float batteryLevel;
    private Boolean memoryState;
    private String firmwareVersion;
    /**
     * Holds a UnitType apiId, not a local row id, as getUnitType shows.
     */
    private Integer unitTypeId;
    private String date;
    private boolean original;
    private String protocol;

    // constructors
    public Unit() {}

    public Unit(String phone, Integer materialId, String imei, Float networkSignalQuality, Float batteryLevel, Boolean memoryState, String firmwareVersion, Integer unitTypeId, String date, boolean original) {
        this.phone = phone;
        this.materialId = materialId;
        this.imei = imei;
        this.networkSignalQuality = networkSignalQuality;
        this.batteryLevel = batteryLevel;
        this.memoryState = memoryState;
        this.firmwareVersion = firmwareVersion;
        this.unitTypeId = unitTypeId;
        this.date = date;
        this.original = original;
    }

    /**
     * Static counterpart of getUnitType for an api id the caller supplies.
     */
    public static UnitType getUnitTypeById(int apiId) {
        List<UnitType> unitType = UnitType.find(UnitType.class, "api_id = ?", String.valueOf(apiId));
        return ListHelper.firstOfList(unitType);
    }

    /**
     * getId must be non-null, so call this and the next two methods only on a saved unit;
     * otherwise toString throws NullPointerException.
     */
    public List<Device> getDevices() {
        return Device.find(Device.class, "unit = ?", getId().toString());
    }

    /**
     * getTanks keeps devices whose device_type equals tankDeviceTypeId, and getOtherDevices keeps
     * those whose device_type differs from it.
     */
    public List<Device> getTanks(long tankDeviceTypeId) {
        return Device.find(Device.class, "unit = ? AND device_type = ?", getId().toString(), String.valueOf(tankDeviceTypeId));
    }

    public List<Device> getOtherDevices(long tankDeviceTypeId) {
        return Device.find(Device.class, "unit = ? AND device_type != ?", getId().toString(), String.valueOf(tankDeviceTypeId));
    }

    /**
     * Sets this unit on the device before saving it, so the saved row carries the link that
     * getDevices queries.
     */
    public void addDevice(Device device) {
        device.setUnit(this);
        device.save();
    }

    /**
     * Returns null without running a query when unitTypeId is unset.
     */
    public UnitType getUnitType() {
        return (unitTypeId != null) ? ListHelper.firstOfList(UnitType.find(UnitType.class, "api_id = ?", unitTypeId.toString())) : null;
    }

    /**
     * Same search as Local.findByApiId(int, int), but returns the job's unit. Each local row with
     * localApiId is tried in turn, and the first one with a job carrying jobApiId and a unit
     * decides the result. For example, if locals 3 and 5 share api_id 7 and only 5 has job 42 with
     * a unit, that unit is returned. Returns null when no row qualifies.
     */
    public static Unit findUnitByLocalAndJobId(int localApiId, int jobApiId) {
        List<Local> locals = Local.find(Local.class, "api_id = ?", Integer.toString(localApiId));
        for (Local l : locals) {
            Job job = ListHelper.firstOfList(Job.find(Job.class, "local = ? AND api_id = ?", l.getId().toString(), String.valueOf(jobApiId)));
            if (job != null && job.getUnit() != null) {
                return job.getUnit();
            }
        }
        return null;
    }

    // Getters and setters
    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getMaterialId() {
        return this.materialId;
    }

    public void setMaterialId(Integer materialId) {
        this.materialId = materialId;
    }
    
    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Float getNetworkSignalQuality() {
        return this.networkSignalQuality;
    }

    public void setNetworkSignalQuality(Float networkSignalQuality) {
        this.networkSignalQuality = networkSignalQuality;
    }

    public Float getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Integer getUnitTypeId() {
        return this.unitTypeId;
    }

    public void setUnitTypeId(Integer unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getMemoryState() {
        return this.memoryState;
    }

    public void setMemoryState(Boolean memoryState) {
        this.memoryState = memoryState;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isOriginal() {
        return this.original;
    }
    public void setOriginal(boolean original) {
        this.original = original;
    }
}
