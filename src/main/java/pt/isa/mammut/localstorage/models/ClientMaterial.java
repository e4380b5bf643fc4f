/*
 * Link row that joins one Client to one Material, with a lookup for an existing pair.
 */
package pt.isa.mammut.localstorage.models;

import pt.isa.mammut.localstorage.DataRecord;
import pt.isa.mammut.localstorage.ListHelper;

public class ClientMaterial extends DataRecord {

    public ClientMaterial() {
    }

    public ClientMaterial(Material material, Client client) {
        this.material = material;
        this.client = client;
    }

    private Material material;
    private Client client;

    /**
     * Returns the first row for this pair, or null; String.valueOf turns a null id into the text
     * "null" instead of throwing.
     */
    public static ClientMaterial exists(Client client, Material material) {
        return ListHelper.firstOfList(find(ClientMaterial.class, "client = ? and " +
                "material = ?", String.valueOf(client.getId()), String.valueOf(material.getId())));
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
