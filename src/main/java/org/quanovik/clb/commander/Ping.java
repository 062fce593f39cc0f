/*
 * Subcommand that sends one ping with batch mode off and prints the round-trip time in
 * milliseconds, or "Ping failed" on a CommandException.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;

public class Ping implements SubCommand {
    @Override
    public String name() {
        return "ping";
    }

    @Override
    public String description() {
        return "Execute a ping command";
    }

    @Override
    public void printHelp() {
        System.out.println("No more help available");
    }

    @Override
    public void exec(Control ctrl, String[] args) {
        ctrl.setBatchMode(false);
        try {
            long t = System.nanoTime();
            ctrl.sys.ping().get();
            // For example, 1,234,567 ns elapsed prints as "1.235 ms".
            t = System.nanoTime() - t;
            System.out.printf("Ping success, %.3f ms\n", t / 1000000.0);
        } catch (CommandException e) {
            System.out.println("Ping failed");
        }
    }
}
