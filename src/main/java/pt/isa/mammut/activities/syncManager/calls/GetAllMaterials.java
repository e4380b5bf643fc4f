/*
 * Downloads the full material catalogue, merges it into local storage, and then links every
 * material to every stored client. start queues a single GetMaterialsRequest with both arguments
 * null. callback adds or updates each material by its API id, saves it, and adds a client-material
 * link wherever one is missing. On success the sync moves on through Sync.next. A failed call or a
 * null result logs the parsed errors.
 */
package pt.isa.mammut.activities.syncManager.calls;

import java.util.List;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.R;
import pt.isa.mammut.activities.HomepageActivity;
import pt.isa.mammut.activities.syncManager.ApiToLocalMappers;
import pt.isa.mammut.localstorage.models.Client;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.managers.authentication.SessionsManager;
import pt.isa.mammut.network.events.GetMaterialsEvent;
import pt.isa.mammut.network.models.Material;
import pt.isa.mammut.network.requests.GetMaterialsRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetAllMaterials {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.materials_starting, false);
            MammutApp.getJobManager().addJobInBackground(new GetMaterialsRequest(null, null));
        }
    }

    public static synchronized void callback(GetMaterialsEvent event) {
        Material[] mat = event.getResult();

        if (event.isSuccess() && mat != null) {

            // All clients are read once, before the loop, and the same list is reused for every
            // material.
            List<Client> clients = Client.listAll(Client.class);

            for (Material m : mat) {
                pt.isa.mammut.localstorage.models.Material material = pt.isa.mammut.localstorage.models.Material.findByApiId(m.getId());
                // Looking materials up by API id stops repeated syncs from creating duplicates. A
                // known material is updated from the API copy, and an unknown one is built new.
                if (material == null) {
                    material = ApiToLocalMappers.fromEntity(m);
                } else {
                    material = ApiToLocalMappers.fromEntityUpdate(material, m);
                }
                material.save();

                //Storing Client <-> Materials relations
                if (clients != null && clients.size() > 0) {
                    for (Client client : clients) {
                        ClientMaterial clientMaterial = ClientMaterial.exists(client, material);
                        // ClientMaterial.exists returns null when no link exists, so only missing
                        // links are added. Running the sync again adds no duplicate links.
                        if (clientMaterial == null) {
                            client.addMaterial(material);
                        }
                    }
                }
            }
            SyncLogs.log(R.string.materials_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.materials_error, Utils.parseApiErrors(event), true);
            // On failure the sync is stopped, which finishes it.
            Sync.stop();
        }
    }
}
