/*
 * Prints the device log in one of two ways. Live mode repeatedly asks for lines newer than the
 * last id received, prints them, and sleeps 500 ms whenever a reply is empty, until the shutdown
 * hook sets stop. Otherwise it requests the last lines of the persistent log through a callback,
 * blocks on a local monitor until finished is called, and rethrows any failure it passed.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;

public class Log extends JSubCommandBase {
    
    public Log() {
        super("log");
    } 
    
    /**
     * Integer.MAX_VALUE stands for "all lines" when --lines is not given.
     */
    @Parameter(names="--lines", description="Number of last lines (unspecified = all)", required=false)
    public int lines = Integer.MAX_VALUE;

    @Parameter(names="--live", description="Live logging", required=false)
    public boolean live = false;

    @Override
    public String description() {
        return "Reads the CLB log";
    }

    /**
     * Volatile because the shutdown hook thread writes it while the polling loop reads it.
     */
    private volatile boolean stop = false;
    
    @Override
    public void exec(Control ctrl) throws Exception {
        if (live) {
            Runtime.getRuntime().addShutdownHook(new Thread( () -> { stop = true; } ));
            
            // Starts at 0 and each reply's lastId is passed into the next request.
            long lastId = 0;
            while (!stop) {
                CmdSystem.LogData ld = ctrl.sys.logGet(lastId).get();
                
                for (String line: ld.lastLines) {
                    System.out.println(line);
                }
                
                lastId = ld.lastId;
                
                // Sleeping only on empty replies lets a backlog be printed without pauses.
                if (ld.lastLines.length == 0) {
                    // pace one self
                    Thread.sleep(500);
                }
            }
        } else {
            final Object o = new Object(); 
            // One-element arrays let the anonymous callback store results, since captured locals
            // must be effectively final.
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
                // Looping on the flag covers a finished() that arrives before wait() and spurious
                // wakeups.
                while (!finishedFlag[0]) {
                    o.wait();
                }
            }
            // A failed read is thrown, not shown as a complete log.
            if (failure[0] != null)
                throw failure[0];
        }
    }
}
