/*
 * Runs one device command from the command line: the first argument is the device address, the
 * second picks a SubCommand by its name, and the rest go to that command. The static block builds
 * a name lookup from the fixed command array before main runs. main first handles the help and
 * version forms, then opens a Control, pings it, runs the chosen command, reports any error by
 * kind, and closes the connection.
 */
package org.quanovik.clb.commander;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.Library;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.MessageException;

class App {
    /**
     * The order here is the order of the help listing; commands are looked up by name(), so if two
     * shared a name the later one would replace the earlier in the map.
     */
    private static final SubCommand[] SUBCOMMANDS = new SubCommand []{
            new Event(),
            new ImgBoot(),
            new ImgList(),
            new ImgProg(),
            new Log(),
            new OptList(),
            new OptSet(),
            new Ping(),
            new Status(),
            new VarGet(),
            new VarSet()
    };

    /**
     * Filled once by the static block below and only read afterwards, keyed by the command name
     * given as the second argument.
     */
    private static Map<String, SubCommand> SCMAP = new HashMap<>();

    static {
        for (SubCommand sc : SUBCOMMANDS) {
            SCMAP.put(sc.name(), sc);
        }
    }

    public static void main(String[] args)  {
        // No arguments, or a lone "--help", prints usage and the command list instead of
        // connecting.
        if (args.length == 0 || (args.length == 1 && args[0].equals("--help"))) {
            System.out.println("clb <ip> <command> [parameters]");
            System.out.println("          --help [<command>]");
            System.out.println();
            System.out.println("Commands: ");
            for (SubCommand sc: SUBCOMMANDS) {
                System.out.printf(" %-10s %s\n", sc.name(), sc.description());
            }
        } else if (args.length == 1 && args[0].equals("--version")) {
            System.out.printf("Commander %s, build on %s", Library.getVersion(), Library.getBuildDate());
        } else if (args.length >= 2) {
            // Exactly "--help <command>" prints that command's help without connecting; any other
            // two-or-more form treats the first argument as the address.
            if (args.length == 2 && args[0].equals("--help")) {
                if (!SCMAP.containsKey(args[1])) System.out.printf("Unknown command '%s'\n", args[1]);
                else SCMAP.get(args[1]).printHelp();
            } else {
                if (!SCMAP.containsKey(args[1])) {
                    System.out.printf("Unknown command '%s'\n", args[1]);
                } else {
                    SubCommand sc = SCMAP.get(args[1]);
                    Control ctrl = null;
                    try {
                        // Connecting and pinging happen before the command runs, so an unreachable
                        // device exits with status 1 and the command is never invoked.
                        ctrl = new Control(args[0]);
                        ctrl.sys.ping().get(); // ping to see if reachable
                    } catch (IOException | CommandException e) {
                        System.err.printf("Failed to connect to '%s'\n", args[0]);
                        System.exit(1);
                    }

                    try {
                        // The command sees only the arguments after the address and the name, e.g.
                        // "clb <ip> var.get foo bar" passes ["foo", "bar"].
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
                        ctrl.close();
                    } catch (InterruptedException e) {
                        System.err.printf("Failed to close control: %s\n", e);
                        System.exit(1);
                    }
                }
            }
        } else {
            // Reached by a single argument other than "--help" or "--version".
            System.err.println("Invalid command-line parameters");
            System.exit(1);
        }
    }
}
