package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.rave.utils.FastMD5Encoder;

/**
 * A queued class as the monitor reads it: the name in dotted form, its spec, and its bytes and
 * digest, each read from the container once (a compressed container can be read only once).
 */
class ClassInfoContainerDecorator {

	private final ClassInfoContainer container;

	private String className;

	private ClassSpec classSpec;

	private byte[] classBytes;

	private byte[] digest;

	ClassInfoContainerDecorator(ClassInfoContainer container) {
		this.container = container;
	}

	/**
	 * @return the class name with '.' between package names, e.g. a.b.C for a/b/C
	 */
	String getClassName() {
		if (className == null) {
			className = container.getClassName().replace('/', '.');
		}
		return className;
	}

	ClassSpec getClassSpec() {
		if (classSpec == null) {
			String assemblyPath = container.getAssemblyPath();
			if (assemblyPath != null) {
				String name = container.getClassName().substring(assemblyPath.length() + 1);
				classSpec = ClassSpec.getClassSpec(assemblyPath, container.getAssemblyVersion(),
						name.replace('/', '.'), container.getClassloader());
			} else {
				classSpec = ClassSpec.getClassSpec(getClassName(), container.getClassloader());
			}
		}
		return classSpec;
	}

	byte[] getClassBytes() {
		if (classBytes == null) {
			classBytes = container.getClassBytes();
		}
		return classBytes;
	}

	byte[] getDigest(FastMD5Encoder encoder) {
		if (digest == null) {
			digest = encoder.encode(getClassBytes());
		}
		return digest;
	}

	ClassLoader getClassloader() {
		return container.getClassloader();
	}
}
