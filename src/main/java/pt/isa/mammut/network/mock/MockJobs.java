/*
 * Builds hard-coded Job objects and derives cancel and close replies from them. getDummyJobs
 * creates a fresh list on every call, pairing each job with a local and a unit looked up by the
 * loop index. getDummyJob, getDummyCancelJob and getDummyCloseJob each rebuild that list and pick
 * an entry by position. Two jobs take the current time, so their date strings change from call to
 * call.
 */
package pt.isa.mammut.network.mock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.network.models.CancelJob;
import pt.isa.mammut.network.models.CloseJob;
import pt.isa.mammut.network.models.Job;

public abstract class MockJobs {

    public static List<Job> getDummyJobs() {

        List<Job> jobs = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        // Formats the current time in the same year-month-day, 'T', hour-minute-second shape as
        // the fixed date strings below, using the default time zone of Calendar.getInstance().
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setCalendar(c);

        // Runs for i from 1 to 11, so the default branch is never taken; case 1 adds two jobs,
        // giving twelve entries, with both i = 1 jobs at positions 0 and 1.
        for (int i = 1; i <= 11; i++) {
            switch (i) {
                case 2:
                    // Observation strings may hold HTML markup and newlines, as here and in cases
                    // 9 and 11; they are stored exactly as written.
                    jobs.add(new Job(125084, "2010-03-10T17:49:00", null, null,JobType.MAINTENANCE.toString(), "<b>More information de cenas</b>", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 3:
                    jobs.add(new Job(125085, "2010-03-10T17:52:00", null, null, JobType.MAINTENANCE.toString(), "ghjjhghgj", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 4:
                    // Unlike most jobs this one sets the third date argument; cases 6, 9, 10 and
                    // 11 set it as well.
                    jobs.add(new Job(180814, "2012-07-23T12:25:00", "2015-03-13T00:00:00", null, JobType.MAINTENANCE.toString(), "Change Equipment(0526A).Change Sensor ( sensor Rochester Júnior, canal 1. sensor (R) Rochester Júnior, canal 25463.).Bat: 3,2v GSM: 24", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                // The switch picks by value, so placing case 1 after case 4 does not change the
                // list order; both jobs share the local and unit looked up for i = 1.
                case 1:
                    jobs.add(new Job(72102, "2007-07-22T00:00:00", null, null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    jobs.add(new Job(72103, "2007-07-23T00:00:00", null, null, JobType.MAINTENANCE.toString(), "Automatic (SAME LOCAL/UNIT)", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 5:
                    jobs.add(new Job(219501, "2014-02-07T09:50:00", null, null, JobType.MAINTENANCE.toString(), "teste de manutencao TESTUSER", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 6:
                    jobs.add(new Job(221842, "2014-03-19T09:02:00", "2014-12-11T00:00:00", null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 7:
                    jobs.add(new Job(234699, "2014-09-26T12:30:00", null, null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 8:
                    jobs.add(new Job(234793, "2014-09-26T12:31:00", null, null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 9:
                    jobs.add(new Job(241502, "2014-12-17T12:42:00", "2015-03-25T00:00:00", null, JobType.MAINTENANCE.toString(), "<b>\nCausa Avaria: \n</b>\nOutro\n<b>\nNotas adicionais: </b>Equip.  V5 A instalação de Aveiro (Forca) está concluída, queiram pf re-agendar esta intervenção e informar-nos.<b>\nOutras informações: </b>Bat: 3,5V / GSM: 18", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 10:
                    // The third argument is the time of the call, formatted by df.
                    jobs.add(new Job(242328, "2014-12-30T15:22:00", df.format(new Date()), null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                case 11:
                    // Both date arguments use the current time; they are formatted by two separate
                    // calls, so they can differ if a second boundary passes between them.
                    jobs.add(new Job(242385,  df.format(new Date()),  df.format(new Date()), null, JobType.MAINTENANCE.toString(), "<b>\nCausa Avaria: \n</b>\nFalhas de Hardware; falha de comunicação rádio \n<b>\nNotas adicionais: </b>Canal assinalado com dados inválidos e leituras a 0cm. Verificar e substituir.<b>\nOutras Notas: \n</b>\nTrocar Sensor de (R) Ultras&#243;nico ( Entrada: 1 : 24813 )\n\n<b>\nOutras informações: </b>Bat: 2,9V / GSM: 25", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
                default:
                    jobs.add(new Job(72102, "2007-07-22T00:00:00", null, null, JobType.INSTALLATION.toString(), "Automatic Site Creation", MockLocal.getDummyLocal(i), MockUnit.getDummyUnit(i)));
                    break;
            }
        }

        return jobs;
    }

    public static Job getDummyJob(final int id) {
        // The whole list is rebuilt here, so the two time-based jobs carry the time of this call.
        List<Job> jobsList = getDummyJobs();

        // Ids 1 to 11 index straight into the twelve-entry list, so id 1 gives job 72103, id 2
        // gives job 125084 and id 11 gives job 242385; 0, negatives and anything above 11 give
        // null.
        return (id > 0 && id <= 11) ? jobsList.get(id) : null;
    }

    public static CancelJob getDummyCancelJob(final int id) {
        List<Job> jobsList = getDummyJobs();

        // Same id range and mapping as getDummyJob; the CancelJob copies the chosen job's id,
        // creation date, observations and local, e.g. id 2 gives a CancelJob for job 125084.
        return (id > 0 && id <= 11) ? new CancelJob(jobsList.get(id).getId(),jobsList.get(id).getDateCreated(),jobsList.get(id).getObservations(),jobsList.get(id).getLocal()) : null;
    }

    public static CloseJob getDummyCloseJob(final int id) {
        List<Job> jobsList = getDummyJobs();

        // Same id range and mapping; the first two arguments are each a separate call to
        // MockMaterials.getDummyActiveMaterials, followed by the chosen job's creation date,
        // observations, id, local and unit.
        return (id > 0 && id <= 11) ? new CloseJob(MockMaterials.getDummyActiveMaterials(),MockMaterials.getDummyActiveMaterials(),jobsList.get(id).getDateCreated(),jobsList.get(id).getObservations(),jobsList.get(id).getId(),jobsList.get(id).getLocal(),jobsList.get(id).getUnit()) : null;
    }

}
