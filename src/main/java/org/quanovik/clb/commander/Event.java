/*
 * Subcommand that emits a named ClbEvent, either at once or scheduled with --at. It picks the
 * multicast or the per-device call depending on whether the Control is a broadcast target. The
 * name is matched case-insensitively against the enum constants, which printHelp lists in lower
 * case.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import org.quanovik.clb.remote.ClbEvent;
import org.quanovik.clb.remote.Control;

public class Event extends JSubCommandBase {
    @Parameter(description = "<event to emit>", required = true)
    public String event;

    public Event()  {
        super("event");
    }

    /**
     * Any negative value means emit now; zero or greater is passed on as the schedule time.
     */
    @Parameter(names = "--at", description = "Time to schedule")
    public long at = -1;

    @Override
    public String description() {
        return "Emit an event";
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println("Where event may be:");
        for (ClbEvent evt: ClbEvent.values()) {
            System.out.printf(" - %s\n", evt.name().toLowerCase());
        }
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        for (ClbEvent evt: ClbEvent.values()) {
            if (evt.name().equalsIgnoreCase(event)) {
                if (ctrl.isBroadcast()) {
                    if (at < 0) {
                        // The multicast calls are not waited on with get(), unlike the unicast
                        // branch below.
                        ctrl.clb.mcEvent(evt);
                    } else {
                        ctrl.clb.mcSchEvent(evt, at);
                    }
                } else {
                    if (at < 0) {
                        ctrl.clb.event(evt).get();
                    } else {
                        ctrl.clb.schEvent(evt, at).get();
                    }
                }
                return;
            }
        }

        // Reached only when no constant matched; this is printed to stdout without throwing.
        System.out.printf("Event '%s' does not exist\n", event);
    }
}
