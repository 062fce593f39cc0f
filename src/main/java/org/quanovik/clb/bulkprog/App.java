/*
 * Bulk-programs one firmware image onto many CLBs named on the command line. main parses options
 * into an App and an Args, expands the --clb list into plain IPv4 addresses, then calls exec. exec
 * asks for confirmation when checks are disabled and starts one Programmer per address on a
 * fixed-size thread pool. It then polls that pool to drive an overall progress bar. Every
 * Programmer reports through log, which writes to the optional log file and to the console
 * progress display.
 */
package org.quanovik.clb.bulkprog;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.ImageTools;
import org.quanovik.clb.ImageWithInfo;
import org.quanovik.clb.remote.msg.MessageProcessor;

import zalrolio.batchbar.BatchBar;
import zalrolio.batchbar.ProgressBar;
import zalrolio.batchbar.SimpleProgressBarRenderer;

public class App implements Programmer.LogOut {

	static final String IPV4 = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
	
	@Parameter( names = "--help", description = "Print this help", help = true )
	private boolean _help = false;
	

	@Parameter( names = "--clb", description = "One or more CLB IP address, or files containing CLB IPs [1]", required = true, variableArity = true)
	public List<String> _clbs;

	@Parameter( names = "--image", required = true, converter = FileConverter.class, description = "Image file (required)")
	public File _image;
	
	@Parameter( names = "--log", converter = FileConverter.class, description = "File to log to")
	public File _log;

	/**
	 * Opened in exec only when --log is given and closed in exec's finally block; log checks it
	 * for null because otherwise it stays unset.
	 */
	private PrintWriter _logFile;

	@Parameter( names = "--threads", description = "Maximum number of threads to use")
	private int _threads = 10;

	private ProgressBar _pb = new ProgressBar("Total", 0, 0, "Pending", new SimpleProgressBarRenderer(), 0); 
	
	/**
	 * Expects validateClbIps to have already replaced _clbs with plain addresses, since the task
	 * count and progress totals come from _clbs.size().
	 */
	public void exec(Args args) throws IOException, InterruptedException {
		// The prompt appears only when --no-check is given without --proceed. Any reply other than
		// exactly "proceed" returns before the log file or the pool is created.
		if(args.no_check == true && args.proceed != true) {
			System.out.println("##################################################################");
			System.out.println("# You are requesting to bulk program an image with no checks!    #");
			System.out.println("# This can potentially lead to loss of all DOMs addressed!!!     #");
			System.out.println("# If you are sure you want to proceed and accept any potential   #");
			System.out.println("# damages caused to the detector, type 'proceed' and press enter.#");
			System.out.println("# Anything else will abort the operation.                        #");
			System.out.println("##################################################################");
			System.out.print(">");
			System.out.flush();
	
			Scanner scanner = new Scanner(System.in);  // Create a Scanner object
			String proceed = scanner.nextLine();  // Read user input
			if(!proceed.equals("proceed")) {
				System.out.println("Aborting");
				return;
			} else {
				System.out.println("Okay, but don't say we did not warn you, proceeding in 5 seconds");
				Thread.sleep(5000);
			}
		}
		
		if(_log != null)
			_logFile = new PrintWriter(_log);

		// Set before any Programmer is built, so the message layer is sized to the same number of
		// concurrent CLBs the pool runs.
		MessageProcessor.setThreadPoolSize(_threads);
		try {
			ImageWithInfo iwi = ImageTools.getImageWithInfo(_image);
			
			_pb.setVisible(true);
			
			// With --no-check an image of any info type is accepted; otherwise only V2 images
			// pass.
			if(iwi.info.infoType != ImageInfoType.V2 && ! args.no_check) {
				throw new IllegalArgumentException("Unsupported image type");
			}
			
			Stream<Programmer> progs = _clbs.stream().map( s -> new Programmer(s, args, iwi, this));
	
			// Core and maximum size are both _threads and the queue is unbounded, so at most
			// _threads CLBs are programmed at once while the rest wait in the queue.
			ThreadPoolExecutor tpe = new ThreadPoolExecutor(_threads, _threads, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			progs.forEach(tpe::execute);
			
			// Each Programmer.run returns only when its state reaches FINISHED, whether the CLB
			// succeeded or gave up. Once the completed count reaches the number of CLBs, every CLB
			// is therefore done. For example, 25 CLBs on 10 threads show "10 of 25" once the first
			// ten runs end.
			while(tpe.getCompletedTaskCount() < _clbs.size()) {
				Thread.sleep(100);
				int done = (int) tpe.getCompletedTaskCount();
				_pb.update(done, _clbs.size(), String.format("%d of %d CLBs completed", done, _clbs.size()));
			}
			tpe.shutdown();
			_pb.update(1, 1, String.format("%s CLBs completed", _clbs.size()));
			Thread.sleep(100); // Allow message render
			_pb.setVisible(false);
			Thread.sleep(1000);
		} finally {
			if(_logFile != null)
				_logFile.close();
		}
	}
	
	private void validateClbIps() {
		List<String> ips = new ArrayList<>(_clbs.size());
		for(String clb: _clbs) {
			if(clb.matches(IPV4)) {
				ips.add(clb);
			} else {
				File clbFile = new File(clb);
				if(clbFile.isFile()) {
					try {
						for(String fileLine: Files.readAllLines(Paths.get(clbFile.toURI()))) {
							int comment = fileLine.indexOf('#');
							if (comment == 0)
								continue;
							if(comment > 0)
								fileLine = fileLine.substring(0, comment);
							
							// Strip will remove multibyte spaces
							fileLine = fileLine.strip();
							if(fileLine.length() == 0)
								continue;
							if(fileLine.matches(IPV4)) {
								ips.add(fileLine);
							} else {
								throw new IllegalArgumentException(String.format("Can't parse %s, not an IPv4: '%s'", clb, fileLine));
							}
						}
					} catch (IOException e) {
						throw new RuntimeException(String.format("Failed to load file %s: %s", clb, e.getMessage()));
					}
				} else {
					throw new IllegalArgumentException(String.format("%s is not an IPv4 or file", clb));
				}
			}
		}
		// From here on, later code sees only addresses, with each file's contents inlined where
		// the file name stood.
		_clbs = ips;
	}
	private static void printUsage(JCommander cmdr) {
		cmdr.usage();
		System.out.println("[1] You can issue multiple files. Each file must contain\n" + 
				"one IP per line. Comment is indicated by a # sign.");
	}

	public static void main(String[] cmdline) throws InterruptedException {
		App app = new App();
		Args args = new Args();
		
		JCommander cmdr = JCommander.newBuilder().addObject(app).addObject(args).programName("bulkprog").build();
		
		try {
			cmdr.parse(cmdline);
			// With --help, usage is printed and no validation or programming happens.
			if(app._help == false) {
				app.validateClbIps();			
				app.exec(args);
			} else {
				printUsage(cmdr);
			}
		} catch (ParameterException | IOException e) {
			System.err.println(e.getMessage());
			printUsage(cmdr);
		}
	}

	/**
	 * Synchronized because every Programmer thread calls it, which keeps each message a whole line
	 * in the log file.
	 */
	@Override
	public synchronized void log(String msg) {
		
		if(_logFile != null)
			_logFile.println(msg);
		BatchBar.logMessage(msg);
	}
}
