/*
 * Joins all arguments with single spaces into one command string, sends it through the network
 * wrCmd call, prints the returned text, and throws on a nonzero return value.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.CmdNetwork;
import org.quanovik.clb.remote.Control;

public class WrCmd extends SubCommandBase {
    public WrCmd()
    {
        super("wr.cmd");
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        CmdNetwork.WrCmdResult result = ctrl.net.wrCmd(String.join(" ", args)).get();
        System.out.println(result.response);
        if (result.returnValue != 0)
            throw new RuntimeException(String.format("WrCmd error: %d", result.returnValue));
    }
}
