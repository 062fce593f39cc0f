/*
 * Entry point of the commander tool. It either prints usage, the version or one command's help, or
 * it looks up the subcommand named by the second argument, opens a Control to the address in the
 * first, and runs the subcommand with the remaining arguments. Subcommands are registered once in
 * SUBCOMMANDS and indexed by name in SCMAP by the static initializer, so adding a command means
 * adding an instance to the array. Errors raised by a subcommand are printed to stderr without
 * changing the exit status. Only a failed connection or a failed close exits with 1.
 */
package org.quanovik.clb.commander;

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
    private final static SubCommand[] SUBCOMMANDS = {
      new Event(),
      new ImgBoot(),
      new ImgDefault(),
      new ImgList(),
      new ImgProg(),
      new ImgStop(),
      new Info(),
      new Log(),
      new OptList(),
      new OptSet(),
      new Ping(),
      new SfpTune(),
      new Status(),
      new VarGet(),
      new VarSet(),
      new WrCmd(),
      new DbgUart(),
    };

    private static Map<String, SubCommand> SCMAP = new HashMap<>();

    static {
        for (SubCommand sc: SUBCOMMANDS) {
            // Names must be unique: a later entry with the same name replaces the earlier one in
            // the map, although both still appear in the usage list.
            SCMAP.put(sc.name(), sc);
        }
    }


    public static void main(String[] args) {
        // Fixing the US locale makes printf use '.' as the decimal separator in every subcommand's
        // output, for example the ping time.
        Locale.setDefault(Locale.US);
        if (args.length == 0 || (args.length == 1 && args[0].equals("--help"))) {
            System.out.println("cmdr <ip> <command> [parameters]");
            System.out.println("          --help [<command>]");
            System.out.println("          --version");
            System.out.println();
            System.out.println("Commands: ");
            for (SubCommand sc: SUBCOMMANDS) {
                System.out.printf(" %-15s %s\n", sc.name(), sc.description());
            }
        } else if (args.length == 1 && args[0].equals("--version")) {
            System.out.printf("Commander %s, build on %s\n", Library.getVersion(), Library.getBuildDate());
        } else if (args.length < 2) {
            System.err.println("Invalid command-line parameters");
            System.exit(1);
        } else if (args.length == 2 && args[0].equals("--help")) {
            if (SCMAP.containsKey(args[1])) {
                SCMAP.get(args[1]).printHelp();
            } else {
                System.out.printf("Unknown command '%s'\n", args[1]);
            }
        } else if (!SCMAP.containsKey(args[1])) {
            System.out.printf("Unknown command '%s'\n", args[1]);
        } else {
            SubCommand sc = SCMAP.get(args[1]);
            Control ctrl = null;
            try {
                // A unicast target must answer a ping before the command runs; if the connection
                // or the ping fails, the program exits with 1, so ctrl is never null below.
                ctrl = new Control(args[0]);
                // Only unicast targets can answer a ping
                if (!ctrl.isBroadcast()) {
                    ctrl.sys.ping().get();
                }
            } catch ( IOException | CommandException e) {
                System.err.printf("Failed to connect to '%s'\n", args[0]);
                System.exit(1);
            }

            try {
                sc.exec(ctrl, Arrays.copyOfRange(args, 2, args.length));
            } catch (CommandException ce) {
                System.err.printf("Command error: %s\n", ce.getMessage());
            } catch (MessageException me) {
                System.err.printf("Command error: %s\n", me.getMessage());
            } catch (IllegalArgumentException e) {
                System.err.printf("Argument error: %s\n", e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                System.err.printf("Unknown error: %s\n", e.getMessage());
                e.printStackTrace();
            }
            try {
                // Every exception from exec is caught above, so the Control is closed whether the
                // command succeeded or failed.
                ctrl.close();
            } catch (InterruptedException e) {
                System.err.printf("Failed to close control: %s\n", e);
                System.exit(1);
            }
        }
    }
}
