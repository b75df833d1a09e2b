package com.dorratra.util.extension;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

/**
 * URL class loader that grants the code it loads all permissions.
 */

public final class AllPermissionsClassLoader extends URLClassLoader {
    
    /**
     * The set of all permissions, shared by every code source
     * of every instance.
     */
    private static final Permissions permissions;
    static {
        // Built once and shared by every instance and every code source.
        permissions = new Permissions();
        permissions.add(new AllPermission());
    }

	public AllPermissionsClassLoader(final URL[] classpath, final ClassLoader parent) {
		super(classpath, parent);
	}
	
	/** @see java.security.SecureClassLoader#getPermissions(CodeSource) */
	protected PermissionCollection getPermissions(CodeSource codesource) {
		// Ignores the code source, so all code this loader defines gets AllPermission.
		return permissions;
	}
}
