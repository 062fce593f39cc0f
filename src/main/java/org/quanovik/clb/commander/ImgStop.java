/*
 * Subcommand img.stop calls stopGolden on the device and ignores any arguments.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.Control;

public class ImgStop implements SubCommand {
    @Override
    public String name() {
        return "img.stop";
    }

    @Override
    public String description() {
        return "Stop booting to the runtime image";
    }

    @Override
    public void printHelp() {
        System.out.println("No more help available");
    }

    @Override
    public void exec(Control ctrl, String[] args) {
        ctrl.sys.stopGolden();
    }
}
