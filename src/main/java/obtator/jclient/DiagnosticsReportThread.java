/*
 * Background thread that sends a prepared diagnostics report as soon as the program's diagnostics
 * service exists. It polls ProgramUtils.getDiagnostics every 100 ms until it is non-null, then
 * submits the report and logs through the static logger of LoginTimeMonitor.
 */
package obtator.jclient;

import obtator.jutils.IDiagnostics;
import obtator.jutils.NamedThread;
import obtator.jutils.ProgramUtils;
import obtator.jutils.SLogging;

class DiagnosticsReportThread extends NamedThread {

    final LoginTimeMonitor owner;

    final SLogging.DiagnosticsReport report;

    DiagnosticsReportThread(LoginTimeMonitor owner, String name, SLogging.DiagnosticsReport report) {
        super(name);
        this.owner = owner;
        this.report = report;
    }

    @Override
    public void run() {
        int[] guard = ManagedDialog.getGuardState();
        // There is no timeout. If diagnostics never becomes available, the thread keeps polling
        // and the report is never sent.
        while (ProgramUtils.getDiagnostics() == null) {
            sleepMillis(100L);
            if (guard != null) {
                return;
            }
            if (guard != null) {
                break;
            }
        }
        IDiagnostics diagnostics;
        if (guard == null) {
            if (ProgramUtils.getDiagnostics() == null) {
                return;
            }
            diagnostics = ProgramUtils.getDiagnostics();
        } else {
            diagnostics = ProgramUtils.getDiagnostics();
        }
        // The report is sent only after the loop has seen a non-null service.
        diagnostics.report(this.report, false);
        LoginTimeMonitor.logger.info("Report sent");
    }
}
