/*
 * Contract for commands: name, description, help output and execution against a Control.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.Control;

public interface SubCommand {
    String name();

    String description();

    void printHelp();

    void exec(Control ctrl, String[] args) throws Exception;
}
