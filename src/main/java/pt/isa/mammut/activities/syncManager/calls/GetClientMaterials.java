/*
 * Fetches the materials used by each stored client, one client at a time, and records the links
 * locally. start lists all clients and queues a request for the first one with next index 1.
 * callback handles the client at index minus one. It saves any material not yet known by API id,
 * links it to that client, and then queues the next client or calls Sync.next after the last. A
 * failed call stops the whole sync, so later clients are not fetched.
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
import pt.isa.mammut.network.events.GetClientMaterialsEvent;
import pt.isa.mammut.network.models.Material;
import pt.isa.mammut.network.requests.GetClientMaterialsRequest;
import pt.isa.mammut.utils.SyncLogs;
import pt.isa.mammut.utils.Utils;

public abstract class GetClientMaterials {
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
            HomepageActivity.syncAnimation();

            SyncLogs.log(R.string.client_materials_starting, false);
            List<Client> clients = Client.listAll(Client.class);

            // With no clients there is nothing to fetch, and the sync moves straight on.
            if (clients != null && clients.size() > 0) {
                MammutApp.getJobManager().addJobInBackground(new GetClientMaterialsRequest(clients.get(0).getApiId(), clients, 1));
            } else {
                SyncLogs.log(R.string.client_materials_no_materials_to_sync, false);
                Sync.next();
            }

        }
    }

    public static synchronized void callback(GetClientMaterialsEvent event) {
        Material[] mat = event.getResult();
        List<Client> clientList = (List<Client>) event.getList();
        int actualListIndex = event.getActualListIndex();

        if (event.isSuccess() && mat != null) {
            for (Material m : mat) {
                pt.isa.mammut.localstorage.models.Material material = pt.isa.mammut.localstorage.models.Material.findByApiId(m.getId());
                // Unlike the full catalogue download, a material that is already stored is left
                // unchanged here. Only unknown materials are created.
                if (material == null) {
                    material = ApiToLocalMappers.fromEntity(m);
                    material.save();
                }

                ClientMaterial clientMaterial = ClientMaterial.exists(clientList.get(actualListIndex - 1), material);
                if (clientMaterial == null) {
                    clientList.get(actualListIndex - 1).addMaterial(material);
                }
            }

            // An empty result still counts as success. It is logged as a warning with the client's
            // name, and the chain continues.
            if (mat.length <= 0) {
                SyncLogs.log(R.string.client_materials_warning, clientList.get(actualListIndex - 1).getName(), false);
            } else {
                SyncLogs.log(R.string.client_materials_finish, clientList.get(actualListIndex - 1).getName(), false);
            }


            // Example with two clients: the callback with index 1 handles client 0 and queues
            // client 1 with index 2. The callback with index 2 handles client 1, and because 2 < 2
            // is false the step ends.
            if (actualListIndex < clientList.size()) {
                MammutApp.getJobManager()
                        .addJobInBackground(new GetClientMaterialsRequest(clientList.get(actualListIndex).getApiId(), clientList, actualListIndex + 1));
            } else {
                SyncLogs.log(R.string.client_materials_finish2, false);
                Sync.next();
            }
        } else {
            SyncLogs.log(R.string.client_materials_error, clientList.get(actualListIndex - 1).getName() + Utils.parseApiErrors(event), true);
            // Unlike the job upload steps, a failure here does not move on to the next client.
            Sync.stop();
        }

    }
}
