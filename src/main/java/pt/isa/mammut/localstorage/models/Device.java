/*
 * Persisted device record: one row per device, with scalar fields and references to TankType,
 * SensorType, Unit and DeviceType records. The finders return the first matching row, or null.
 * Each finder turns its arguments into strings for the where clause and passes them to
 * DataRecord.find, which runs under the shared lock.
 */
package pt.isa.mammut.localstorage.models;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Device extends DataRecord {

    public Device() {

    }

    /**
     * Assigns all seventeen values as given, with no null checks or normalising; reference is
     * stored in whatever case it arrives.
     */
    public Device(Integer apiId, String name, String fabricName, int channel, Integer entry, String reference,
                  String serialNumber, Integer valueRead, Integer valueSms, Integer tankCapacity, TankType tankType,
                  SensorType sensorType, Unit unit, DeviceType deviceType, boolean original, Float conversionFactor,
                  Float meterReading) {
        super();
        this.apiId = apiId;
        this.name = name;
        this.fabricName = fabricName;
        this.channel = channel;
        this.entry = entry;
        this.reference = reference;
        this.serialNumber = serialNumber;
        this.valueRead = valueRead;
        this.valueSms = valueSms;
        this.tankCapacity = tankCapacity;
        this.tankType = tankType;
        this.sensorType = sensorType;
        this.unit = unit;
        this.deviceType = deviceType;
        this.original = original;
        this.conversionFactor = conversionFactor;
        this.meterReading = meterReading;
    }

    /**
     * Boxed, so it can be null, unlike the int that findByApiId takes.
     */
    private Integer apiId;
    private String name;
    private String fabricName;
    /**
     * Primitive, so a record built with the no-argument constructor holds 0 here until it is set.
     */
    private int channel;
    private Integer entry;
    private String reference;
    private String serialNumber;
    private Integer valueRead;
    private Integer valueSms;
    private Integer tankCapacity;
    private TankType tankType;
    private SensorType sensorType;
    private Unit unit;
    private DeviceType deviceType;
    /**
     * Primitive flag, false until set.
     */
    private boolean original;
    private Float conversionFactor;
    private Float meterReading;

    /**
     * Matches api_id in any unit; apiId 42 queries api_id = "42" and returns the first row, or
     * null.
     */
    public static Device findByApiId(int apiId) {
        return ListHelper.firstOfList(find(Device.class, "api_id = ?", Integer.toString(apiId)));
    }

    /**
     * Narrows the match to one unit by its row id: apiId 42 and unitId 3 bind "42" and "3" in that
     * order.
     */
    public static Device findByApiId(int apiId, long unitId) {
        return ListHelper.firstOfList(find(Device.class, "api_id = ? and unit = ?", Integer.toString(apiId), Long.toString(unitId)));
    }

    /**
     * Returns the first device with exactly this name, or null.
     */
    public static Device findByName(String name) {
        return ListHelper.firstOfList(find(Device.class, "name = ?", name));
    }

    /**
     * Null or empty input returns null without running a query. Otherwise the argument is
     * upper-cased, so "ab12" looks for "AB12" and only matches references stored in upper case.
     */
    public static Device findByReference(String reference) {
        return (reference == null || reference.isEmpty()) ? null : ListHelper.firstOfList(find(Device.class, "reference = ?", reference.toUpperCase()));
    }

    /**
     * Float, so it may be null; these accessors neither convert nor round.
     */
    public Float getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(Float meterReading) {
        this.meterReading = meterReading;
    }

    public Float getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(Float conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFabricName() {
        return fabricName;
    }

    public void setFabricName(String fabricName) {
        this.fabricName = fabricName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public Integer getEntry() {
        return entry;
    }

    public void setEntry(Integer entry) {
        this.entry = entry;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Stores the value as given, not upper-cased, so findByReference only finds it if it is
     * already in upper case.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getValueRead() {
        return valueRead;
    }

    public void setValueRead(Integer valueRead) {
        this.valueRead = valueRead;
    }

    public Integer getValueSms() {
        return valueSms;
    }

    public void setValueSms(Integer valueSms) {
        this.valueSms = valueSms;
    }

    public Integer getTankCapacity() {
        return tankCapacity;
    }

    public void setTankCapacity(Integer tankCapacity) {
        this.tankCapacity = tankCapacity;
    }

    public TankType getTankType() {
        return tankType;
    }

    public void setTankType(TankType tankType) {
        this.tankType = tankType;
    }

    /**
     * Returns the referenced Unit record; findByApiId(int, long) matches on that record's id.
     */
    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * False for records built with the no-argument constructor until setOriginal is called.
     */
    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }
}
