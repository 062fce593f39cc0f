/*
 * Prints one status line for each read-only process variable whose name starts with the lbl
 * prefix, fetching each value from the controller and waiting on the response. Each line shows the
 * name without the prefix, then a formatted value, then the variable's description.
 */
package org.quanovik.clb.commander;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;
import org.quanovik.clb.remote.pv.VarType;

public class LblStatus extends JSubCommandBase {
    public LblStatus() {
        super("lbl.status");
    }

    @Override
    public String description() {
        return "Get status of Acoustic LBL";
    }


    @Override
    public void exec(Control ctrl) throws Exception {
        Collection<VarInfo> vars = ProcVar.VAR_INFO.values();
        for (VarInfo var : vars) {
            // Writable variables are skipped, so only read-only status values are listed.
            if (var.name.startsWith(lblVarPrefix) && !var.isWritable()) {
                Response<Var> result = ctrl.clb.getVar(var.id);
                Var val = result.get();
                // Stays "*" when the value is invalid or a byte array fails the ASCII check.
                String valueAString = "*";
                System.out.printf("%15s:\t", var.name.substring(lblVarPrefix.length()));
                if (val.isValid()) {
                    // U8 arrays longer than one element are printed as text; a single U8 falls
                    // through to the integer case.
                    if (var.scalarType == VarType.U8 && var.arraySize > 1) {
                        byte[] chars = val.BA();
                        if (isValidAscii(chars)) {
                            String s = new String(chars, StandardCharsets.US_ASCII);
                            valueAString = s.trim();
                        }
                    } else {
                        switch (var.scalarType) {
                            case U8:
                            case U16:
                            case U32:
                            case U64:
                                valueAString = String.format("%d", val.I());
                                break;
                            case F32:
                            case F64:
                                valueAString = val.toString();
                                break;
                            default:
                                // Other types print the raw value here, so the "*" placeholder
                                // still follows it.
                                System.out.print(val);
                        }
                    }
                }
                System.out.printf("%-25s %s\n", valueAString, var.desc);
            }
        }
    }

    /**
     * Java bytes are signed, so bytes 0x80 and above also test below 0x20. Any control or high
     * byte except nul rejects the array, and an empty array passes.
     */
    private boolean isValidAscii(byte[] chars) {
        for (byte b : chars) {
            if (b < 0x20 && b < 0x80) {
                if (b != 0) // Some nul chars
                    return false;
            }
        }
        return true;
    }

    final String lblVarPrefix = "bse.lbl_";
}
