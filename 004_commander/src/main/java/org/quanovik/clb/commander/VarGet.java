/*
 * Reads device variables chosen by name, once or continuously. exec matches each given name,
 * case-insensitively and with an optional trailing "*" for prefix matching, against
 * ProcVar.VAR_INFO and collects the matching ids into a sorted array. With a positive --monitor
 * interval it registers an update handler, subscribes and then sleeps forever; otherwise it reads
 * the values once. displayVars prints each value and, for single U32 variables named with "ip" or
 * printable U8 arrays, an extra readable form.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.MessageContext;
import org.quanovik.clb.remote.msg.MessageEventHandler;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;
import org.quanovik.clb.remote.pv.VarType;

public class VarGet extends JSubCommandBase {
    
    public VarGet() {
        super("var.get");
    } 
    
    @Parameter(description="<var name> [<var name>...]", required = true)
    public List<String> vars = new ArrayList<>();
    
    @Parameter(names="--readonly", description="Match only read-only variables")
    public boolean readOnly = false;

    /**
     * Any value of 0 or below means read once; a positive value is passed to subscribeVars as the
     * interval.
     */
    @Parameter(names="--monitor", description="Monitor instead of read once")
    public int monInterval = -1;

    @Override
    public String description() {
        return "Reads one or more variables";
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println("End with * to do wildcard matching");
    }

    public void displayVars(Collection<Var> vars) {
        for (Var var: vars) {
            String specialFormat = "";

            VarInfo info = var.getInfo();

            if (info.scalarType == VarType.U32 && info.arraySize == 1 && info.name.contains("ip")) {
                long l = var.L();
                short ipMasked[] = new short[] {
                        (short)((l>>24) & 0xFF),
                        (short)((l>>16) & 0xFF),
                        (short)((l>>8)  & 0xFF),
                        (short)((l>>0)  & 0xFF),
                };
                specialFormat = String.format("(as IP=%d.%d.%d.%d) ", 
                        ipMasked[0], ipMasked[1], ipMasked[2], ipMasked[3]);
            } else if (info.scalarType == VarType.U8 && info.arraySize > 1) {
                byte [] chars = var.BA();
                if (isAllASCII(chars)) {
                    String message = new String(chars, StandardCharsets.US_ASCII);
                    specialFormat = String.format("(as chars=%s) ", message);
                }
            }

            System.out.printf("%-20s (%08x): %s %s(valid=%s)\n", info.name, info.id, var.toString(), specialFormat, var.isValid() ? "1" : "0");
        }
    }
    
    /**
     * Rejects only bytes 1 to 31; zero bytes pass, and so do bytes 128 and above because they are
     * negative as Java bytes.
     */
    private boolean isAllASCII(byte [] chars ) {
        for (byte b: chars) {
            if (b < 32 && b != 0)
                return false;
        }
        
        return true;
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        // A set, so a variable matched by several patterns is read once; a name that matches
        // nothing is dropped without a message.
        Set<Integer> idsToLoad = new HashSet<Integer>(); 
        
        for (String varToMatch: vars) {
            varToMatch = varToMatch.toLowerCase();
            
            boolean wildcardEnd = false;
            // "*" alone becomes an empty prefix, which every name starts with, so it selects all
            // variables.
            if (varToMatch.endsWith("*")) {
                varToMatch = varToMatch.substring(0, varToMatch.length() - 1);
                wildcardEnd = true;
            }

            for (VarInfo info: ProcVar.VAR_INFO.values()) {
                // --readonly filters exact matches as well as wildcard ones.
                if (readOnly && info.isWritable())
                    continue;
                
                String varName = info.name.toLowerCase();
                
                if (varName.equals(varToMatch)
                    || (wildcardEnd && varName.startsWith(varToMatch))
                ) {
                    idsToLoad.add(info.id);
                }
            }
        }
        
        int [] ids = idsToLoad.stream().mapToInt((Integer i) -> { return i; }).toArray();
        // The ids are sent in ascending order whatever order the patterns matched them.
        Arrays.sort(ids);

        if (monInterval > 0) {
            // The event target is set before the handler is added and the subscription made.
            ctrl.sys.eventTarget();
            
            ctrl.clb.varUpdate.add(new MessageEventHandler<Map<Integer,Var>>() {
                @Override
                public void handleEvent(MessageContext context, Map<Integer, Var> value) {
                    displayVars(value.values());
                }
            });

            ctrl.clb.subscribeVars(monInterval, ids);
            
            // Keeps the process alive while the handler prints updates; the command ends only when
            // the process is stopped.
            while (true) {
                Thread.sleep(1000);
            }
        } else {
            Map<Integer,Var> results = ctrl.clb.getVars(ids).get();
            
            displayVars(results.values());
        }
    }
}
