/*
 * Base for commands whose arguments JCommander parses: the constructor registers the subclass
 * instance itself as the parameter object, so exec(Control, String[]) fills the subclass's
 * @Parameter fields from args and then runs the subclass's exec(Control).
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.JCommander;

import org.quanovik.clb.remote.Control;

public abstract class JSubCommandBase implements SubCommand {

    private final String _name;
    private final JCommander _cmdr;

    public JSubCommandBase(String name) {
        _name = name;

        _cmdr = JCommander.newBuilder()
                .addObject(this)
                .build();
        // Usage text from printHelp shows the full invocation, e.g. "clb <ip> img.boot".
        _cmdr.setProgramName(String.format("clb <ip> %s", _name));
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public String description() {
        return "No description";
    }

    @Override
    public void printHelp() {
        _cmdr.usage();
    }

    public abstract void exec(Control ctrl) throws Exception;

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        // Parsing must come first so the fields hold this call's values; if parsing throws, the
        // command does not run.
        _cmdr.parse(args);
        exec(ctrl);
    }
}
