/*
 * Binds one MessageProcessor to a board address and builds each command group around it. All
 * groups therefore send through the same processor and share its batch mode. The address can be
 * given as an Inet4Address, as four octets or as text to resolve. The other methods delegate to
 * the processor.
 */
package org.quanovik.clb.remote;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.quanovik.clb.remote.msg.MessageProcessor;

public class Control {
    /**
     * Gives each group the shared processor and its owning Control. CmdSystem passes the Control
     * as the user object of its responses.
     */
    public static abstract class CommandGroup {
        protected final MessageProcessor msg;
        protected final Control ctl;

        protected CommandGroup(Control ctl, MessageProcessor msg) {
            this.msg = msg;
            this.ctl = ctl;
        }
    };
        

    public final CmdDebug dbg;
    public final CmdSystem sys;
    public final CmdLogicBoard clb;
    public final CmdNetwork net;
    public final CmdInstrumentation ins;
    public final CmdBase bse;
    private final MessageProcessor _mp;
    private final Inet4Address _addr;

    public Control(Inet4Address addr) throws IOException {
        _addr = addr;
        _mp = new MessageProcessor(addr);
        dbg = new CmdDebug(this, _mp);
        sys = new CmdSystem(this, _mp);
        clb = new CmdLogicBoard(this, _mp);
        net = new CmdNetwork(this, _mp);
        ins = new CmdInstrumentation(this, _mp);
        bse = new CmdBase(this, _mp);

    }

    public Control(int v1, int v2, int v3, int v4) throws IOException {
        // Each int is cast to a byte, keeping only its low eight bits. For example, 300 becomes
        // 44.
        this((Inet4Address) InetAddress.getByAddress(new byte[] {(byte) v1, (byte) v2, (byte) v3, (byte) v4}));
    }
    
    
    public Control(String txt) throws UnknownHostException, IOException {
        // The cast throws ClassCastException if the text resolves to an IPv6 address.
        this((Inet4Address) InetAddress.getByName(txt));
    }

    public void setBatchMode(boolean batch) {
        _mp.setBatchMode(batch);
    }

    public MessageProcessor getProcessor() {
        return _mp;
    }

    public void flush() {
        _mp.flush();
    }

    public boolean isBroadcast() {
        // A byte of -1 is 0xff, so this is true only for 255.255.255.255.
        return Arrays.equals(_addr.getAddress(), new byte[] {-1, -1, -1, -1});
    }

    public boolean isBatchMode() {
        return _mp.isBatchMode();
    }

    public void close() throws InterruptedException {
        _mp.close();
    }
}
