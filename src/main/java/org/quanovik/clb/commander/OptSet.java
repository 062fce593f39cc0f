/*
 * Subcommand that edits the optical channel settings. exec reads the current enable mask,
 * high-voltage array and threshold array into fields, applies each configuration string in turn,
 * and writes all three back in one setVars call. config(String) parses a string into a 1-based
 * channel (or -1 for all), an on/off flag and optional th/hv values. config(int, ...) checks their
 * ranges, and configRaw applies them to the 0-based channel. Later strings override earlier ones
 * for the same channel, and any property not named keeps the value read from the device.
 */
package org.quanovik.clb.commander;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.pv.ProcVar;

public class OptSet extends SubCommandBase {
    public OptSet() {
        super("opt.set");
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println("provide one or more configuration strings in the following format:");
        System.out.println(" '+'|'-'<ch>[,th=<th>][,hv=<hv>]");
        System.out.println("Where:");
        System.out.println(" +/-    Turn channel on (+) or off (-)");
        System.out.println(" ch     The channel number (1-31), or * for all channels");
        System.out.println(" th     PMT threshold, 0-255 (0 = ~800 mV, 255 = ~2400 mV");
        System.out.println(" hv     High voltage, 0-255 (0 = ~-700 V, 255 = ~-1500 V");
    }

    @Override
    protected String getArguments() {
        return "<config> [<config> ...]";
    }

    @Override
    public String description() {
        return "Set optical channels";
    }


    /**
     * Per-channel values indexed by 0-based channel; exec must load them before any config call.
     */
    private short[] _th;
    private short[] _hv;
    /**
     * Bit n is the enable flag of 0-based channel n.
     */
    private long _enabled;

    /**
     * Set a channel. Use -1 to indicate that a property does not
     * need to be set.
     * @param ch Channel (0-30)
     * @param enable The enable flag
     * @param th Threshold (0-255, or -1)
     * @param hv High voltage setting (0-255, or -1)
     */
    private void configRaw(int ch, boolean enable, short th, short hv) {
        if (enable) {
            // For example, channel 3 on the command line is ch 2 here and sets the bit of value 4.
            // When clearing, ~(1<<ch) is negative as an int and sign-extends to long, so bits
            // 32-63 are kept.
            _enabled |= 1<<ch;
        } else {
            _enabled &= ~(1<<ch);
        }
        if (th >= 0) {
            _th[ch] = th;
        }
        if (hv >= 0) {
            _hv[ch] = hv;
        }
    }

    private void config(int ch, boolean enable, short th, short hv) {
        // Valid channels are 1-31, or -1 meaning all; 0 and other negatives are rejected. For th
        // and hv, -1 means "leave unchanged".
        if (ch == 0 || ch < -1 || ch > 31) {
            throw new IllegalArgumentException(String.format("Channel out of range: %d", ch));
        }
        if (th < -1 || th > 255) {
            throw new IllegalArgumentException(String.format("Threshold out of range: %d", th));
        }
        if (hv < -1 || hv > 255) {
            throw new IllegalArgumentException(String.format("High voltage out of range: %d", hv));
        }

        if (ch == -1) {
            for (int i = 0; i <= 30; i++) {
                configRaw(i, enable, th, hv);
            }
        } else {
            // Converts the 1-based command-line number to the 0-based index, e.g. 31 becomes 30.
            configRaw(ch - 1, enable, th, hv);
        }
    }

    private void config(String desc) {
        String[] items = desc.split(",");
        short th = -1;
        short hv = -1;

        String chan = items[0];
        boolean enable;
        int ch;
        // Only "+*" and "-*" select all channels; e.g. "-*,th=10" disables every channel and sets
        // each threshold to 10.
        if (chan.equals("-*") || chan.equals("+*")) {
            ch = -1;
            enable = chan.charAt(0) == '+';
        } else {
            // The sign of a plain number selects on or off: "+5" and "5" enable channel 5, while
            // "-5" disables it. "0" and "-0" both become channel 0, which the range check rejects.
            ch = Integer.parseInt(chan);
            if (ch < 0) {
                enable = false;
                ch = -ch;
            } else {
                enable = true;
            }
        }

        if (items.length > 1) {
            items = Arrays.copyOfRange(items, 1, items.length);

            for (String item: items) {
                int eqSign = item.indexOf('=');
                if (eqSign == -1) {
                    throw new IllegalArgumentException(String.format("Unknown directive: %s", item));
                }
                String key = item.substring(0, eqSign);
                // A value that isn't a number or falls outside short range makes parseShort throw
                // NumberFormatException; values that parse but exceed 255 are rejected by the
                // range check. If a key appears twice, the last value wins.
                short s = Short.parseShort(item.substring(eqSign+1));
                switch (key) {
                    case "th":
                        th = s;
                        break;
                    case "hv":
                        hv = s;
                        break;
                    default:
                        throw new IllegalArgumentException(String.format("Unknown variable: %s", key));
                }
            }
        }

        config(ch, enable, th, hv);
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        // The current state is read first, so any property not named in the arguments is written
        // back unchanged.
        _enabled = ctrl.clb.getVar(ProcVar.OPT_CHAN_ENABLE).get().L();
        _hv = ctrl.clb.getVar(ProcVar.OPT_PMT_HIGHVOLT).get().SA();
        _th = ctrl.clb.getVar(ProcVar.OPT_PMT_THRESHOLD).get().SA();

        for (String arg: args) {
            config(arg);
        }

        // All three variables are written even if the arguments changed only one of them.
        Map<Integer, Object> writeBack = new HashMap<>();

        writeBack.put(ProcVar.OPT_CHAN_ENABLE, _enabled);
        writeBack.put(ProcVar.OPT_PMT_HIGHVOLT, _hv);
        writeBack.put(ProcVar.OPT_PMT_THRESHOLD, _th);

        ctrl.clb.setVars(writeBack).get();
    }
}
