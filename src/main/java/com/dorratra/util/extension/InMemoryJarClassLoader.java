/*
 * Loads classes and resources from an InMemoryJarFile held in memory instead of from disk.
 * findClass turns a binary class name into an entry path, defines the class from the stored bytes,
 * then drops those bytes from the jar. findResource wraps an entry's bytes in a "mem" URL whose
 * handler opens a connection that serves the bytes through a ByteArrayInputStream. Because class
 * bytes are dropped once defined, a later findResource for that same ".class" path returns null.
 */
package com.dorratra.util.extension;

import com.dorratra.util.exception.UnexpectedExceptionError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** A class loader that searches within a JarFile for classes. */
public class InMemoryJarClassLoader extends ClassLoader {
    private final InMemoryJarFile fJarFile;
    
    public InMemoryJarClassLoader(ClassLoader parent, InMemoryJarFile jarFile) {
        super(parent);
        fJarFile = jarFile;
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#findClass(java.lang.String)
     */
    protected Class findClass(String name) throws ClassNotFoundException {
        // For example "a.b.C" becomes "a/b/C.class", which matches the path keys used by the jar's
        // contents map.
        final String convertedName = (name.replace('.', '/')) + ".class";
        
        byte[] jarData = fJarFile.getBytesForFile(convertedName);
        
        if (jarData == null) {
            throw new ClassNotFoundException(name);
        }
        
        Class clazz = defineClass(name, jarData, 0, jarData.length);
        
        // remove this file from jar, to control memory use
        fJarFile.removeBytesForFile(convertedName);
        
        return clazz;
    }
    
    /* (non-Javadoc)
     * @see java.lang.ClassLoader#findResource(java.lang.String)
     */
    public URL findResource(String name) {
        byte[] jarData = fJarFile.getBytesForFile(name);
        
        if (jarData == null) {
            return null;
        }
        
        // The URL carries its own handler instance, so the "mem" protocol needs no global
        // registration, and opening the URL reads this same byte array.
        try {
            // we can use a 'mem:' protocol to use with the rest of the system.
            return new URL("mem", null, 0, name, new InMemoryURLStream(jarData));
        } catch (MalformedURLException e) {
            throw new UnexpectedExceptionError(e);
        }
    }

    /**
     * Each connection opened through this handler reads the byte array captured when the URL was
     * built.
     */
    private static class InMemoryURLStream extends URLStreamHandler {
        private byte [] fBytes;
        
        public InMemoryURLStream(byte [] bytes) {
            fBytes = bytes;
        }
        
        /* (non-Javadoc)
         * @see java.net.URLStreamHandler#openConnection(java.net.URL)
         */
        protected URLConnection openConnection(URL u) throws IOException {
            return new InMemoryURLConnection(u, fBytes);
        }
    }
    
    private static class InMemoryURLConnection extends URLConnection {
        private final byte [] fBytes;
        
        public InMemoryURLConnection(URL u, byte [] bytes) {
            super(u);
            fBytes = bytes;
        }
        
        /* (non-Javadoc)
         * @see java.net.URLConnection#connect()
         */
        public void connect() throws IOException {
        }
        
        /* (non-Javadoc)
         * @see java.net.URLConnection#getInputStream()
         */
        public InputStream getInputStream() throws IOException {
            // A fresh stream is returned on every call, so each reader starts at the first byte.
            return new ByteArrayInputStream(fBytes);
        }
    }
}
