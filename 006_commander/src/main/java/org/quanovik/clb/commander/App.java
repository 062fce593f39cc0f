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

/**
 * The App is the main application class for Commander
 */

class App {
    // Definition of function hooks
    private static final SubCommand[] SUBCOMMANDS = {
            new Event(), new ImgBoot(), new ImgDefault(), new ImgList(), new ImgProg(),
            new ImgStop(), new Info(), new Log(), new OptList(), new OptSet(), new Ping(),
            new SfpTune(), new Status(), new VarGet(), new VarSet(), new WrCmd(), new DbgUart(),
            new BpsAlarm("BPD"), new BpsAlarm("BPS3"), new BpsRescue(), new BpsSwitch("BPD"), new BpsSwitch("BPS3")
    };

    // Static variables
    private static Map<String, SubCommand> SCMAP = new HashMap<>();

    // Build the lookup map from command name to subcommand
    static {
        // Keyed by name(), so every entry needs a distinct name; the BPD and BPS3 variants differ
        // only by their "bpd." / "bps3." prefix.
        for (SubCommand sc : SUBCOMMANDS) {
            SCMAP.put(sc.name(), sc);
        }
    }

    // Definition of Main Function, Entry point to the JVM
    public static void main(String[] args) {
        // Set locale so that all locales behave
        // the same way printf is concerned
        Locale.setDefault(Locale.US);

        // Check if invocations with help
        if (args.length == 0 || args.length == 1 && args[0].equals("--help")) {
            // Help is shown with no arguments or a lone --help; commands are listed in SUBCOMMANDS
            // order, not map order.
            System.out.println("cmdr <ip> <command> [parameters]");
            System.out.println("          --help [<command>]");
            System.out.println("          --version");
            System.out.println();
            System.out.println("Commands: ");
            for (SubCommand sc : SUBCOMMANDS) {
                System.out.printf(" %-15s %s\n", sc.name(), sc.description());
            }

        } else if (args.length == 1 && args[0].equals("--version")) {
            System.out.printf("Commander %s, build on %s\n", Library.getVersion(), Library.getBuildDate());


        } else if (args.length >= 2) {
            // Exactly two arguments are needed for per-command help; with more, args[0] is taken
            // as the address even if it is "--help".
            if (args.length == 2 && args[0].equals("--help")) {
                if (SCMAP.containsKey(args[1])) {
                    SCMAP.get(args[1]).printHelp();
                } else {
                    System.out.printf("Unknown command '%s'\n", args[1]);
                }
            } else {
                // See if we know the subcommand, if not error
                if (!SCMAP.containsKey(args[1])) {
                    System.out.printf("Unknown command '%s'\n", args[1]);

                } else {
                    // Get the subcommand
                    SubCommand sc = SCMAP.get(args[1]); // System command
                    // Argument layout is <ip> <command> [parameters...], so command parameters
                    // start at index 2.
                    Control ctrl = null;                // Control class for talking with communication loop

                    // Create control onject
                    try {
                        ctrl = new Control(args[0]);
                        // If not a broadcast we check if connection is working
                        if (!ctrl.isBroadcast()) {
                            // Only non-broadcast targets are probed; get() blocks for the reply
                            // and throws CommandException if none comes, which ends the process
                            // with status 1.
                            ctrl.sys.ping().get();
                        }

                    } catch (IOException | CommandException e) {
                        System.err.printf("Failed to connect to '%s'\n", args[0]);
                        System.exit(1);
                    }

                    //
                    // Execute command
                    //
                    try {
                        // Errors from the command are only printed; execution falls through to
                        // close the control either way.
                        sc.exec(ctrl, Arrays.copyOfRange(args, 2, args.length));

                    } catch (ParameterException e) {
                        System.err.printf("Parameter error: %s\n", e.getMessage());

                    } catch (CommandException ce) {
                        System.err.printf("Command error: %s\n", ce.getMessage());

                    } catch (MessageException me) {
                        System.err.printf("Command error: %s\n", me.getMessage());

                    } catch (IllegalArgumentException e) {
                        // NumberFormatException from Short.parseShort and enum valueOf failures in
                        // subcommands land here.
                        System.err.printf("Argument error: %s\n", e.getMessage());

                    } catch (Exception e) {
                        System.err.printf("Unknown error: %s\n", e.getMessage());
                        e.printStackTrace();
                    }

                    // Closing of ctrl class
                    try {
                        // ctrl cannot be null here: a failed connect already called System.exit
                        // above.
                        ctrl.close();
                    } catch (InterruptedException e) {
                        System.err.printf("Failed to close control: %s\n", e);
                        System.exit(1);
                    }
                } // Known subcommand
            } // (help <command> else)
        } else {
            // Reached only for a single argument other than --help or --version.
            System.err.println("Invalid command-line parameters");
            System.exit(1);
        }
    }
}
