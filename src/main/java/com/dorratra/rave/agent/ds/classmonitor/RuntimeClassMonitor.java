package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.transformer.ClassFileTransformerShouldNotRunException;
import com.dorratra.rave.agent.cache.IRaveContentCache;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.spec.ds.classmonitor.ClassContent;
import com.dorratra.rave.spec.ds.classmonitor.ClassContentValue;
import com.dorratra.rave.utils.FastMD5Encoder;
import com.dorratra.util.ExcludePattern;

import java.util.Arrays;
import java.util.Date;

/**
 * Runtime Class Monitor (RCM) class-monitoring mechanism. This DataSource is
 * polled, and the polling operation is retrieving information from the class
 * transformer and comparing it with the cache. If an entry has not been met
 * before, an addition event is reported; if it has been met but has changed,
 * a modification event is reported.
 * 
 */

public class RuntimeClassMonitor implements IPolledDataSource {

	private IDataSourceListener listener;

	private ClassTransformerWrapper transformer;

	private ExcludePattern[] excludePatterns;

	private ClassMonitorDataSourceProps configProps;

	private boolean needEndOfScan;

	private FastMD5Encoder encoder;

	/**
	 * Constructor.
	 * 
	 */
	public RuntimeClassMonitor(final IAgent agent,
			final ExcludePattern[] excludePatterns,
			ClassMonitorDataSourceProps configProps)
			throws ClassFileTransformerShouldNotRunException {
		this.excludePatterns = excludePatterns == null
				|| excludePatterns.length == 0 ? null : excludePatterns;

		this.transformer = new ClassTransformerWrapper(agent);
		this.configProps = configProps;
		this.needEndOfScan = true;

		this.encoder = FastMD5Encoder.getInstance();
	}

	public void init(IDataSourceListener listener)
			throws RestartCollectionException, RestartScanException {
		this.listener = listener;
	}

	public void collect() throws RestartCollectionException,
			RestartScanException {
		// Execution limiter: only a limited number of classes is processed
		// per collect

		int classesProcessedCount = 0;

		// Each queued class is removed as it is read, so a class that is excluded, or that stops
		// this run early, is not seen again here.
		IRaveContentCache cache = listener.getCache();

		for (ClassInfoContainer classInfoContainerRaw = transformer
				.getNextClass(/* keep */false); classInfoContainerRaw != null; classInfoContainerRaw = transformer
				.getNextClass(/* keep */false)) {
			ClassInfoContainerDecorator classInfoContainer = new ClassInfoContainerDecorator(
					classInfoContainerRaw);

			// The excluded classes are dequeued but are not counted toward maxClassesPerRun.
			if (excludePatterns == null
					|| !ExcludePattern.matches(excludePatterns,
							classInfoContainer.getClassName())) {
				ClassCacheEntry cacheEntry = (ClassCacheEntry) cache
						.get(classInfoContainer.getClassSpec());

				if (cacheEntry == null) {
					// It is a new entry
					listener
							.contentChangeEvent(new AgentClassAdditionEvent(//
									new Date().getTime(), //
									classInfoContainer.getClassSpec(),//
									getContent(classInfoContainer), //
									createEntry(classInfoContainer)));
					// The flag makes the next full drain report endOfScan once, after any addition
					// or modification.
					needEndOfScan = true;
				} else {
					// Now the expensive part - compare digests
					if (cacheEntry.getSize() != classInfoContainer
							.getClassBytes().length
							|| !Arrays.equals(cacheEntry.getDigest(),
									classInfoContainer.getDigest(encoder))) {
						listener
								.contentChangeEvent(new AgentClassModificationEvent(//
										new Date().getTime(), //
										classInfoContainer.getClassSpec(),//
										getContent(classInfoContainer), //
										createEntry(classInfoContainer)));
						needEndOfScan = true;
					}
				}

				classesProcessedCount++;
			}

			// Limit the number of classes per collect() method
			if (classesProcessedCount >= configProps.maxClassesPerRun) {
				// We've done enough in this collect();
				return;
			}
		}

		if (needEndOfScan) {
			listener.endOfScan();
		}
		// Reached only when the queue is fully drained; a run that returns early because of the
		// limit leaves the flag set.
		needEndOfScan = false;
	}

	private final ClassCacheEntry createEntry(
			ClassInfoContainerDecorator classInfoContainer) {
		return new ClassCacheEntry(classInfoContainer.getDigest(encoder),
				classInfoContainer.getClassBytes().length, classInfoContainer
						.getClassloader());
	}

	private final ClassContent getContent(
			ClassInfoContainerDecorator classInfoContainer) {
		// Classes whose size is at most the limit are uploaded with their bytes; larger ones are
		// reported with only their size and digest.
		if (configProps.maxFileSizeToUpload >= classInfoContainer
				.getClassBytes().length) {
			return new ClassContent(classInfoContainer.getClassSpec()
					.getFullName(), new ClassContentValue(classInfoContainer
					.getClassBytes()), classInfoContainer.getClassBytes().length,
					classInfoContainer.getDigest(encoder),
					listener.getDSInstance());
		} else {
			// Too large to upload: report without the class bytes
			return new ClassContent(classInfoContainer.getClassSpec()
					.getFullName(), classInfoContainer.getClassBytes().length,
					classInfoContainer.getDigest(encoder),
					listener.getDSInstance());
		}
	}

	public void restartScan() {
		listener.restartScan();
	}

	public void restartCollection() {
		listener.restartCollection();
	}

	public void stop() throws RestartCollectionException, RestartScanException {
		transformer.disable();
	}
}
