/*
 * Writes one process variable by name from command-line strings. exec resolves the name in
 * ProcVar.VAR_INFO, rejects non-writable variables, then dispatches on the scalar type. Integer
 * scalars go through writeLongInt with an optional mask, integer arrays through writeLongIntArray,
 * and scalar floats and booleans are parsed and sent directly; other types and float or boolean
 * arrays throw.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;
import org.quanovik.clb.remote.pv.VarType;
import org.quanovik.tools.Utils;

public class VarSet extends SubCommandBase {
    public VarSet()
    {
        super("var.set");
    }

    @Override
    public String description() {
        return "Writes/Updates a variable";
    }

    @Override
    public void printHelp() {
        System.out.println("""
                cmdr <ip> var.set <name> <value> [<mask>]'
                
                Where <value> depends on the variable type
                 * For integer scalars you can prefix with 0x for hex
                   0b for binary, or 0 for octal or just plain decimal.
                   For all but decimal, underscores may be added to the
                   value notation for clarity, e.g. 0b0000_1111, will be 0x0F
                 * Floats only support normal float notation (e.g. 3.14152)\s
                 * For array provide as many entries as there are array elements
                
                Note that masking is only supported for scalar integers. When a mask is""");

    }

    /**
     * Scans every entry of VAR_INFO and returns the first whose name matches case-insensitively,
     * so "IP_ADDR" and "ip_addr" resolve alike; returns null when nothing matches, which exec
     * turns into an exception.
     */
    public VarInfo findVar(String varToMatch)
    {
        for (VarInfo info : ProcVar.VAR_INFO.values()) {
            String varName = info.name.toLowerCase();
            if (varName.equalsIgnoreCase(varToMatch))
                return info;
        }
        return null;
    }

    /**
     * Covers the eight signed and unsigned integer widths; floats, booleans and any other VarType
     * give false.
     */
    private boolean isInteger(VarType vt)
    {
        switch (vt)
        {
            case U8: case I8: case U16:
            case I16: case U32: case I32:
            case U64: case I64:
                return true;

            default: return false;
        }
    }

    /**
     * args[0] is the variable name, args[1] the value and args[2] an optional mask; fewer than two
     * arguments is rejected before any lookup.
     */
    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        if (args.length < 2)
            throw new RuntimeException("Invalid number of arguments");

        VarInfo vi = findVar(args[0]);
        if (vi==null)
            throw new IllegalArgumentException("Variable not found");

        // Check for writable
        if (!vi.isWritable())
            throw new IllegalArgumentException("Variable is not writable");

        // This function expects one or two arguments, one for the value and optionally one for the mask
        // The type depends on the scalar type of the variable

        switch(vi.scalarType)
        {
            // All integer widths share one path; the array check chooses between element-wise
            // writing and the scalar path that supports masking.
            case I8: case I16: case I32: case I64:
            case U8: case U16: case U32: case U64:
                if (vi.isArray())
                    writeLongIntArray(ctrl, vi, args);
                else
                    writeLongInt(ctrl, vi, args);
                break;

            case F32:
            case F64: {
                if (vi.isArray())
                    throw new RuntimeException("Sorry, writing of float arrays is not yet supported");

                // Only name and value are accepted here; Double.valueOf throws
                // NumberFormatException on text it cannot parse, before anything is sent.
                if (args.length != 2)
                    throw new IllegalArgumentException("Unexpected number of arguments");
                ctrl.clb.setVar(vi.id, Double.valueOf(args[1])).get();
                break;
            }

            case BOOL: {
                if (vi.isArray())
                    throw new RuntimeException("Sorry, writing of boolean arrays is not yet supported");

                if (args.length != 2)
                    throw new IllegalArgumentException("Unexpected number of arguments");
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // such as "1" or "yes", writes false.
                ctrl.clb.setVar(vi.id, Boolean.valueOf(args[1])).get();
                break;
            }

            default:
                throw new RuntimeException("Unsupported variable type");
        }
    }

    /**
     * The value and optional mask are parsed with Utils.parseLong; with exactly three arguments
     * the current remote value is read first, and with four or more the extra arguments are not
     * used.
     */
    private void writeLongInt(Control ctrl, VarInfo vi, String[] args) throws CommandException {
        long value = Utils.parseLong(args[1]);
        // Do we have a mask?
        if (args.length == 3)
        {
            // Yes!
            long mask = Utils.parseLong(args[2]);
            // So we need to read the current value first
            var v = ctrl.clb.getVar(vi.id).get();
            // Merging needs a real current value, so an invalid read aborts instead of merging
            // unknown bits.
            if (!v.isValid())
                throw new RuntimeException("Value not valid, mask not possible");

            // And apply the mask
            long curValue = v.L();
            // Bits set in the mask keep the current value and cleared bits take the new one: value
            // 0x0F, mask 0xF0 and current 0xAB give 0x0F | 0xA0 = 0xAF.
            value = (value & ~mask) | (curValue & mask);
        }

        // Now we can set the new value
        ctrl.clb.setVar(vi.id, value).get();
    }

    private void writeLongIntArray(Control ctrl, VarInfo vi, String[] args) throws CommandException {
        // If we have to fill in an array, we can not use a mask
        int argc = args.length - 1;
        // Every element must be supplied; for an array of size 3 the arguments are the name plus
        // three values, so args.length must be 4.
        if (argc != vi.arraySize)
            throw new IllegalArgumentException(String.format("Number of arguments does not match array size, expected %d, got %d", vi.arraySize, argc));

        long[] arr = new long[vi.arraySize];
        for (int i=0; i<vi.arraySize; i++)
            arr[i] = Utils.parseLong(args[i+1]);

        ctrl.clb.setVar(vi.id, arr).get();
    }
}
