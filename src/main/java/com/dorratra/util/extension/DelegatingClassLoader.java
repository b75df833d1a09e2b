package com.dorratra.util.extension;

import com.dorratra.wilyassert.Assertion;

import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.SecureClassLoader;

/**
 * DelegatingClassLoader looks up classes and resources it cannot find otherwise
 * in a set of delegate classloaders, asking each delegate in turn.
 * 
 * <p>Classes whose names start with the prefix given by the system property
 * <tt>com.dorratra.introscope.wilyForWilyPrefix</tt> are not asked of the parent
 * first; they are taken from the delegates directly.</p>
 * 
 * <p>All code loaded through this classloader is granted all permissions.</p>
 */
@SuppressWarnings("unchecked")
public class DelegatingClassLoader extends SecureClassLoader {
	private static final String fWilyOnWilyPrefix;
	
	static {
		// Read once at class initialization, so later changes to the property have no effect. Any
		// failure other than ThreadDeath leaves the prefix null, which turns off the delegate-only
		// path.
		String value = null;
		try {
			value = System.getProperty("com.dorratra.introscope.wilyForWilyPrefix");
		} catch (ThreadDeath t) {
			throw t;
		} catch (Throwable ignore) {
			// property not readable -- no prefix
			value = null;
		}		
		fWilyOnWilyPrefix = value;
	}

	/**
	 * The permissions shared by all code governed by any instance of
	 * this classloader.
	 */
	private static final Permissions sPermissions;
	static {
		// create the shared permission object
		sPermissions = new Permissions();
		// permit all permissions on all classes
		sPermissions.add(new AllPermission());
	}

	/**
	 * A JVM security manager should call this method to collect the permissions
	 * for code governed by this classloader.
	 */
	protected PermissionCollection getPermissions(CodeSource codesource) {
		return sPermissions;
	}
 
    /**
     * Starts empty so findClass and findResource simply fail before delegates are set.
     */
    private ClassLoader[] delegateLoaders = new ClassLoader[] { };
	
    /**
     * Construct a delegating classloader with the default parent
     * classloader and the given delegates.
     */ 
	public DelegatingClassLoader(final ClassLoader[] delegates) {
		super();
		init(delegates);
	}

	/**
	 * Classes are loaded first from the parent,
	 * then from explicitly registered delegates.
	 * @param parentClassLoader the parent of this classloader
	 * @param delegates an array of class loaders to search after the parent
	 */
	public DelegatingClassLoader(
			final ClassLoader parentClassLoader,
			final ClassLoader[] delegates) {
        super(parentClassLoader);
        init(delegates);
	}

	/**
	 * Set the class loaders for this ClassLoader. These loaders are used 
	 * to locate delegated classes. A null or empty array leaves the
	 * current delegates unchanged.
	 * @param delegates an array of ClassLoaders
	 */
	public void setClassLoaders(final ClassLoader[] delegates) {
		init(delegates);
	}

	/**
	 * Return a list of the ClassLoaders that can load 
	 * classes for this Classloader. 
	 * @return array of classloaders
	 */
	public ClassLoader[] getDelegates() {
		final ClassLoader[] copy = new ClassLoader[delegateLoaders.length];
		System.arraycopy(delegateLoaders, 0, copy, 0, delegateLoaders.length);
		return copy;
	}

    /**
     * Copies the given delegates, unless the array is null or empty.
     */	
	private void init(final ClassLoader[] delegates) {
		// A null or empty array keeps the current delegates instead of clearing them. The array is
		// copied, so later changes by the caller don't affect lookups.
		if (delegates != null && delegates.length > 0) {
			this.delegateLoaders = new ClassLoader[delegates.length];
			System.arraycopy(delegates, 0, delegateLoaders, 0, delegates.length);
		}
	}


    /**
     * Classes matching the configured prefix are loaded from the delegates
     * without asking the parent; all others use the standard lookup.
     * @see java.lang.ClassLoader#loadClass(String, boolean)
     */
    public Class loadClass(final String name, final boolean resolve)
            throws ClassNotFoundException {                  	
        // A prefix match skips the parent. For example, with prefix "a.b." the class "a.b.C" is
        // looked up only through the delegates.
        if (fWilyOnWilyPrefix != null && name != null &&
            name.startsWith(fWilyOnWilyPrefix)) {
        	// first check whether this class was already loaded by this
        	// classloader instance
			Class c = findLoadedClass(name);
        	// findLoadedClass sees only classes defined by this loader. A class returned by a
        	// delegate is not recorded here, so the delegates are asked again on each call.
        	if (c == null) {
        		// not already loaded => load the class from our delegate
        		// classloaders
        		c = findClass(name);
        	}
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
        // Other names use the parent first, then findClass, which asks the delegates.
        return super.loadClass(name, resolve);
    }
    
	/**
	 * Loads the specified class without resolving it.
	 *
	 * @param name A non-null class name
	 */	
	public Class loadClass(final String name) throws ClassNotFoundException {
		return loadClass(name, false);
	}

	/** @see java.lang.ClassLoader#findClass(String) */
	protected Class findClass(final String name) throws ClassNotFoundException {
		Class clazz = null;		
		// Delegates are tried in array order and null entries are skipped. The first delegate that
		// loads the class wins.
		for (int i = 0; i < delegateLoaders.length; i++) {
			try {
				if (delegateLoaders[i]!= null) {
					clazz = delegateLoaders[i].loadClass(name);
				}
				if (clazz != null) { 
					// got it, so return
					return clazz;				
				}
			} catch (ClassNotFoundException e) {
				// continue trying
			}
		}
		
		// Reaching here means every delegate failed or was null.
		Assertion.wilyAssert(clazz == null);
		throw new ClassNotFoundException("Class " + name + "not found");
	}
	
	/** Returns the url for a resource
	 * @see java.lang.ClassLoader#findResource(String) */
	protected URL findResource(final String name) {
		URL resource = null;		
		// Same order as findClass. Each delegate's getResource searches its own parents before
		// itself.
		for (int i = 0; i < delegateLoaders.length; i++) {			
			if (delegateLoaders[i]!= null) {
				resource = delegateLoaders[i].getResource(name);
			}
			if (resource != null) { 
				// got it, so return
				return resource;				
			}
		}
		// Null when no delegate has the resource.
		return resource;
	}
}
