/*
 * Keeps a tank type in the local database with the API's numeric id, a code and a name.
 * findByApiId returns the first row whose api_id column matches, through ListHelper.firstOfList.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class TankType extends DataRecord {
    private int apiId;
    private String code;
    private String name;

    // constructors
    public TankType() {}

    public TankType(int apiId, String code, String name) {
        this.apiId = apiId;
        this.code = code;
        this.name = name;
    }

    public static TankType findByApiId(int apiId) {
        // The id is passed as a string query argument for the api_id column.
        List<TankType> tankTypes = find(TankType.class, "api_id = ?", Integer.toString(apiId));
        return ListHelper.firstOfList(tankTypes);
    }

    // getters and setters
    public int getApiId() {
        // There is no setter; the API id is set only by the constructor.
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
