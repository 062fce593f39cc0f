/*
 * Subcommand that reads the device log in one of two modes. With --live it polls logGet in a loop,
 * printing new lines and sleeping 100 ms whenever none arrived, until the JVM begins shutting
 * down. Otherwise it asks logPersistentGet for the last lines and waits until the callback reports
 * it has finished.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.MessageLostException;

public class Log extends JSubCommandBase {
    public Log() {
        super("log");
    }

    /**
     * Integer.MAX_VALUE stands for "all lines" when --lines is not given.
     */
    @Parameter(names = "--lines", description = "Number of last lines (unspecified = all)", required = false)
    public int lines = Integer.MAX_VALUE;

    @Parameter(names = "--live", description = "Live logging", required = false)
    public boolean live = false;

    @Override
    public String description() {
        return "Reads the CLB log";
    }

    /**
     * Declared volatile because the shutdown-hook thread writes it while the polling loop reads
     * it.
     */
    private volatile boolean stop = false;

    @Override
    public void exec(Control ctrl) throws Exception {
        if (live) {
            // On JVM shutdown, for example Ctrl-C, the hook sets stop so the loop sees it at its
            // next check.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> stop = true));
            long lastId = 0;
            while (!stop) {
                try {
                    // Each request passes the lastId from the previous reply, starting at 0.
                    CmdSystem.LogData ld = ctrl.sys.logGet(lastId).get();
                    for (String line: ld.lastLines) {
                        System.out.println(line);
                    }

                    lastId = ld.lastId;
                    if (ld.lastLines.length == 0) {
                        // Crude logic. In an ideal scenario, we would get any
                        // notification from the device that a new log line is
                        // ready.
                        Thread.sleep(100);
                    }
                } catch (MessageLostException ml) {
                    // When a message is lost, polling starts again from id 0.
                    lastId = 0;
                }
            }

        } else {
            // Local monitor. exec blocks until finished() has run, and throws the exception it was
            // passed, if any.
            final Object o = new Object();
            // One-element arrays let the anonymous callback store its results for exec to read
            // after the wait; both are accessed only while holding o.
            final boolean[] finishedFlag = { false };
            final Exception[] failure = { null };
            ctrl.sys.logPersistentGet(lines, new CmdSystem.PersistentLogLines() {
                @Override
                public void newLine(String line) {
                    System.out.println(line);
                }

                @Override
                public void finished(Exception e) {
                    synchronized (o) {
                        failure[0] = e;
                        finishedFlag[0] = true;
                        o.notify();
                    }
                }
            });

            synchronized (o) {
                // Waiting in a loop on the flag means that a notify sent before this point, or a
                // spurious wakeup, neither hangs the wait nor ends it early.
                while (!finishedFlag[0]) {
                    o.wait();
                }
            }
            if (failure[0] != null)
                throw failure[0];
        }
    }
}
