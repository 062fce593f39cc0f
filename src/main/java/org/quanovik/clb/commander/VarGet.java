package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;
import org.quanovik.clb.remote.pv.VarType;

public class VarGet extends JSubCommandBase {
    public VarGet() {
        super("var.get");
    }

    @Parameter(description = "<var name> [<var name>...]", required = true)
    public List<String> vars = new ArrayList<>();

    @Parameter(names={"--readonly"}, description = "Match only read-only variables")
    public boolean readOnly = false;

    @Parameter(names={"--monitor"}, description = "Monitor instead of read once")
    public boolean monintor = false;

    @Parameter(names={"--count"}, description = "Number of times to query, when monitoring, -1 = infinte")
    public int count = -1;

    @Parameter(names={"--interval"}, description = "Monitoring interval, in seconds")
    public int interval = 1;

    @Override
    public String description() {
        return "Reads one or more variables";
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println("End with * to do wildcard matching");
    }

    public void displayVars(Collection<Var> vars)
    {
        SimpleDateFormat dformat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        System.out.printf("@ %s\n", dformat.format(new Date()));
        for (Var var: vars)
        {
            // Special formatting option for IPs
            String specialFormat = "";
            VarInfo info = var.getInfo();
            // Only single U32 values whose name contains lowercase "ip" are also shown dotted,
            // most significant byte first, e.g. 0x0A000001 as 10.0.0.1.
            if (info.scalarType == VarType.U32 && info.arraySize == 1 && info.name.contains("ip"))
            {
                // Format as IP
                long l = var.L();
                // Masking each shifted byte with 0xFF drops the higher bits so every part stays
                // 0..255.
                short[] ipMasked = { (short) (0xFF & (l >> 24)), (short) (0xFF & (l >> 16)), (short) (0xFF & (l >> 8)), (short) (0xFF & (l >> 0)) };
                specialFormat = String.format("(as IP=%d.%d.%d.%d) ", ipMasked[0], ipMasked[1], ipMasked[2], ipMasked[3]);
            }
            else if (info.scalarType == VarType.U8 && info.arraySize > 1)
            {
                byte[] chars = var.BA();
                // if there are non-printable characters, this is not ASCII, but binary
                // So if ALL characters are printable, accept
                if (isAllASCII(chars))
                {
                    String message = new String(chars, StandardCharsets.US_ASCII);
                    specialFormat = String.format("(as chars=%s) ", message);
                }
            }
            System.out.printf(" - %-20s (%08x): %s %s(valid=%s)\n", info.name, info.id, var.toString(), specialFormat, var.isValid() ? "1" : "0");
        }
    }

    private boolean isAllASCII(byte[] chars)
    {
        for (byte b : chars)
        {
            // NUL is allowed as padding; other control bytes are rejected. Bytes from 0x80 are
            // negative as a Java byte, so they are rejected too.
            if (b < 0x20 && b != 0x00)
                return false;
        }
        return true;
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        if (monintor)
        {
            // -1 means endless; these limits are only checked when monitoring.
            if (count < -1)
                throw new IllegalArgumentException("count");
            if (interval < 1)
                throw new IllegalArgumentException("interval");
        }

        // A set, so a variable matched by several patterns is requested once.
        Set<Integer> idsToLoad = new HashSet<>();
        for (String varToMatch : vars)
        {
            // Match case-insensitively
            varToMatch = varToMatch.toLowerCase();

            // Check if we need wild-card matching
            boolean wildcardEnd;
            // Only a trailing * is a wildcard, so "*" alone matches every variable.
            if (varToMatch.endsWith("*")) { // If so, remove the last char
                wildcardEnd = true;
                varToMatch = varToMatch.substring(0, varToMatch.length() - 1);
            } else
                wildcardEnd = false;

            for (VarInfo info : ProcVar.VAR_INFO.values()) {
                // Check if we need to filter on read-only
                if (readOnly && info.isWritable())
                    continue;

                // Check for match with given name:
                String varName = info.name.toLowerCase();

                // If we need to match on the full name and we do not, do not add
                if (!varName.equals(varToMatch))
                {
                    // If we need no wildcard matching, also do not add
                    if (!wildcardEnd)
                        continue;

                    // With wildcard matching, the name must start with the given prefix
                    if (!varName.startsWith(varToMatch))
                        continue;
                }

                // Here, we should have a match!
                idsToLoad.add(info.id);
            }
        }

        // convert set to array
        int[] ids = idsToLoad.stream().mapToInt(i->i).toArray();
        // Sorted ids give the same request order on every run.
        Arrays.sort(ids);

        if (monintor)
        {
            // A count of 0 runs no query at all.
            while(count == -1 || count > 0)
            {
                Map<Integer, Var> results = ctrl.clb.getVars(ids).get();
                displayVars(results.values());
                // The sleep also follows the last sample; the long multiply keeps large intervals
                // from overflowing int.
                Thread.sleep(interval * 1000L);
                if (count > 0)
                    count--;
            }
        }
        else
        {
            Map<Integer, Var> results = ctrl.clb.getVars(ids).get();
            displayVars(results.values());
        }
    }
}
