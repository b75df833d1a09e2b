/*
 * Wraps a jar location as a "jar:...!/" URL, opens it through a JarURLConnection and reads its
 * manifest, throwing IOException when the jar has none. The constructor works in a fixed order. It
 * derives the target URL, the protocol and the parent directory first, because computeClassPath
 * resolves the Class-Path entries against them, and it builds the self-inclusive class path last
 * from the finished class path. Class-Path entries that cannot be reached are dropped. A static
 * helper builds an in-memory class loader from the nested jars named in a jar's Bundle-ClassPath
 * attribute. The JarFile opened by the connection is held until close is called.
 */
package com.dorratra.util.extension;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.wilyassert.Assertion;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

final class JarURLPhysicalModule
{    
    /**
     * Shared empty array, used as the result when there is no Class-Path and as the type hint for
     * toArray.
     */
    private static final URL[] kZeroLengthURLArray = new URL[0];
    private final URL fTargetURL;
    private final String fParent;
    private final String fProtocol;
    private final Manifest fManifest;
    private final URL[] fClassPath;
    /**
     * Same entries as fClassPath, with this module's own URL placed at index 0.
     */
    private final URL[] fClassPathIncludingSelf;
    /**
     * Not final because findManifest assigns it during construction, as a side effect of opening
     * the connection.
     */
    private JarFile fJarFile;
    
    JarURLPhysicalModule(URL url) throws IOException, MalformedURLException
    {
        // Normalizes the input, so "file:/a/lib/b.jar" becomes "jar:file:/a/lib/b.jar!/".
        fTargetURL = getJarURL(url);
        // The protocol is taken from the URL inside "jar:", so "file:/a/b.jar" and
        // "jar:file:/a/b.jar!/" both keep "file".
        fProtocol = new URL(fTargetURL.getFile()).getProtocol();
        // fTargetURL went through getJarURLString, so it contains the '!' that getParentURLString
        // needs.
        fParent = getParentURLString(fTargetURL.toString());
        // Must run before computeClassPath, which reads fManifest through getManifest.
        fManifest = findManifest();
        fClassPath = computeClassPath();
        // Must run after fClassPath is assigned, since it copies getClassPath.
        fClassPathIncludingSelf = computeClassPathWithSelf();
    }
    
    final URL[] getClassPath()
    {
        return fClassPath;
    }
    
    final URL[] getClassPathIncludingSelf()
    {
        return fClassPathIncludingSelf;
    }
    
    final URL getURL()
    {
        return fTargetURL;
    }
    
    /**
     * Reads the comma-separated Bundle-ClassPath value of jarFile and merges every nested entry
     * ending in ".jar" into one InMemoryJarFile. The result is an InMemoryJarClassLoader over that
     * merged file with parentClassLoader as its parent, or parentClassLoader itself when nothing
     * was loaded. For example, "lib/a.jar, classes/" loads lib/a.jar and ignores classes/. Read
     * failures are reported on feedback and that entry is skipped.
     */
    static ClassLoader getBundleClassLoaders (IModuleFeedbackChannel feedback, 
    											ClassLoader parentClassLoader, 
    											IJarFile jarFile) {
		String classPathString = jarFile.getMainAttributes().getValue(
				KExtensionConstants.kManifestBundleClassPathKey);
		if (!StringUtils.isEmpty(classPathString)) {
			InMemoryJarFile memFile = null;

			StringTokenizer tokenizer = new StringTokenizer(classPathString, ",");
			while (tokenizer.hasMoreTokens()) {
				String classpath = tokenizer.nextToken().trim();
				if (classpath.endsWith(".jar")) {
					JarInputStream jarStream = null;

					try {
						jarStream = new JarInputStream(jarFile.getInputStream(classpath));
						// The first jar that can be read creates the merged file, and later jars
						// are appended to it in attribute order.
						if (memFile == null) {
							memFile = new InMemoryJarFile(jarStream);
						} else {
							memFile.appendJarFile(jarStream);
						}
					} catch (IOException e) {
						feedback.error(e.toString());
						feedback.verbose(e);
					} catch (ClassNotFoundException e) {
						feedback.error(e.toString());
						feedback.verbose(e);
					} finally {
						// The stream of each entry is closed whether reading worked or not, and a
						// close failure is only reported, so the loop goes on.
						if (jarStream != null)
							try {
								jarStream.close();
							} catch (IOException e) {
								feedback.error(e.toString());
								feedback.debug(e);
							}
					}
				}
			}

			// memFile is still null when no entry ended in ".jar" or every read failed.
			if (memFile != null) {
				return new InMemoryJarClassLoader(parentClassLoader,
						memFile);
			}

			return parentClassLoader;
		} else {
			return parentClassLoader;
		}
    }
    
    public String toString()
    {
        return getURL().toString();
    }
    
    public JarFile getJarFile()
    {
        return fJarFile;
    }
    
    private Manifest findManifest() throws IOException
    {
        // The cast holds because fTargetURL is a jar: URL.
        JarURLConnection conn = (JarURLConnection)fTargetURL.openConnection();
        conn.connect();
        // Kept so that getJarFile and close work on the same JarFile that the manifest came from.
        fJarFile = conn.getJarFile();
        Manifest manifest = conn.getManifest();
        // JarURLConnection.getManifest can return null, so the entries are scanned instead, which
        // also finds a name such as "meta-inf/manifest.mf".
        if (manifest == null)
        {
            manifest = getManifestFromJarFile(conn.getJarFile());
            if (manifest == null)
            {
                throw new IOException("manifest not found");
            }
        }
        Assertion.wilyAssert(manifest != null);
        return manifest;
    }
    
