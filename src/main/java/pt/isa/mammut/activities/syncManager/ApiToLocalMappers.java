/*
 * Converts API network models into local storage models, either building a new local object or
 * refreshing an existing one in place. Each entity has a fromEntity that constructs a fresh local
 * object from the API values, and a fromEntityUpdate that copies server values onto an existing
 * object and returns that same instance. Codes, references, unit type names and job types are
 * upper-cased on both paths, so a record keeps the same form whether it was created or updated.
 * Related local records such as the client, unit or sensor type are looked up by the caller and
 * passed in. Only the Local mappings write to storage themselves, by saving Coordinates.
 */
package pt.isa.mammut.activities.syncManager;

import pt.isa.mammut.localstorage.enums.JobState;
import pt.isa.mammut.localstorage.enums.SyncState;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.Coordinates;
import pt.isa.mammut.localstorage.models.Device;
import pt.isa.mammut.localstorage.models.DeviceType;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.Local;
import pt.isa.mammut.localstorage.models.Malfunction;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.SensorType;
import pt.isa.mammut.localstorage.models.TankType;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.network.models.MalFunction;

/**
 * Declared abstract and holding only static methods, it is used without an instance.
 */
public abstract class ApiToLocalMappers {
	public static Client fromEntity(pt.isa.mammut.network.models.Client c)
	{
		return new Client(c.getId(), c.getName(), c.getCountry());
	}

	public static Client fromEntityUpdate(Client client, pt.isa.mammut.network.models.Client c){
		// Ids are compared with equals, so they match by value; on a mismatch the client comes
		// back unchanged.
		if(client.getApiId().equals(c.getId()))
		{
			client.setName(c.getName());
			client.setCountry(c.getCountry());
		}

		return client;
	}

	public static TankType fromEntity(pt.isa.mammut.network.models.TankType c)
	{
		// The code is upper-cased here and in the update below, so a stored code has the same case
		// however it arrived.
		return new TankType(c.getId(), c.getCode().toUpperCase(), c.getName());
	}

	public static TankType fromEntityUpdate(TankType tankType, pt.isa.mammut.network.models.TankType c){
		// Fields are copied only when the local apiId and the API id compare equal; otherwise the
		// tank type is returned untouched.
		if(tankType.getApiId() == c.getId())
		{
			tankType.setCode(c.getCode().toUpperCase());
			tankType.setName(c.getName());
		}

		return tankType;
	}

	public static UnitType fromEntity(pt.isa.mammut.network.models.UnitType c)
	{
		// Only the name is upper-cased; the material id and active flag are copied as they are.
		return new UnitType(c.getId(), c.getName().toUpperCase(), c.getMaterialId(), c.getActive());
	}

	public static UnitType fromEntityUpdate(UnitType unitType, pt.isa.mammut.network.models.UnitType c){
		if(unitType.getApiId() == c.getId())
		{
			unitType.setName(c.getName().toUpperCase());
			unitType.setActive(c.getActive());
			unitType.setMaterialId(c.getMaterialId());
		}

		return unitType;
	}

	public static SensorType fromEntity(pt.isa.mammut.network.models.SensorType c)
	{
		// Every sensor setting is taken from the API object; only the code is upper-cased, and min
		// and max pass through unchanged.
		return new SensorType(c.getId(), c.getConfigChar(), c.getConfigInt(), c.getDescription(), c.isWireless(), c.getCode().toUpperCase(), c.isActive(), c.getMin(), c.getMax());
	}

	public static SensorType fromEntityUpdate(SensorType sensorType, pt.isa.mammut.network.models.SensorType c){
		if(sensorType.getApiId() == c.getId())
		{
			sensorType.setCode(c.getCode().toUpperCase());
			sensorType.setDescription(c.getDescription());
			sensorType.setConfigChar(c.getConfigChar());
			sensorType.setConfigInt(c.getConfigInt());
			sensorType.setWireless(c.isWireless());
			sensorType.setActive(c.isActive());
			sensorType.setMin(c.getMin());
			sensorType.setMax(c.getMax());
		}

		return sensorType;
	}

