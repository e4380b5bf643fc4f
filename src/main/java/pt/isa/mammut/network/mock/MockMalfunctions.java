/*
 * Returns the fixed malfunction catalogue that the mock service serves from its malfunction
 * endpoint, as a newly built list on each call, so a caller may modify it without affecting later
 * calls.
 */
package pt.isa.mammut.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.mammut.network.models.MalFunction;

public abstract class MockMalfunctions {
    /**
     * Thirteen entries in insertion order with non-contiguous ids. Codes starting C_ carry the
     * flags true/false, codes starting M_ carry false/true, and the rest false/false. The code
     * M_AVS appears under both id 12 and id 25, so only the id picks out a single entry.
     */
    public static List<MalFunction> getDummyMalFunctions() {
        List<MalFunction> malfunctionsList = new ArrayList<>();
        malfunctionsList.add(new MalFunction(2, "M_BAT", "Troca de bateria", false, true));
        malfunctionsList.add(new MalFunction(3, "C_BOX", "Arqueta com água", true, false));
        malfunctionsList.add(new MalFunction(7, "M_GSM", "Problemas de rede GSM ou problemas de cartão", false, true));
        malfunctionsList.add(new MalFunction(8, "RCH", "Avaria de sensor rádio", false, false));
        malfunctionsList.add(new MalFunction(9, "VDL", "Vandalismo", false, false));
        malfunctionsList.add(new MalFunction(11, "M_INS", "Instalação incorrecta", false, true));
        malfunctionsList.add(new MalFunction(12, "M_AVS", "Troca de equipamento", false, true));
        malfunctionsList.add(new MalFunction(13, "C_MNE", "Não foi possível efetuar manutenção", true, false));
        malfunctionsList.add(new MalFunction(16, "C_NEQ", "Tanque desactivado / Retirar equipamento", true, false));
        malfunctionsList.add(new MalFunction(24, "M_PBH", "Equipamento com água/humidade", false, true));
        malfunctionsList.add(new MalFunction(25, "M_AVS", "Tipo de Sensor", false, true));
        malfunctionsList.add(new MalFunction(26, "SMA", "Sem motivo aparente", false, false));
        malfunctionsList.add(new MalFunction(27, "M_OCA", "Outras Causas", false, true));
        return malfunctionsList;
    }
}
