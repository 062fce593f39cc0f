/*
 * Debug subcommand "dbg.i2cwrite" that writes one value to one register of an I2C device. It takes
 * interface (decimal) and device address, register and value (all hex), and sends register then
 * value as a single two-byte write.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

public class DbgI2cWrite extends JSubCommandBase {
    public DbgI2cWrite() {
        super("dbg.i2cwrite");
    }

    @Parameter(description = "\"<string to send>\" \"<string to send>\"", required = false)
    public List<String> strings = new ArrayList<String>();

    @Override
    public String description() {
        return "query i2c bus: iface addr(hex) value-to-write(hex)";
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        System.out.printf("i2c query\n");
        int iface = Integer.parseInt(strings.get(0));
        int addr = Integer.parseInt(strings.get(1),16);
        int reg = Integer.parseInt(strings.get(2),16);
        int value = Integer.parseInt(strings.get(3),16);

        // Register first, then value: "0 50 10 3F" sends {0x10, 0x3F} to device 0x50 on interface
        // 0. Both are cut to their low 8 bits.
        byte[] byteArray  = new byte[2];
        byteArray[0] = (byte) reg;
        byteArray[1] = (byte) value;
        Response<Void> response = ctrl.dbg.i2cWrite(iface,addr,byteArray);
        // Blocks until the write completes, so exec does not return, and the caller does not close
        // the Control, while the write is still pending.
        response.waitForValue();

    }
}
