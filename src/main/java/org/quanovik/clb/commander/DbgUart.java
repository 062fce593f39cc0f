/*
 * Debug subcommand that sends each positional string over one UART on the device and prints what
 * the device has received on that UART. Before each transmit, and once more after the last one, it
 * calls uartRx repeatedly until it returns an empty string.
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
     * JCommander collects the positional strings in order; with none given, exec only drains the
     * receive side once.
     */
    @Parameter(description = "\"<string to send>\" \"<string to send>\"", required = false)
    public List<String> strings = new ArrayList<>();

    /**
     * UART 2 is used when --idx is not given.
     */
    @Parameter(names = "--idx", description = "UART index to use")
    public int idx = 2;

    @Override
    public String description() {
        return "Execute uart transactions [debug function]";
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        // Print any pending messages in the rx buffer before each transmit
        for (String string: strings) {
            String resp = ctrl.dbg.uartRx(idx).get();
            while (!resp.isEmpty()) {
                System.out.printf("RX: %s\n", resp);
                resp = ctrl.dbg.uartRx(idx).get();
            }
            System.out.printf("TX: %s\n", string);
            ctrl.dbg.uartTx(idx, string).get();
        }

        // This final drain shows replies to the last string sent, but it stops at the first empty
        // response, so text arriving later is not printed.
        String resp = ctrl.dbg.uartRx(idx).get();
        while (!resp.isEmpty()) {
            System.out.printf("RX: %s\n", resp);
            resp = ctrl.dbg.uartRx(idx).get();
        }
    }
}
