/*
 * Debug subcommand "dbg.uart" that sends each positional string on the UART chosen by --idx
 * (default 2). Before each send, and once after the last, it polls uartRx and prints what it gets
 * until a read returns an empty string.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.Control;

public class DbgUart extends JSubCommandBase {
    public DbgUart() {
        super("dbg.uart");
    }

    /**
     * Each entry is sent as one transmission; with no entries the command only drains and prints
     * pending input.
     */
    @Parameter(description = "\"<string to send>\" \"<string to send>\"", required = false)
    public List<String> strings = new ArrayList<String>();

    @Parameter(names = "--idx", description = "UART index to use")
    public int idx = 2;

    @Override
    public String description() {
        return "Execute uart transactions [debug function]";
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        System.out.printf("Hi, this is aart.... UART index: %d\n", idx);
        for (String string: strings) {
            // Draining first means the RX lines printed come from earlier traffic, not from the
            // string about to be sent.
            String resp = ctrl.dbg.uartRx(idx).get();
                        // read all pending strings before sending
            while (!resp.isEmpty()) {
                System.out.printf("RX: %s\n", resp);
                resp = ctrl.dbg.uartRx(idx).get();
            }

            System.out.printf("TX: %s\n", string);
            ctrl.dbg.uartTx(idx, string).get();

        }
        // continue dumping uart until empty
        String resp = ctrl.dbg.uartRx(idx).get();
        while (!resp.isEmpty()) {
            System.out.printf("RX: %s\n", resp);
            resp = ctrl.dbg.uartRx(idx).get();
        }

    }
}
