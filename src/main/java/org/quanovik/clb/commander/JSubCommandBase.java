package org.quanovik.clb.commander;

import com.beust.jcommander.JCommander;

import org.quanovik.clb.remote.Control;

/**
 * Implements the basic functionality for the SubCommand using the JCommander class
 */
public abstract class JSubCommandBase implements SubCommand {
    private final String _name;     // Name (of command) for identifying the command
    private final JCommander _cmdr; // JCommander used for parsing eventual arguments

    /**
     * Constructor
     *
     * @param name: Name of the command
     */
    public JSubCommandBase(String name) {
        _name = name;
        // Registering this picks up the subclass's @Parameter fields, so subclasses declare their
        // arguments as annotated fields.
        _cmdr = JCommander.newBuilder().addObject(this).build();
        _cmdr.setProgramName(String.format("cmdr <ip> %s", _name));
    }

    /**
     * @return The name of the command
     */
    @Override
    public String name() {
        return _name;
    }

    /**
     * @return The description of the command
     */
    @Override
    public String description() {
        return "No description";
    }

    /**
     * Prints out the command line parameters that
     * are allowed for the command
     */
    @Override
    public void printHelp() {
        _cmdr.usage();
    }

    /**
     * Method for executing the command
     *
     * @param ctrl: The control class
     * @throws Exception if some unexpected situation is encountered
     */
    public abstract void exec(Control ctrl) throws Exception;

    /**
     * Verifies arguments and executes the command.
     * Calls implemented exec function to perform the command
     *
     * @param ctrl: The control class
     * @throws Exception if some unexpected situation is encountered
     */
    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        // Parsing fills the annotated fields before exec(ctrl) reads them; invalid input throws
        // ParameterException, reported by App.
        _cmdr.parse(args);
        exec(ctrl);
    }
}
