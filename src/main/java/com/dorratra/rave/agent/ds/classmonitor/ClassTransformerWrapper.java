package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.transformer.ClassFileTransformerShouldNotRunException;
import com.dorratra.introscope.agent.transformer.IClassFileTransformer;
import com.dorratra.introscope.agent.transformer.IllegalClassFormatException;

import java.security.ProtectionDomain;

/**
 * The host's view of the class transformer: hands every loaded class to the ClassTransformer
 * singleton, whose queue the runtime class monitor drains. The class bytes are never changed.
 */
public class ClassTransformerWrapper implements IClassFileTransformer {

	private final ClassTransformer transformer;

	public ClassTransformerWrapper(IAgent agent)
			throws ClassFileTransformerShouldNotRunException {
		this.transformer = ClassTransformer.getTransformer();
	}

	public byte[] transform(boolean classLoaderIsAvailable, ClassLoader loader,
			String className, Class classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer)
			throws IllegalClassFormatException {
		try {
			return transformer.transform(classLoaderIsAvailable, loader,
					className, classBeingRedefined, protectionDomain,
					classfileBuffer);
		} catch (InterruptedException e) {
			return classfileBuffer;
		}
	}

	/**
	 * @return the next queued class (removed unless keep), or null when there is none
	 */
	public ClassInfoContainer getNextClass(boolean keep) {
		try {
			return transformer.getNextClass(keep);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Stops queuing classes and drops the queued ones.
	 */
	public void disable() {
		try {
			transformer.disable();
		} catch (InterruptedException e) {
			// the queue is left as it is
		}
	}
}
