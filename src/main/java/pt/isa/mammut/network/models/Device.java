/*
 * Describes one device attached to a Unit as a flat set of identifiers, readings and labels, with
 * a getter and setter for each. It does no validation or conversion: values are stored and
 * returned exactly as given.
 */
package pt.isa.mammut.network.models;

public class Device {
    /**
     * Every numeric field is boxed, so each may be null when a value is absent, where a primitive
     * would default to zero.
     */
    private Integer id;
    private String name;
    private Integer tankTypeId;
    private Integer tankCapacity;
    private Integer channel;
    private Integer entry;
    private String serialNumber;
    private Integer sensorTypeId;
    private Integer valueRead;
    private Integer valueSMS;
    private Integer deviceTypeId;
    /**
     * The two Float fields can hold fractional values; nothing in this class combines them with
     * the Integer fields.
     */
    private Float conversionFactor;
    private Float meterReading;

    /**
     * Takes fourteen arguments in the order the fields are declared, fabricName last. Many
     * neighbouring parameters are Integer, so swapping two still compiles; callers must match
     * positions exactly.
     */
    public Device(Integer id, String name, Integer tankTypeId, Integer tankCapacity, Integer channel, Integer entry, String serialNumber, Integer sensorTypeId, Integer valueRead, Integer valueSMS, Integer deviceTypeId, Float conversionFactor, Float meterReading, String fabricName) {
        this.id = id;
        this.name = name;
        this.tankTypeId = tankTypeId;
        this.tankCapacity = tankCapacity;
        this.channel = channel;
        this.entry = entry;
        this.serialNumber = serialNumber;
        this.sensorTypeId = sensorTypeId;
        this.valueRead = valueRead;
        this.valueSMS = valueSMS;
        this.deviceTypeId = deviceTypeId;
        this.conversionFactor = conversionFactor;
        this.meterReading = meterReading;
        this.fabricName = fabricName;
    }

    /**
     * Its place after the constructor has no effect: fields exist before the constructor body
     * runs, and with no initializer here the assignment above is kept.
     */
    private String fabricName;

    public String getFabricName() {
        return fabricName;
    }

    public void setFabricName(String fabricName) {
        this.fabricName = fabricName;
    }

    /**
     * Getters hand back the stored boxed value directly, so unboxing a null result into a float at
     * the caller throws NullPointerException.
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

    public Integer getTankTypeId() {
        return tankTypeId;
    }

    public void setTankTypeId(Integer tankTypeId) {
        this.tankTypeId = tankTypeId;
    }

    public Integer getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(Integer sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public Integer getValueRead() {
        return valueRead;
    }

    public void setValueRead(Integer valueRead) {
        this.valueRead = valueRead;
    }

    public Integer getValueSMS() {
        return valueSMS;
    }

    public void setValueSMS(Integer valueSMS) {
        this.valueSMS = valueSMS;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTankCapacity() {
        return tankCapacity;
    }

    public void setTankCapacity(Integer tankCapacity) {
        this.tankCapacity = tankCapacity;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getEntry() {
        return entry;
    }

    public void setEntry(Integer entry) {
        this.entry = entry;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }
}
