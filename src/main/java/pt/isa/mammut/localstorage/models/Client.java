/*
 * Persisted client record with an API id, name and country, plus finders that query the client
 * table by column. It also has helpers that read or change rows in related tables keyed by this
 * client's id. Material links are ClientMaterial rows and sites are Local rows. Both are looked up
 * with this record's getId(), so those helpers need a non-null id.
 */
package pt.isa.mammut.localstorage.models;

import java.util.List;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class Client extends DataRecord {

    public Client() {

    }

    public Client(String apiId, String name, String country) {
        super();
        this.apiId = apiId;
        this.name = name;
        this.country = country;
    }

    private String apiId;
    @SuppressWarnings("unused")
    private String name;
    @SuppressWarnings("unused")
    private String country;

    public static List<Client> findAllByName(String name) {
        return Client.find(Client.class, "name = ?", name);
    }

    /**
     * Returns the first match, or null when the query finds nothing; findFirstByPhone behaves the
     * same way.
     */
    public static Client findFirstByName(String name) {
        List<Client> list = Client.find(Client.class, "name = ?", name);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static List<Client> findAllByCountry(String country) {
        return Client.find(Client.class, "country = ?", country);
    }

    /**
     * A client has no phone of its own: these find the clients of the sites with this phone.
     */
    public static List<Client> findAllByPhone(String phone) {
        return Client.find(Client.class, "id in (select client from local where phone = ?)", phone);
    }

    public static Client findFirstByPhone(String phone) {
        List<Client> list = Client.find(Client.class, "id in (select client from local where phone = ?)", phone);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * The apiId field maps to the api_id column; the result is null when no row matches.
     */
    public static Client findByApiId(String apiId) {
        return ListHelper.firstOfList(find(Client.class, "api_id = ?", apiId));
    }

    /**
     * Needs a non-null id, or getId().toString() throws a NullPointerException.
     */
    public List<ClientMaterial> getMaterials() {
        return ClientMaterial.find(ClientMaterial.class, "client = ?", getId().toString());
    }

    /**
     * Saves a new link row on every call, with no check for an existing one; ClientMaterial.exists
     * can check first.
     */
    public void addMaterial(Material mat) {
        new ClientMaterial(mat, this).save();
    }

    /**
     * Deletes only the first matching link, so if two existed, one remains after the call; does
     * nothing when none match.
     */
    public void removeFromClientMaterialList(Material mat) {
        ClientMaterial cm = ListHelper.firstOfList(ClientMaterial.find(ClientMaterial.class, "material = ? and client = ?",
                mat.getId().toString(), this.getId().toString()));

        if (cm != null) {
            cm.delete();
        }
    }

    public List<Local> getLocals() {
        return Local.find(Local.class, "client = ?", this.getId().toString());
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
