package obtator.jutils.thread;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Capture and provide a report on the current number of threads grouped by thread
 * name.  Threads are grouped by their name with the trailing "-[0-9]*"
 * (i.e. trailing number with leading dash separator) chopped off if present.
 * <p>
 * To activate the OOM listener:
 * <pre>
 * LiveThreadReport.reportThreads(true);
 * </pre></p>
 * 
 * <p>To capture the current live thread report for other purposes:
 * <pre>
 * LiveThreadReport report = new LiveThreadReport();
 * // total number of live threads
 * report.getThreadCount();
 * // thread count grouped by thread type (using prefix w/o trailing -[0-9]*)
 * report.buildReport();
 * </pre></p>
 */
public class LiveThreadReport {
	// we stay disabled until reporting is switched on
	private static boolean reportEnabled = false;
	
	/**
	 * Gates reportOutOfMemory only; creating a report directly works whether or not this is
	 * enabled.
	 */
	public static void reportThreads(boolean enabled) {
		reportEnabled = enabled;
	}
	
    private LinkedHashMap<String, ThreadCounter> countersByName = new LinkedHashMap<String, ThreadCounter>();
    private int threadCount;

    public static void reportOutOfMemory(OutOfMemoryError error) {
    	if(!reportEnabled)
    		return;
    	String msg = error.getMessage();
    	if(msg==null)
    		return;
    	// Only OOMs whose message mentions "native thread" produce a report; a null message or any
    	// other OOM is ignored.
    	if(msg.indexOf("native thread")!=-1) {
    		Logger logger = LogManager.getLogger(LiveThreadReport.class);
    		// A failure while building the report is logged instead of thrown, so the caller's OOM
    		// handling carries on.
    		try {
    			LiveThreadReport report = new LiveThreadReport();
    			logger.info(report.buildReport());
    		} catch(Exception e) {
    			logger.info("fail to create threads report "+e.getMessage());
    		}
    	}
    }

	public LiveThreadReport() {
        // Matches names ending in a dash plus optional digits: "AWT-EventQueue-0" groups as
        // "AWT-EventQueue", "worker-" as "worker", "main" stays whole.
        Pattern threadNameTrailingNumberPattern = Pattern.compile(".*-[0-9]*");
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        // Snapshot taken once; the count and the groups do not change after construction.
        threadCount = threads.size();
        for(Iterator<Thread> threadIt=threads.keySet().iterator();threadIt.hasNext();) {
            Thread thread = threadIt.next();
            String threadName = thread.getName();
            if (threadNameTrailingNumberPattern.matcher(threadName).matches())
                threadName = threadName.substring(0, threadName.lastIndexOf("-"));
            ThreadCounter counter = countersByName.get(threadName);
            if (counter == null) countersByName.put(threadName, counter = new ThreadCounter());
            counter.increment();
        }
	}
	
    public int getThreadCount() {
        return threadCount;
    }
    
	public String buildReport() {
        StringBuilder s = new StringBuilder();
        if(countersByName.isEmpty()) {
        	return s.toString();
        }
		s.append("there are total ").append(getThreadCount()).append(" of live threads: ");
        for(final Map.Entry<String, ThreadCounter> entry : countersByName.entrySet()) {
			ThreadCounter counter = entry.getValue();
			// Example: "there are total 3 of live threads: main(1) AWT-EventQueue(2) ", with a
			// trailing space.
			s.append(entry.getKey()).append("(").append(counter.getCount()).append(") ");
        }
        return s.toString();
	}
}
