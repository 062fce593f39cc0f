/*
 * Stores the subcommand name given at construction and builds default help and description output
 * from it; subclasses override getArguments to extend the help line.
 */
package org.quanovik.clb.commander;

public abstract class SubCommandBase implements SubCommand {
    private final String _name;

    public SubCommandBase(String name)
    {
        _name = name;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public void printHelp() {
        System.out.println(getCallSignature() + " " + getArguments());
    }

    protected String getArguments()
    {
        return "";
    }

    /**
     * With the name "var.set" this yields "cmdr <ip> var.set".
     */
    protected String getCallSignature()
    {
        return String.format("cmdr <ip> %s", _name);
    }

    @Override
    public String description() {
        return "No description";
    }
}