	public static DeviceType fromEntity(pt.isa.mammut.network.models.DeviceType d)
	{
		return new DeviceType(d.getId(), d.getCode().toUpperCase(), d.getName());
	}

	public static DeviceType fromEntityUpdate(DeviceType deviceType, pt.isa.mammut.network.models.DeviceType d){
		if(deviceType.getApiId() == d.getId())
		{
			deviceType.setCode(d.getCode().toUpperCase());
			deviceType.setName(d.getName());
		}

		return deviceType;
	}

	public static Device fromEntity(pt.isa.mammut.network.models.Device d, Unit unit, SensorType sensorType, TankType tankType, DeviceType deviceType)
	{
		// Unit, sensor type, tank type and device type come from the caller. The two null
		// arguments and the true flag are fixed values, not read from the API object.
		return new Device(d.getId(), d.getName(), d.getFabricName(), d.getChannel(), d.getEntry(), null, d.getSerialNumber(), d.getValueRead(), d.getValueSMS(), d.getTankCapacity(), tankType, sensorType, unit, deviceType, true, d.getConversionFactor(), null);
	}

	public static Device fromEntityUpdate(Device device, pt.isa.mammut.network.models.Device d, Unit unit, SensorType sensorType, TankType tanktype, DeviceType deviceType){
		// Both ids must be non-null before equals is called; a device without an API id is
		// returned without changes.
		if(device.getApiId() != null && d.getId() != null)
			if(device.getApiId().equals(d.getId()))
			{
				device.setName(d.getName());
				device.setChannel(d.getChannel());
				device.setEntry(d.getEntry());
				device.setSerialNumber(d.getSerialNumber());
				device.setValueRead(d.getValueRead());
				device.setValueSms(d.getValueSMS());
				device.setTankCapacity(d.getTankCapacity());
				device.setUnit(unit);
				device.setSensorType(sensorType);
				device.setTankType(tanktype);
				device.setDeviceType(deviceType);
				device.setFabricName(d.getFabricName());
				device.setConversionFactor(d.getConversionFactor());
			}

		return device;
	}

	public static Unit fromEntity(pt.isa.mammut.network.models.Unit u)
	{
		// Only phone, material id, IMEI, signal quality, battery level and unit type id come from
		// the API object; the other arguments are fixed.
		return new Unit(u.getPhone(), u.getMaterialId(), u.getIMEI(), u.getNetworkSignalQuality(), u.getBatteryLevel(), null, null, u.getUnitTypeId(), null, true);
	}

	/**
	 * Unlike the other update methods there is no id check, so every listed field is overwritten
	 * on whatever unit is passed, and the caller must pair them. The argument order is also
	 * reversed: API object first, local object second.
	 */
	public static Unit fromEntityUpdate(pt.isa.mammut.network.models.Unit u, Unit unit){
		unit.setPhone(u.getPhone());
		unit.setMaterialId(u.getMaterialId());
		unit.setImei(u.getIMEI());
		unit.setNetworkSignalQuality(u.getNetworkSignalQuality());
		unit.setBatteryLevel(u.getBatteryLevel());
		unit.setUnitTypeId(u.getUnitTypeId());

		return unit;
	}

	public static Local fromEntity(pt.isa.mammut.network.models.Local l, Client client)
	{
		// The coordinates are built from the first two entries of the API coordinate array plus
		// its type.
		Coordinates coordinates;

		if(l.getCoordinates() != null)
			coordinates = new Coordinates(l.getCoordinates().getCoordinates()[0], l.getCoordinates().getCoordinates()[1], l.getCoordinates().getType());
		else
			coordinates = null;

		// The coordinates are saved before the Local that refers to them is constructed.
		if(coordinates != null)
			coordinates.save();

		return new Local(l.getName(), l.getId(), l.getAddress(), l.getPostalCode(), l.getCity(), l.getPhone(), l.getObservations(), coordinates, client, l.getSid(), l.getResponsible(), l.getExternalReference());
	}

