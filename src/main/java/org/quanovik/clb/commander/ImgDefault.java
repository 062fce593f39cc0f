/*
 * Subcommand that reads the device's runtime configuration and either prints its default image or,
 * given one number, writes the configuration back with that image as the default. The whole
 * RtConfig fetched first is sent back with only rtImage changed, so its other fields keep their
 * current values.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;

public class ImgDefault implements SubCommand {
    @Override
    public String name() {
        return "img.default";
    }

    @Override
    public String description() {
        return "Set/Read default runtime image";
    }

    @Override
    public void printHelp() {
        System.out.println("cmdr <ip> img.default [default]");
        System.out.println("Without an argument it shows the default ");
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        // Get the current config
        CmdSystem.RtConfig rt = ctrl.sys.getRtConfig().get();

        if (args.length == 0) {
            System.out.printf("Default image: %d\n", rt.rtImage);
        } else if (args.length == 1) {
            int i;
            try {
                i = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Image [default] must be a number");
            }

            // Only slots 1 to 3 are accepted here; slot 0, which img.prog treats as the golden
            // image, cannot be made the default.
            if (i < 1 || i > 3) {
                throw new RuntimeException("Default image must be in range 1 to 3");
            }

            rt.rtImage = (short)i;
            ctrl.sys.setRtConfig(rt);
        } else {
            // Two or more arguments end up here.
            throw new IllegalArgumentException("Expected either no, or a 0 argument");
        }
    }
}