    public Manifest getManifest()
    {
        Assertion.wilyAssert(fManifest != null);
        return fManifest;
    }
    
    private URL[] computeClassPath() throws MalformedURLException
    {
        final Manifest fManifest = this.getManifest();
        final Attributes mainAttributes = fManifest.getMainAttributes();
        final String classPathString = mainAttributes.getValue(KExtensionConstants.kManifestClassPathKey);
        final URL[] result;
        
        // A missing Class-Path attribute gives an empty class path, not an error.
        if (classPathString == null)
        {
            result = kZeroLengthURLArray;
        } else
        {
            // Entries are split on spaces and trimmed, so "lib/a.jar lib/b.jar" gives two entries.
            final String[] tempClassPath = JarURLPhysicalModule.getStringTokensAsArray(classPathString, KExtensionConstants.kClassPathSeparator);
            final Collection urlBag = JarURLPhysicalModule.getStringClassPathElementsAsURLCollection(tempClassPath, fParent, fProtocol);
            result = (URL[])urlBag.toArray(kZeroLengthURLArray);                
        }
        return result;
    }
    
    private URL[] computeClassPathWithSelf()
    {
        final List completeList = new ArrayList();
        completeList.add(getURL());
        final List deepList = Arrays.asList(getClassPath());
        completeList.addAll(deepList);
        final URL[] result = (URL[])completeList.toArray(kZeroLengthURLArray);
        return result;
    }
    
    /**
     * Turns each Class-Path entry into a jar: URL, keeping attribute order. An entry that already
     * parses with the "jar:" prefix is used as is. Otherwise an absolute path gets the module's
     * protocol, so with "file" the entry "/opt/x.jar" becomes "jar:file:/opt/x.jar!/". A relative
     * path is appended to the parent, so "c.jar" under "jar:file:/a/lib" becomes
     * "jar:file:/a/lib/c.jar!/".
     */
    private static final Collection getStringClassPathElementsAsURLCollection(String[] paths, String parent, String protocol) throws MalformedURLException  
    {
        final ArrayList list = new ArrayList();
        
        for (int x = 0, y = paths.length; x < y; x++)
        {
            String path = paths[x];
            URL url = null;
            
            try
            {
                url = new URL(JarURLPhysicalModule.getJarURLString(path));
            } catch (MalformedURLException e)
            {                        
                if (ExtendedFile.isAbsolutePath(path))
                {
                    // An absolute path without a leading '/' gets ":/" so it still follows the
                    // protocol as a rooted path.
                    url = new URL(JarURLPhysicalModule.getJarURLString(protocol + (path.startsWith("/") ? ":" : ":/") + path));
                } else
                {
                    url = new URL(JarURLPhysicalModule.getJarURLString(parent + "/" + path));
                }
            }
            try
            {
                //forces the connection so that unreachable entries are skipped
                url.openConnection().getContentType();
                list.add(url);
            } catch (IOException e)
            {
            }
        }
        
        return list;
    }
    
    /**
     * Returns null when no entry name matches the manifest path ignoring case, and closes the
     * stream even if parsing the manifest fails.
     */
    private static final Manifest getManifestFromJarFile(JarFile jar) throws IOException
    {
        // scan through file to locate entry, ignoring case
        Enumeration e = jar.entries();
        JarEntry entry = null;
        do
        {
            if (!e.hasMoreElements())
            {
                return null;
            }
            entry = (JarEntry)e.nextElement();
        } while (!entry.getName().equalsIgnoreCase(KExtensionConstants.kJarManifestPath));
        InputStream in = jar.getInputStream(entry);
        try
        {
            return new Manifest(in);
        } finally
        {
            in.close();
        }
    }
    
    /**
     * Cuts at the last '!' and then at the last '/' before it, so "jar:file:/a/lib/b.jar!/" gives
     * "jar:file:/a/lib". A string without '!' makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static final String getParentURLString(String url)
    {
        url = url.substring(0, url.lastIndexOf('!'));
        url = url.substring(0, url.lastIndexOf('/'));
        return url;
    }
    
    public static final URL getJarURL(URL url) throws MalformedURLException
    {
        return new URL(getJarURLString(url.toString()));
    }
    
    /**
     * Adds only the parts that are missing: "file:/a.jar" becomes "jar:file:/a.jar!/", and
     * "jar:file:/a.jar!/" is returned unchanged. Any '!' anywhere in the string stops the tail
     * from being added.
     */
    public static final String getJarURLString(String urlString)
    {
        if (!urlString.startsWith(KExtensionConstants.kJarURLHeaderString))
        {
            urlString = KExtensionConstants.kJarURLHeaderString + urlString;
        }
        if (urlString.indexOf('!') == -1)
        {
            urlString += KExtensionConstants.kJarURLTailString;
        }
        return urlString;
    }
    
    private static final String[] getStringTokensAsArray(String list, String token)
    {
        final StringTokenizer strTok = new StringTokenizer(list, token);
        // countTokens sizes the array before any token is taken, and StringTokenizer skips the
        // empty tokens between repeated separators.
        final String[] array = new String[strTok.countTokens()];
        
        for (int x = 0; x < array.length; x++)
        {
            array[x] = strTok.nextToken().trim();
        }
        
        return array;
    }

	/**
	 * Closes the JarFile that findManifest took from the connection.
	 */
	public void close () throws IOException {
		fJarFile.close();
	}
}
