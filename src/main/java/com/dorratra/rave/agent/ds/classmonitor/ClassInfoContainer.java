/*
 * Holds one class's loader, name and bytes, an optional assembly path and version, and whether the
 * bytes are deflated. getCompressedEntry passes an entry to CompressionHelper, which builds a
 * compressed copy, and getClassBytes reverses that when the bytes are read.
 */
package com.dorratra.rave.agent.ds.classmonitor;

/**
 * Internal class used by the class monitoring framework. This is a local helper
 * class to hold data about classes.
 * 
 */
public final class ClassInfoContainer {
	private final ClassLoader classloader;

	private final String className;

	private byte[] classBytes;

	private final boolean fIsCompressed;

	private String assemblyPath = null;
	private String assemblyVersion;

	ClassInfoContainer(ClassLoader classLoader, String className,
			byte[] classBytes, boolean isCompressed) {
		this.classloader = classLoader;
		this.className = className;
		this.classBytes = classBytes;
		this.fIsCompressed = isCompressed;
	}

	ClassInfoContainer(String assemblyPath, String version,
			ClassLoader classloader, String className, byte[] classBytes,
			boolean isCompressed) {

		this.assemblyPath = assemblyPath;
		this.assemblyVersion = version;
		this.classloader = classloader;
		this.className = className;
		this.classBytes = classBytes;
		this.fIsCompressed = isCompressed;
	}

	final byte[] getClassBytes() {
		if (this.isCompressed()) {
			// A compressed entry is inflated on read, and the stored bytes are then swapped for
			// whatever substituteBytes returns. Only this first call therefore sees the inflated
			// class; any later call works on the substitute.
			byte[] result = CompressionHelper.getInstance().decompress(
					classBytes);
			classBytes = CompressionHelper.getInstance().substituteBytes(
					classBytes);
			return result;
		} else {
			return classBytes;
		}
	}

	public final ClassLoader getClassloader() {
		return classloader;
	}

	public final String getClassName() {
		String retVal = null;
		// With an assembly path, the name is the path, a backslash, then the class name; for
		// example "lib" and "a.B" give "lib\a.B".
		if (assemblyPath != null) {
			retVal = assemblyPath + "\\" + className;
		} else {
			retVal = className;
		}
		return retVal;
	}

	public static final ClassInfoContainer getCompressedEntry(
			ClassInfoContainer c) {
		return CompressionHelper.getInstance().compress(c);
	}

	public boolean isCompressed() {
		return fIsCompressed;
	}

	public String getAssemblyPath() {
		return assemblyPath;
	}

	public String getAssemblyVersion() {
		return assemblyVersion;
	}
}
