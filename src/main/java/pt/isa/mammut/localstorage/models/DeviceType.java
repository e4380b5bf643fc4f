/*
 * Keeps a device type in the local database with the API's numeric id and its code. The two
 * finders run a query and return the first row of the result through ListHelper.firstOfList.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class DeviceType extends DataRecord {
    private int apiId;
    private String code;
    private String name;

    // constructors
    public DeviceType() {}

    public DeviceType(int apiId, String code, String name) {
        this.apiId = apiId;
        this.code = code;
        this.name = name;
    }

    /**
     * The int id is passed as a string query argument for the api_id column that Sugar makes from
     * the field name.
     */
    public static DeviceType findByApiId(int apiId) {
        List<DeviceType> deviceTypes = find(DeviceType.class, "api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(deviceTypes);
    }

    /**
     * Uppercases the code before matching, as the mappers store codes uppercased; a null code
     * throws.
     */
    public static DeviceType findByCode(String code) {
        // Matching is exact after uppercasing, so the codes stored must already be uppercase.
        List<DeviceType> deviceTypes = find(DeviceType.class, "code = ?", code.toUpperCase());
        return ListHelper.firstOfList(deviceTypes);
    }

    // getters and setters
    public int getApiId() {
        // There is no setter, so the API id is fixed once the record is built.
        return this.apiId;
    }

    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
