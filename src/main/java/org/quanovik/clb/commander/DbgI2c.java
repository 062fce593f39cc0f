/*
 * Debug subcommand "dbg.i2c" that writes a one-byte register address to a device and then reads a
 * given number of bytes back from it, printing each byte in hex. The positional arguments are
 * interface (decimal), device address (hex), register (hex) and length (decimal).
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

public class DbgI2c extends JSubCommandBase {
    public DbgI2c() {
        super("dbg.i2c");
    }

    @Parameter(description = "\"<string to send>\" \"<string to send>\"", required = false)
    public List<String> strings = new ArrayList<String>();

    @Override
    public String description() {
        return "query i2c bus: iface addr length";
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        System.out.printf("i2c query\n");
        // Example: "1 50 0A 4" gives iface 1, addr 0x50 (80), reg 0x0A (10), length 4.
        int iface = Integer.parseInt(strings.get(0));
        int addr = Integer.parseInt(strings.get(1),16);
        int reg = Integer.parseInt(strings.get(2),16);
        int length = Integer.parseInt(strings.get(3));

        byte[] byteArray  = new byte[1];
        // The cast keeps only the low 8 bits, so "1FF" is sent as 0xFF.
        byteArray[0] = (byte) reg;
        Response<Void> response = ctrl.dbg.i2cWrite(iface,addr,byteArray);
        // The write must finish before the read is issued, so that the read starts at the chosen
        // register.
        response.waitForValue();
        Response<byte[]> readResponse = ctrl.dbg.i2cRead(iface,addr,length);
        System.out.printf(readResponse.toString());
        readResponse.waitForValue();
        System.out.printf(readResponse.toString());
        byte data[] = readResponse.poll();
        for (int i=0;i<data.length;i++)  {
            // A byte formatted with %X prints as unsigned, so (byte) -1 shows as FF.
            System.out.printf("\ni2c result : 0x%02X ",data[i]);

        }
        System.out.printf("\n");
    }
}
