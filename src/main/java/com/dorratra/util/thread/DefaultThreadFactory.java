package com.dorratra.util.thread;

/**
 * Implementation of {@link IThreadFactory} that generates
 * Threads that are user- or daemon threads depending on
 * a parameter passed to the constructor.
 */
public class DefaultThreadFactory implements IThreadFactory {
	/**
	 * Applied to every thread this factory creates; daemon threads do not keep the JVM alive.
	 */
	private final boolean fGenerateDaemons;
	
	public final static boolean kGenerateDaemonThreads = true;
	public final static boolean kGenerateUserThreads = false;
    
	public DefaultThreadFactory (boolean generateDaemons) {
		fGenerateDaemons = generateDaemons;
	}
	
	public Thread IThreadFactory_createNewThread(String nameFragment, Runnable toRun) {
	  return IThreadFactory_createNewThread(Thread.NORM_PRIORITY, nameFragment, toRun);
	}

	public Thread IThreadFactory_createNewThread(int priority, String nameFragment, Runnable toRun) {
		// The nameFragment is used as the whole thread name.
		Thread result = new Thread( toRun, nameFragment );
		result.setDaemon(fGenerateDaemons);
		result.setPriority(priority);
		return result;
	}

}
