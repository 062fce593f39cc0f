/*
 * Subcommand that prints every image slot the device reports and marks the one whose position
 * equals the runtime configuration's rtImage.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;

public class ImgList extends SubCommandBase {
    public ImgList() {
        super("img.list");
    }

    @Override
    public String description() {
        return "List images";
    }

    @Override
    public void exec(Control ctrl, String[] args) throws CommandException {
        // Get the current config
        CmdSystem.RtConfig rt = ctrl.sys.getRtConfig().get();

        for (ImageInfo ii: ctrl.sys.getImageInfo().get()) {
            // For example, with rtImage 2 only the entry at position 2 gets the "(default)"
            // suffix.
            if (rt.rtImage == ii.pos) {
                System.out.printf("%d: %s (default)\n", ii.pos, ii.toString());
            } else {
                System.out.printf("%d: %s\n", ii.pos, ii.toString());
            }
        }
    }
}
