/*
 * Describes a unit with its phone string, IMEI, type id, signal and battery readings, firmware
 * string and the list of Device objects attached to it; CloseJob carries one. Like the other
 * models it only stores and returns values.
 */
package pt.isa.mammut.network.models;

import java.util.List;

public class Unit {
    private String phone;
    /**
     * The only primitive field: materialId defaults to 0 and can never be null, while the other
     * ids and readings are boxed and may be.
     */
    private int materialId;
    private Integer unitTypeId;
    private String imei;
    private Float networkSignalQuality;
    private Float batteryLevel;
    /**
     * The device list is stored and returned by reference, so every holder shares and can change
     * the same list.
     */
    private List<Device> devices;
    private String firmwareVersion;

    public Unit(String phone, int materialId, Integer unitTypeId, String imei, Float networkSignalQuality, Float batteryLevel, List<Device> devices, String firmwareVersion) {
        this.phone = phone;
        this.materialId = materialId;
        this.unitTypeId = unitTypeId;
        this.imei = imei;
        this.networkSignalQuality = networkSignalQuality;
        this.batteryLevel = batteryLevel;
        this.devices = devices;
        this.firmwareVersion = firmwareVersion;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public Integer getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(Integer unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    /**
     * The accessors use the upper-case IMEI spelling while the field is lower-case imei; anything
     * that maps by field name sees imei.
     */
    public String getIMEI() {
        return imei;
    }

    public void setIMEI(String IMEI) {
        this.imei = IMEI;
    }

    public Float getNetworkSignalQuality() {
        return networkSignalQuality;
    }

    public void setNetworkSignalQuality(Float networkSignalQuality) {
        this.networkSignalQuality = networkSignalQuality;
    }

    public Float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