	public static Local fromEntityUpdate(pt.isa.mammut.network.models.Local l, Local local, Client client) {
		Coordinates coords;

		if (l.getCoordinates() != null)
			coords = new Coordinates(l.getCoordinates().getCoordinates()[0], l.getCoordinates().getCoordinates()[1], l.getCoordinates().getType());
		else
			coords = null;

		// If both exist, the existing row gets only the new latitude and longitude (its type is
		// kept) and is saved in place. If the local has none, the new row is saved and attached.
		// If the API sends no coordinates, the local keeps its old ones.
		if (coords != null && local.getGpsCoordinates() != null) {
			local.getGpsCoordinates().setLatitude(coords.getLatitude());
			local.getGpsCoordinates().setLongitude(coords.getLongitude());
			local.getGpsCoordinates().save();
		} else if (coords != null) {
			coords.save();
			local.setGpsCoordinates(coords);
		}

			// These fields are overwritten with no id check, including with null values from the
			// API.
			local.setName(l.getName());
			local.setAddress(l.getAddress());
			local.setPostalCode(l.getPostalCode());
			local.setCity(l.getCity());
			local.setPhone(l.getPhone());
			local.setObservations(l.getObservations());
			local.setClient(client);
			local.setSid(l.getSid());
			local.setResponsible(l.getResponsible());
			local.setExternalReference(l.getExternalReference());

		return local;
	}

	public static Malfunction fromEntity(MalFunction m)
	{
		// The code is upper-cased; the cancel and close usage flags are copied directly.
		return new Malfunction(m.getId(), m.getCode().toUpperCase(), m.getDescription(), m.isUseInCancel(), m.isUseInClose());
	}

	public static Malfunction fromEntityUpdate(Malfunction malfunction, MalFunction m){
		if(malfunction.getApiId() == m.getId())
		{
			malfunction.setCode(m.getCode().toUpperCase());
			malfunction.setDescription(m.getDescription());
			malfunction.setUseCancel(m.isUseInCancel());
			malfunction.setUseClose(m.isUseInClose());
		}

		return malfunction;
	}

	public static Material fromEntity(pt.isa.mammut.network.models.Material m)
	{
		// The reference is upper-cased, and the trailing true is a fixed value.
		return new Material(m.getId(), m.getReference().toUpperCase(), m.getName(), m.getType(), m.isActive(), m.isNeedSerialNumber(), true);
	}

	public static Material fromEntityUpdate(Material material, pt.isa.mammut.network.models.Material m){
		// Only reference, name, type and the active flag are refreshed on update.
		if(material.getApiId() == m.getId())
		{
			material.setReference(m.getReference().toUpperCase());
			material.setName(m.getName());
			material.setType(m.getType());
			material.setActive(m.isActive());
		}

		return material;
	}

	public static Job fromEntity(pt.isa.mammut.network.models.Job j, JobState jobState, SyncState syncState, User user, Unit unit, Local local)
	{
		// Only the id, type, schedule date, creation date and observations come from the API
		// object. State, sync state, user, unit and local come from the caller, and the remaining
		// nulls and false are fixed.
		return new Job(j.getId(), j.getType().toUpperCase(), null, jobState, j.getDateSchedule(), null, j.getDateCreated(), j.getObservations(), null, null, null, syncState, false, user, unit, local, null);
	}

	public static Job fromEntityUpdate(Job job, pt.isa.mammut.network.models.Job j, User user){
		if(job.getApiId() == j.getId())
		{
			job.setType(j.getType().toUpperCase());
			job.setDateSchedule(j.getDateSchedule());
			// The close date is reset on every matching update, whatever the job held before.
			job.setDateClose(null);
			job.setDateCreated(j.getDateCreated());
			job.setMoreInformation(j.getObservations());

			// A null user leaves the job's current user in place rather than clearing it.
			if(user != null)
				job.setUser(user);
		}

		return job;
	}
}
