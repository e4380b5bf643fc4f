/*
 * Supplies hard-coded Client objects: getDummyClient maps an id to one of five fixed clients, and
 * getDummyClients gathers them into a new list by calling it once per index.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.Client;

public abstract class MockClient {

    public static Client getDummyClient(int id) {

        Client client ;

        // Each client is reachable both by a position 1 to 5 and by its own id, e.g. 3 and 61 both
        // give client 61; any other id falls back to client 91.
        switch (id) {
            case 91:
            case 1:
                client = new Client("91", "ZPosi\u00E7\u00F5es nao Instaladas", "Portugal");
                break;
            case 88:
            case 2:
                client = new Client("88", "Cliente (Testes)", "Portugal");
                break;
            case 61:
            case 3:
                client = new Client("61", "Sample Propane Co", "United States of America");
                break;
            case 89:
            case 4:
                client = new Client("89", "Acme Fuels", "Portugal");
                break;
            case 72:
            case 5:
                client = new Client("72", "Example Lubricants", "Belgium");
                break;
            default:
                client = new Client("91", "ZPosi\u00E7\u00F5es nao Instaladas", "Portugal");
                break;
        }

        return client;
    }

    public static List<Client> getDummyClients() {

        List<Client> clients = new ArrayList<>();

        // The loop starts at 0, which hits the default branch, so the list holds six entries with
        // client 91 at positions 0 and 1.
        for (int i = 0; i <= 5; i++) {
            clients.add(getDummyClient(i));
        }

        return clients;
    }
}
