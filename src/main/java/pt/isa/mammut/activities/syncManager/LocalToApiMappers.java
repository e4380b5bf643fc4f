/*
 * Converts local storage models back into network models, mainly to build the cancel and close
 * requests sent for a job. fromEntityCancel and fromEntityClose read the job and hand its parts to
 * the overloaded fromEntity methods for the local, unit, devices, materials and client. Links to
 * other records are sent as their apiId values. Nothing is saved here; each call only builds new
 * network objects.
 */
package pt.isa.mammut.activities.syncManager;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.network.models.CancelJob;
import pt.isa.mammut.network.models.Client;
import pt.isa.mammut.network.models.CloseJob;
import pt.isa.mammut.network.models.Coordinate;
import pt.isa.mammut.network.models.Device;
import pt.isa.mammut.network.models.Local;
import pt.isa.mammut.network.models.Material;
import pt.isa.mammut.network.models.Unit;

public abstract class LocalToApiMappers {
	/**
	 * The malfunction and local are sent as null when the job has none.
	 */
	public static CancelJob fromEntityCancel(Job j) {
		Local local = null;
		Integer malfunctionId = null;

		if(j.getLocal() != null)
			local = fromEntity(j.getLocal());

		if(j.getMalfunction() != null)
			malfunctionId = j.getMalfunction().getApiId();

		return new CancelJob(malfunctionId, j.getDateClose(), j.getObservations(), local);
	}

	public static CloseJob fromEntityClose(Job j) {
		Local local = null;
		Unit unit = null;
		// Both lists start empty, but only the removed list is turned into null when empty. For
		// example, a job with two added and no removed materials sends a two-item added list and a
		// null removed list.
		List<Material> materialAdded = new ArrayList<>();
		List<Material> materialRemoved = new ArrayList<>();
		Integer malfunctionId = null;

		if(j.getLocal() != null)
			local = fromEntity(j.getLocal());

		if(j.getUnit() != null)
			unit = fromEntity(j.getUnit());

		if(j.getMaterialAdded() != null)
			for (JobMaterialAdded mA :j.getMaterialAdded())
				materialAdded.add(fromEntity(mA.getMaterial(), mA.getSerialNumber()));

		if(j.getMaterialRemoved() != null)
			for (JobMaterialRemoved mR : j.getMaterialRemoved())
				materialRemoved.add(fromEntity(mR.getMaterial(), mR.getSerialNumber()));

		if(j.getMalfunction() != null)
			malfunctionId = j.getMalfunction().getApiId();

		return new CloseJob(materialAdded, materialRemoved.size() == 0 ? null : materialRemoved, j.getDateClose(), j.getObservations(), malfunctionId, local, unit);
	}

	public static Local fromEntity(pt.isa.mammut.localstorage.models.Local l) {
		Coordinate coords = null;

		if (l.getGpsCoordinates() != null) {
			// Longitude goes first, then latitude. Each value is turned into a string and parsed
			// as a float before being widened into the double array, so it carries float
			// precision.
			coords = new Coordinate(l.getGpsCoordinates().getType(), new double[]{Float.valueOf(String.valueOf(l.getGpsCoordinates().getLongitude())), Float.valueOf(String.valueOf(l.getGpsCoordinates().getLatitude()))});
		}

		// The local's apiId is sent as its id, and the client is mapped through
		// fromEntity(Client).
		return new Local(l.getName(), l.getApiId(), coords, l.getAddress(), l.getPostalCode(), l.getCity(), l.getObservations(), fromEntity(l.getClient()),
				l.getPhone(), l.getSid(), l.getResponsible(), l.getExternalReference());
	}

	public static Unit fromEntity(pt.isa.mammut.localstorage.models.Unit u) {
		List<Device> devices = new ArrayList<>();

		// Each device is mapped through fromEntity(Device), so the unit always carries a non-null
		// device list, empty when there are no devices.
		for (pt.isa.mammut.localstorage.models.Device device : u.getDevices())
			devices.add(fromEntity(device));

		return new Unit(u.getPhone(), u.getMaterialId(), u.getUnitTypeId(), u.getImei(), u.getNetworkSignalQuality(),
				u.getBatteryLevel(), devices, u.getFirmwareVersion());
	}

	public static Device fromEntity(pt.isa.mammut.localstorage.models.Device device) {
		 // Tank, sensor and device types are sent as their API ids, or null when the local link is
		 // missing.
		 return new Device(
			 device.getApiId(),
			 device.getName(),
			 device.getTankType() != null ? device.getTankType().getApiId() : null,
			 device.getTankCapacity(),
			 device.getChannel(),
			 device.getEntry(),
			 device.getSerialNumber(),
			 device.getSensorType() != null ? device.getSensorType().getApiId() : null,
			 device.getValueRead(),
			 device.getValueSms(),
			 device.getDeviceType() != null ? device.getDeviceType().getApiId() : null,
			 device.getConversionFactor(),
			 device.getMeterReading(),
			 device.getFabricName()
		 );
	}

	public static Material fromEntity(pt.isa.mammut.localstorage.models.Material m, String serialNumber) {
		// The reference is upper-cased, matching how ApiToLocalMappers stores it.
		return new Material(m.getApiId(), serialNumber, m.getReference().toUpperCase(), m.getName(), m.getType(), m.isActive(), m.isNeedSerialNumber());
	}

	public static Client fromEntity(pt.isa.mammut.localstorage.models.Client c){
		// The local apiId is sent as the client id.
		return new Client(c.getApiId(), c.getName(), c.getCountry());
	}

}
