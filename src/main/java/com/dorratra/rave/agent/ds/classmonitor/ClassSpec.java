package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.util.HashMap;

/**
 * A specification class for class's details.
 * 
 */
class ClassSpec implements Externalizable {
	/**
	 * Version implementation for the externalizable interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A static map that holds already-parsed class-specs, so that equal
	 * instances are shared.
	 */
	private static HashMap classSpecs = new HashMap();

	/**
	 * Class name.
	 */
	protected String className;

	/**
	 * Package name.
	 */
	protected String packageName;

	/**
	 * Class Loader path
	 */
	protected ClassSpec classloaderSpec;

	protected String assemblyPath;
	protected String assemblyVersion;

	/**
	 * Parameter-less constructor, needed to instantiate ClassSpec when
	 * <i>readExternal</i> is called during deserialization.
	 */
	@SuppressWarnings("unused")
	public ClassSpec() {
		super();
	}

	/**
	 * A non-accessible type of constructor; the way to create an instance of
	 * <code>ClassSpec</code> is to use the <code>getClassSpec</code> method.
	 * 
	 * @see ClassSpec#getClassSpec(String, ClassLoader)
	 */
	protected ClassSpec(final String className, final ClassLoader loader) {
		super();

		// A name is split at its last dot, e.g. "a.b.C" gives package "a.b" and class "C"; a name
		// with no dot gets an empty package.
		final int classNameSeparatorIdx = className.lastIndexOf('.');
		if (classNameSeparatorIdx != -1) {
			this.className = className.substring(classNameSeparatorIdx + 1)
					.intern();
			this.packageName = className.substring(0, classNameSeparatorIdx)
					.intern();
		} else {
			this.className = className;
			this.packageName = "".intern();
		}

		/*
		 * Note that the classloader is being prepared as a <code>ClassSpec</code>
		 * instance of the loaders class.
		 */
		this.classloaderSpec = loader == null ? null : ClassSpec.getClassSpec(
				loader.getClass().getName(), loader.getClass().getClassLoader());
	}

	/**
	 * An accessor method for <code>ClassSpec</code>, similar to the factory
	 * pattern. A list of <code>ClassSpec</code> instances is maintained, and
	 * if a matching instance is found, it is returned. Otherwise, a new
	 * instance is created.
	 * 
	 * @param className
	 *            The name of the class.
	 * @param classLoader
	 *            The classloader of the class.
	 * @return A new ClassSpec instance, or the equal instance found in the
	 *         list.
	 */
	public final static ClassSpec getClassSpec(final String className,
			final ClassLoader classLoader) {
		ClassSpec cSpecCp = new ClassSpec(className, classLoader);
		return getClassSpec(cSpecCp);
	}

	public final static ClassSpec getClassSpec(final String assemblyPath,
			final String version, final String className,
			final ClassLoader classLoader) {
		ClassSpec cSpecCp = new ClassSpec(className, classLoader);
		cSpecCp.assemblyPath = assemblyPath;
		cSpecCp.assemblyVersion = version;
		return getClassSpec(cSpecCp);
	}

	/**
	 * Interns specs: the first instance stored for a key is returned to every later caller with an
	 * equal spec. Entries are never removed, so the map grows with each distinct spec.
	 */
	private final static ClassSpec getClassSpec(final ClassSpec cSpecCp) {
		synchronized (classSpecs) {
			ClassSpec cSpec = null;

			// The lookup and the insert are done under one lock so that two threads cannot each
			// store their own copy of an equal spec.
			cSpec = (ClassSpec) classSpecs.get(cSpecCp);
			if (cSpec != null) {
				return cSpec;
			}

			classSpecs.put(cSpecCp, cSpecCp);
		}
		return cSpecCp;
	}

	public String getFullName() {
		return getFullName(0);
	}

	public String getFullName(int instanceId) {
		return getFullName(new StringBuffer(), this, instanceId)
				.toString();
	}

	private static StringBuffer getFullName(StringBuffer buffer,
			ClassSpec cSpec, int instanceId) {
		// Produces e.g. "a.b.C:3 [x.Loader] " for instance id 3; the id is left out when it is 0,
		// and the loader part is appended recursively. A class of the default package has no
		// leading '.'.
		if (cSpec.packageName.length() > 0) buffer.append(cSpec.packageName).append('.');
		buffer.append(cSpec.className);
		if (instanceId != 0) {
			buffer.append(":").append(instanceId);
		}
		if (cSpec.classloaderSpec != null) {
			getFullName(buffer.append(" ["), cSpec.classloaderSpec, 0).append(
					"] ");
		}
		return buffer;
	}

	/**
	 * Method hashCode. As defined for any class that implements equals, this
	 * method is overriden.
	 * 
	 * @return int
	 */
	public int hashCode() {
		// The hash uses only the package, class name and loader spec, which is the same set of
		// fields equals compares; assembly path and version are ignored by both.
		int code = HashCodeUtils.accumulateHashCode(packageName.hashCode(), className);
		if (classloaderSpec != null) {
			code = HashCodeUtils.accumulateHashCode(code, classloaderSpec
					.hashCode());
		}
		return code;
	}

	/**
	 * Method equals. Defines equality for two instances of this class: equal if
	 * class name, package name and classloader spec are equal. If classloader
	 * reference is null, it is considered as equal only if both
	 * other.classloaderSpec and this.classloaderSpec are null.
	 * 
	 * @param other
	 *            The other *object*, to be casted to <code>ClassSpec</code>.
	 * @return boolean
	 */
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}

		if (other instanceof ClassSpec) {
			ClassSpec otherSpec = (ClassSpec) other;
			if (otherSpec.className.equals(className)
					&& otherSpec.packageName.equals(packageName)) {
				return this.classloaderSpec == null ? (otherSpec.classloaderSpec == null ? true
						: false)
						: this.classloaderSpec.equals(otherSpec.classloaderSpec);
			}
		}

		return false;
	}

	public String toString() {
		String text = "";
		text += getFullName();
		return getFullName();
	}

	/**
	 * Method readResolve.
	 * 
	 * @return Object
	 * @throws ObjectStreamException
	 */
	private Object readResolve() throws ObjectStreamException {
		// Replaces each deserialized copy with the interned instance so that equal specs stay
		// shared.
		return ClassSpec.getClassSpec(this);
	}

	public String getAssemblyPath() {
		return assemblyPath;
	}

	public String getAssemblyVersion() {
		return assemblyVersion;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput oi) throws IOException,
			ClassNotFoundException {
		// The read order must mirror writeExternal. Assembly path and version are not written, so
		// they come back null.
		this.packageName = oi.readUTF();
		this.className = oi.readUTF();
		oi.readObject();
		this.classloaderSpec = (ClassSpec) oi.readObject();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(this.packageName);
		oo.writeUTF(this.className);
		oo.writeObject(this.classSpecs);
		oo.writeObject(this.classloaderSpec);
	}
}
