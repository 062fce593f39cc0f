/*
 * Entry point for the command line: the first argument is a device address and the second selects
 * a subcommand by name, which then runs on the remaining arguments over a Control opened to that
 * address. Help and version requests are answered before any connection is made. SUBCOMMANDS fixes
 * the order of the help listing, and SCMAP, filled once in the static block, finds a subcommand by
 * its name. The Control is closed after the subcommand returns or fails.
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

class App
{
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
      new DbgI2c(),
      new DbgI2cWrite()
   };

   private static Map<String, SubCommand> SCMAP = new HashMap<>();

   static
   {
      for ( SubCommand sc : SUBCOMMANDS )
      {
         // Keyed by name(); if two entries shared a name, the later one in the array would replace
         // the earlier.
         SCMAP.put(sc.name(), sc);
      }
   }

   public static void main(String[] args)
   {
      // always use US locale
      Locale.setDefault(Locale.US);
      // With no arguments or a lone --help, every subcommand is listed in array order.
      if (args.length == 0 || (args.length == 1 && args[0].equals("--help"))) {
         System.out.println("cmdr <ip> <command> [parameters]");
         System.out.println("          --help [<command>]");
         System.out.println("          --version");
         System.out.println();
         System.out.println("Commands: ");
         for (SubCommand sc : SUBCOMMANDS)
         {
            System.out.printf(" %-15s %s\n", sc.name(), sc.description());
         }
         return;
      }
      
      if (args.length == 1 && args[0].equals("--version"))
      {
         System.out.printf("Commander %s, build on %s\n", Library.getVersion(), Library.getBuildDate());
         return;
      }
      
      // From here on, at least an address and a command are needed; any other single argument
      // exits with status 1.
      if (args.length < 2)
      {
         System.err.println("Invalid command-line parameters");
         System.exit(1);
      }

      // "--help <command>" puts the flag where the address would be, so it must be checked before
      // args[0] is used as an address.
      if (args.length == 2 && args[0].equals("--help"))
      {
         if (SCMAP.containsKey(args[1]))
         {
            SCMAP.get(args[1]).printHelp();
         }
         else
         {
            System.out.printf("Unknown command '%s'\n", args[1]);
         }

         return;
      }

      if (!SCMAP.containsKey(args[1]))
      {
         System.out.printf("Unknown command '%s'\n", args[1]);
         return;
      }

      SubCommand sc = SCMAP.get(args[1]);

      Control ctrl = null;
      try
      {
         ctrl = new Control(args[0]);
         // Broadcast controls skip the ping; otherwise get() blocks for the reply, so an
         // unreachable device is reported here rather than inside a subcommand.
         if(!ctrl.isBroadcast())
             ctrl.sys.ping().get(); /* Make sure we connected succesfully */
      }
      catch (IOException | CommandException e)
      {
         System.err.printf("Failed to connect to '%s'\n", args[0]);
         System.exit(1);
      }

      try
      {
         sc.exec(ctrl, Arrays.copyOfRange(args, 2, args.length));
      }
      catch (CommandException ce)
      {
         System.err.printf("Command error: %s\n", ce.getMessage());
      }
      catch (MessageException me)
      {
          System.err.printf("Command error: %s\n", me.getMessage());
      }
      catch (IllegalArgumentException e)
      {
         System.err.printf("Argument error: %s\n", e.getMessage());
         e.printStackTrace();
      }
      catch (Exception e) {
         System.err.printf("Unknown error: %s\n", e.getMessage());
         e.printStackTrace();
      }

      try
      {
         // Reached after every outcome of exec, since each Exception is caught above.
         ctrl.close();
      }
      catch (InterruptedException e)
      {
         System.err.printf("Failed to close control: %s\n", e);
         System.exit(1);
      }
   }
}
