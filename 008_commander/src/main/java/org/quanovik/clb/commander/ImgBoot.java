/*
 * Boots one of image slots 0 to 3 on the remote device: the base class parses the positional
 * argument into imgNo, then exec checks its range and calls ctrl.sys.boot.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;

public class ImgBoot extends JSubCommandBase {

    @Parameter(description = "<img no>", required = true)
    public int imgNo;

    public ImgBoot() {
        super("img.boot");
    }

    @Override
    public String description() {
        return "Boot a specific image";
    }

    @Override
    public void exec(Control ctrl) throws CommandException {
        // Out-of-range numbers such as 4 or -1 throw before any remote call is made.
        if (imgNo < 0 || imgNo > 3) {
            throw new IllegalArgumentException("Expected <img no> to be 0..3");
        }
        ctrl.sys.boot(imgNo);
    }

}
