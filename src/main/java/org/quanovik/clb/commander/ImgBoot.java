/*
 * Checks the requested image slot is 0 to 3 and asks the device to boot it; JCommander converts
 * the positional argument to an int before exec runs.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.IntegerConverter;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;

public class ImgBoot extends JSubCommandBase {
    
    public ImgBoot() {
        super("img.boot");
    }

    @Override
    public String description() {
        return "Boot a specific image";
    }
    
    @Parameter(description = "<img no>", required = true, converter = IntegerConverter.class)
    public int imgNo = 0;
    
    @Override
    public void exec(Control ctrl) throws CommandException {
        if (imgNo < 0 || imgNo > 3)
            throw new IllegalArgumentException("Expected <img no> to be 0..3");
        ctrl.sys.boot(imgNo);
    }
}
