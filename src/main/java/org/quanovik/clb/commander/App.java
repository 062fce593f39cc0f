/*
 * Command-line entry point that picks a sub-command by name, opens a Control to the address given
 * first, and runs the sub-command with the remaining words. Help and version requests are answered
 * before any connection is made. Otherwise the address must answer a ping, unless it is a
 * broadcast address. Errors raised by the sub-command are reported on standard error according to
 * their kind, and the Control is closed afterwards in every case that reaches that point.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.ParameterException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.Library;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.MessageException;

class App {

    /**
     * The order here sets the order of the general help listing, and each entry is also indexed by
     * its name() in SCMAP.
     */
    private static final SubCommand[] SUBCOMMANDS = new SubCommand[] {
        new Event(), new ImgBoot(), new ImgDefault(), new ImgList(),
        new ImgProg(), new ImgStop(), new Info(), new Log(),
        new OptList(), new OptSet(), new Ping(), new SfpTune(),
        new Status(), new VarGet(), new VarSet(), new WrCmd(),
        new DbgUart(), new BpsAlarm(), new BpsRescue(), new BpsSwitch(),
        new LblStatus(), new DbgI2c(), new DbgI2cWrite()
    };

    /**
     * Filled once by the static block below; if two entries shared a name, the later one would
     * replace the earlier.
     */
    private static Map<String, SubCommand> SCMAP = new HashMap();
    static {
        for (SubCommand sc: SUBCOMMANDS)
            SCMAP.put(sc.name(), sc);
    }

    public static void main(String[] args) {
	// A fixed locale keeps printf number formatting independent of the host's default locale.
	Locale.setDefault(Locale.US);

        if (args.length == 0 ||
            (args.length == 1 && args[0].equals("--help"))) {
            System.out.println("cmdr <ip> <command> [parameters]");
            System.out.println("          --help [<command>]");
            System.out.println("          --version");
            System.out.println();
            System.out.println("Commands: ");
            for (SubCommand sc: SUBCOMMANDS)
                System.out.printf(" %-15s %s\n", sc.name(), sc.description());
            return;
        } else if (args.length == 1 && args[0].equals("--version")) {
            System.out.printf("Commander %s, build on %s\n",
                              Library.getVersion(), Library.getBuildDate());
                              return;
        } else if (args.length < 2) {
            System.err.println("Invalid command-line parameters");
            System.exit(1);
        }

        // With --help first, the second word is a command name, e.g. 'cmdr --help bps.switch'
        // prints only that command's help.
        if (args.length == 2 && args[0].equals("--help")) {
            if (SCMAP.containsKey(args[1]))
                SCMAP.get(args[1]).printHelp();
            else
                System.out.printf("Unknown command '%s'\n", args[1]);
            return;
        }

        if (!SCMAP.containsKey(args[1])) {
            System.out.printf("Unknown command '%s'\n", args[1]);
            return;
        }

        SubCommand sc = SCMAP.get(args[1]);

        Control ctrl = null;

        try {
            ctrl = new Control(args[0]);

            // A broadcast address is not pinged; for other addresses the blocking get() makes an
            // unreachable device fail here rather than inside the sub-command.
            if (!ctrl.isBroadcast())
                ctrl.sys.ping().get();
        } catch (IOException|CommandException e) {
            System.err.printf("Failed to connect to '%s'\n", args[0]);
            System.exit(1);
        }

	try {
	    // Only the words after the address and command name are passed on, e.g. for 'cmdr <ip>
	    // bps.switch X on' the sub-command receives ["X", "on"].
	    sc.exec(ctrl, Arrays.copyOfRange(args, 2, args.length));
	} catch (ParameterException e) {
	    System.err.printf("Parameter error: %s\n", e.getMessage());
        } catch (CommandException ce) {
            System.err.printf("Command error: %s\n", ce.getMessage());
        } catch (MessageException me) {
            System.err.printf("Command error: %s\n", me.getMessage());
        } catch (IllegalArgumentException e) {
            System.err.printf("Argument error: %s\n", e.getMessage());
 	} catch (Exception e) {
            System.err.printf("Unknown error: %s\n", e.getMessage());
            e.printStackTrace();
	}

        // Reached after every exception handled above, so the connection is released even when the
        // command failed.
        try {
            ctrl.close();
        } catch (InterruptedException e) {
            System.err.printf("Failed to close control: %s\n", e);
            System.exit(1);
        }
    }
}
