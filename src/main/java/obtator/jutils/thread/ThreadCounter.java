package obtator.jutils.thread;

// small container of current count - when probing live threads
//  in order to build a report for x number of threads
//  we will build a map keyed by thread name and increment this container
class ThreadCounter {
    
    /**
     * Starts at zero and is only ever incremented, never reset.
     */
    private int count;

    final void increment() {
    	count++;
    }
    
	public int getCount() {
		return count;
	}
}
