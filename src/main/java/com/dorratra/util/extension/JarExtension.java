/*
 * Turns one extension jar into a usable extension. The constructor opens the jar and puts the
 * manifest main attributes into the base class. From them it works out the type, class-loader key,
 * version and plugin list; a jar that has only OSGi bundle headers is treated as an Eclipse
 * plugin. IExtension_setParentClassLoader must be called next. It builds the extension's class
 * loader, which is one of an aspect-weaving loader created by reflection, an eagerly preloading
 * loader, a custom loader named by a system property or manifest attribute, or the nested
 * AllPermissionsClassLoader, and then builds the string localizer from that loader.
 * IExtension_load and IExtension_unload bracket plugin activity, and unload also closes the jar
 * and the loader.
 */
package com.dorratra.util.extension;

import com.dorratra.util.adt.AttributesStringDictionaryReader;
import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.jar.Attributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class JarExtension extends AExtension{
  // Default aspect jar location, relative to the extension's directory
  private static final String kAspectJarDefaultName = new StringBuilder("aspect")
      .append(File.separatorChar).append("WilyPerstAspects.jar").toString();
  
// Classloaders ------------------------------------------------------------------------------------
  // Constructor parameter types of a custom class loader

  static private final Class[] kClassLoaderParameterTypes = {
      URL[].class, ClassLoader.class};
  private final IModuleFeedbackChannel fFeedback;
  private final ExtendedFile fTargetFile;
  private final JarURLPhysicalModule fJarModule;

  /**
   * Manifest main attributes of the extension jar, with the extension location added by the
   * constructor. They are shared with the base class through initialize and exposed read-only
   * through fAttributesReader.
   */
  private final Attributes fMainAttributes;
    private final IStringDictionaryReader fAttributesReader;

    /**
     * Set by IExtension_setParentClassLoader and cleared by IExtension_unload, so it is null
     * before the first call and after the second.
     */
    private ClassLoader fClassLoader;

    // Core extension information
  private final String fName;
  /**
   * Never null once the constructor returns: an Eclipse plugin with no key uses the extension
   * name, and any other missing key becomes the empty string.
   */
  private String fClassloaderKey;
  private String fType;
  private final List fDependencies;
  /**
   * Always 1 for Eclipse plugins; otherwise the value checked by getValidatedVersion.
   */
  private final int fVersion;
  
  /**
   * Null until IExtension_setParentClassLoader builds it from the extension's class loader.
   */
  private MultipleResourceBundleStringLocalizer fExtensionLocalizer;

    /**
     * Empty for Eclipse plugins, otherwise built from the com-wily-Extension-Plugins-List
     * attribute; loaded and unloaded together with the extension.
     */
    private final List fPluginList;

// Internal ----------------------------------------------------------------------------------------

    private int fSortRank;
    
  /**
   * Throws InvalidExtensionException when the jar cannot be opened, when there is neither a
   * com-wily-Extension-Type nor a bundle name header, or, for non-Eclipse jars, when the plugin
   * list attribute is missing. target must not be null.
   */
  public JarExtension(String name, String dependencies[], 
      IModuleFeedbackChannel feedback, ExtendedFile target) 
          throws InvalidExtensionException {
    super();

    Assertion.wilyAssert(target != null);

    fFeedback    = feedback;
    fTargetFile = target;

    fName         = name;
    // Arrays.asList gives a fixed-size view backed by the caller's array, so dependencies must not
    // be null.
    fDependencies = Arrays.asList(dependencies);

    try {
      fJarModule = new JarURLPhysicalModule(fTargetFile.toURL());
    } catch (IOException e) {
      throw new InvalidExtensionException(
          new FormattedLocalizableMessage("Extension_Invalid_Jar_File_Message",
              new String[] {fTargetFile.getAbsolutePath()}));
    }
    
    fMainAttributes = fJarModule.getManifest().getMainAttributes();
    
    try {
		// Recorded before super.initialize and the attributes reader are set up, so both see the
		// extension location. If the canonical path cannot be resolved, the attribute is simply
		// left out.
		fMainAttributes.putValue("com-wily-Extension-Location", target.getCanonicalPath());
	} catch (IOException e) {
		
	}
    
    super.initialize(fTargetFile.getAbsolutePath(), fMainAttributes);
    fAttributesReader = new AttributesStringDictionaryReader(fMainAttributes);
    
    fClassloaderKey = getMainAttributeValue("com-wily-Extension-Classloader-Key");
    
    try {
      fType         = getMainAttributeValueOrThrow("com-wily-Extension-Type");
    } catch (InvalidExtensionException ex) {
        //If the type isn't set but one of the bundle attributes is set then assume its an Eclipse plugin.
        boolean eclipsePlugin = (getMainAttributeValue("Bundle-SymbolicName") != null || getMainAttributeValue("Bundle-Name") != null);
        if (eclipsePlugin)
        {
            // A jar with no extension type but with a Bundle-SymbolicName or Bundle-Name header is
            // accepted as an Eclipse plugin, and its class-loader key defaults to the extension
            // name.
            fType = "Eclipse-Plugin";
            if (fClassloaderKey == null) {
            	fClassloaderKey = fName;
            }
        } else {
            throw ex;
        }
    }
    
    // Eclipse plugins carry no version or plugin-list attributes, so they get version 1 and no
    // plugins. Other extensions must supply the plugin list or construction fails.
    if("Eclipse-Plugin".equals(fType)){
        fVersion = 1;
        fPluginList = Collections.EMPTY_LIST;
    }else{
        fVersion = getValidatedVersion();
        fPluginList = buildPluginList(this, getMainAttributeValueOrThrow("com-wily-Extension-Plugins-List"));
    }

    if (fClassloaderKey == null) {
    	fClassloaderKey = "";
    }
    getFeedback().debug("candidate jar file " + fTargetFile.getAbsolutePath() + " is an extension");
  }

  /**
   * Builds a loader over the aspect jar and the extension jar by reflection, so the persistence
   * loader class is needed only on this path. Any failure is logged and reported as an invalid
   * extension.
   */
  private ClassLoader createWeavingClassLoader(ClassLoader parent)
      throws InvalidExtensionException {
    // Load aspects from aspectJar

// The location of the aspect jar is either specified relative to the extension's
// directory, or, if it is not specified or does not exist, we fall back to the
// default aspect jar location (found relative to the extension).
  String aspectJarLoc =
      this.fMainAttributes.getValue("com-wily-Extension-AspectJar");
  File aspectJar = null;
  // Example: with com-wily-Extension-AspectJar set to lib/a.jar and that file present beside the
  // extension, lib/a.jar is used. An empty value, the word default, or a missing file all fall
  // back to aspect/WilyPerstAspects.jar in the same directory.
  if ((aspectJarLoc != null) && !aspectJarLoc.equals("") &&
      !aspectJarLoc.equals("default")) {
    aspectJar = new File(fTargetFile.getParentFile(), aspectJarLoc);
    if (!aspectJar.exists()) {
      aspectJar = null;
    }
  }
  if (aspectJar == null) {
    aspectJar = new File(fTargetFile.getParentFile(), kAspectJarDefaultName);
  }

// We provide the aspect jar and the extension jar as a classpath
    URL[] classpath;
    try {
      classpath = new URL[] {aspectJar.toURL(), fTargetFile.toURL()};
    } catch (IOException e) {
      throw new InvalidExtensionException(
          new FormattedLocalizableMessage("Extension_Invalid_Jar_File_Message",
              new String[] {fTargetFile.getAbsolutePath()}));
    }

    try {
      // The loader class must offer a public constructor taking the extension name, the URL array
      // and the parent loader, in that order.
      Class clsLoader = Class.forName("com.dorratra.persistence.perst.DelegatingNamedClassLoader");
      Constructor constructor =  clsLoader.getConstructor(
          new Class[] {String.class, URL[].class, ClassLoader.class });
      return (ClassLoader)constructor.newInstance(
          new Object[] {fName, classpath, parent});
    }catch (Exception ex) {
      fFeedback.error("Failed creating weaving classloader!", ex);
      throw new InvalidExtensionException(
          new FormattedLocalizableMessage("Extension_Invalid_Jar_File_Message",
              new String[] {fTargetFile.getAbsolutePath()}));
    }
  }
  
  /**
   * Prefers a custom loader named by a system property or manifest attribute. When none is named
   * or it cannot be built, falls back to AllPermissionsClassLoader.
   */
  private ClassLoader createClassLoader(URL[] classpath, ClassLoader parent) {
    ClassLoader result = createCustomClassLoader(classpath, parent);
    if (null == result) {
      result = new AllPermissionsClassLoader(classpath, parent);
    }
    return result;
  }

  private ClassLoader createEagerClassLoader(URL[] classpath, ClassLoader parent) {
	  // When eager loading is disabled, a plain AllPermissionsClassLoader is returned and no
	  // custom loader lookup takes place.
	  if (EagerAllPermissionsClassLoader.sIsEagerClassLoaderEnabled) {
    EagerAllPermissionsClassLoader el = new EagerAllPermissionsClassLoader(
      classpath, parent, fTargetFile, fFeedback);
    // Classes are preloaded before the loader is handed out.
    el.preLoadClasses();
    return el;
	  }
    return new AllPermissionsClassLoader(classpath, parent);
  }
  
  /**
   * URLClassLoader that grants every loaded class AllPermission and lets five servlet type names
   * be answered by pre-set classes. findClass runs only after parent delegation in loadClass has
   * failed. It then tries, in order, the servlet overrides, this loader's own URLs, the platform
   * loader for names starting with java, and the helper loader for all other names.
   */
  public static class AllPermissionsClassLoader extends URLClassLoader {
      /**
       * Each field, when non-null, is returned for exactly one servlet type name in findClass.
       * They are volatile so a value set from another thread is seen by later lookups.
       */
      public volatile Class hackClass;
      public volatile Class hackClassServlet;
      public volatile Class hackClassServletConfig;
      public volatile Class hackClassServletContext;
      public volatile Class hackHttpSession;

      @Override
      protected Class findClass(String name) throws ClassNotFoundException {
          if (name.equals("javax.servlet.http.HttpServletRequest") && hackClass != null) {
              return hackClass;
          } else if (name.equals("javax.servlet.Servlet") && hackClassServlet != null) {
              return hackClassServlet;
          } else if (name.equals("javax.servlet.ServletConfig") && hackClassServletConfig != null) {
              return hackClassServletConfig;
          } else if (name.equals("javax.servlet.ServletContext") && hackClassServletContext != null) {
              return hackClassServletContext;
          } else if (name.equals("javax.servlet.http.HttpSession") && hackHttpSession != null) {
              return hackHttpSession;
          }

          Class clazz = null;

          // Despite its name, findUsingParent searches this loader's own URLs through
          // URLClassLoader.findClass. A miss is swallowed so the later steps can run.
          try {
              //try to load it using the parent loader
              clazz = findUsingParent(name);
          } catch (ClassNotFoundException cnfe) {
              //Cannot be found using the parent loader
          }

          if (clazz != null) {
              return clazz;
          }

          // The prefix test also matches javax and javafx names, so those go to the platform
          // loader and never reach the helper.
          boolean startsWithJava = name.startsWith("java");
          /* java classes are tried with the platform class loader */
          if (startsWithJava) {
              clazz = loadUsingPlatformLoader(name);

              if (clazz != null) {
                  return clazz;
              }
          }

          if (helperClassLoaderRef != null && !startsWithJava) {
              ClassLoader helper = (ClassLoader) helperClassLoaderRef.get();

              if (helper != null) {
                  // On a miss, helper.loadClass throws ClassNotFoundException, and that exception
                  // propagates out of findClass.
                  clazz = helper.loadClass(name);

                  if (clazz != null) {
                      return clazz;
                  }
              }
          }

          throw new ClassNotFoundException(name);
      }

      /**
       * getPlatformClassLoader is looked up reflectively so the code also runs on runtimes that
       * lack it. There, or on any lookup or load failure, null is returned and the caller moves
       * on.
       */
      private static Class loadUsingPlatformLoader(String name) {
          Class clazz = null;

          try {
              Method m = ClassLoader.class.getMethod("getPlatformClassLoader");

              if (m != null) {
                  Object platformClassLoader = m.invoke(null);
                  m = ClassLoader.class.getMethod("loadClass", String.class);

                  if (m != null) {
                      clazz = (Class) m.invoke(platformClassLoader, name);
                  }
              }
          } catch (Throwable e) {
          }

          return clazz;
      }

      protected Class findUsingParent(String name) throws ClassNotFoundException {
          return super.findClass(name);

      }

      /**
       * Held weakly so this loader does not keep the helper alive. Once the helper is collected,
       * the helper step is skipped.
       */
      private volatile WeakReference helperClassLoaderRef = null;

      public void setHelperClassLoader(ClassLoader helperCL) {
          helperClassLoaderRef = new WeakReference(helperCL);
      }

      /**
        * Permissions granting all rights to the classes loaded by this loader.
        **/
      private static final Permissions permissions;

      static {
        // Built once and returned for every code source of every instance.
        permissions = new Permissions();
        permissions.add(new AllPermission());
      }

      public AllPermissionsClassLoader(URL[] classpath, ClassLoader parent) {
          super(classpath, parent);
      }

      @Override
    protected PermissionCollection getPermissions(CodeSource codesource) {
        return permissions;
      }

  }

  /**
   * The system property overrides the manifest attribute. The named class is loaded and
   * initialized through the parent loader and must have a public (URL[], ClassLoader) constructor.
   * Any failure is logged at verbose level and null is returned, so the caller falls back.
   */
  private ClassLoader createCustomClassLoader(URL[] classpath, ClassLoader parent) {
    ClassLoader loader = null;

    // Look up the classloader with a system property first, and, if the property
    // isn't set, then look up the custom classloader in the extension itself.

    final String loaderKey = "com.dorratra.extension.classloader";
    String loaderPath = System.getProperty(loaderKey, getMainAttributeValue("com-wily-Extension-ClassLoader"));
    if (loaderPath != null) {
      try {
        // Get a class object for the loader
        Class loaderClass = Class.forName(loaderPath, true, parent);

        // Construct an instance
        Constructor constructor= loaderClass.getConstructor(kClassLoaderParameterTypes);
        Object[] arguments= { classpath, parent };
        loader= (ClassLoader)constructor.newInstance(arguments);
        getFeedback().info("Created loader");
      } catch (InvocationTargetException ite) {
        Throwable t = ite.getTargetException();
        getFeedback().verbose(t);
      } catch (Throwable t) {
        getFeedback().verbose(t);
      }
    }

    return loader;
  }

  // Local functionality ---------------------------------------------------------------------
  private IJarFile getJarFile()
  {
  	// Each getInputStream call opens a new jar connection, and an absent entry is reported as an
  	// IOException instead of a null stream.
  	return new IJarFile(){
  	public InputStream getInputStream(String entry) throws IOException 
  	{
  		JarURLConnection juc = (JarURLConnection)fJarModule.getURL().openConnection();
  		ZipEntry zipEntry = juc.getJarFile().getEntry(entry);
  		if(zipEntry == null)
  			throw new IOException("Unable to find entry "+entry);
  		return juc.getJarFile().getInputStream(zipEntry);
  	}

  	public Attributes getMainAttributes() 
  	{
  		return fJarModule.getManifest().getMainAttributes();
  	}
  	
  };
  }

  // Internal feedback channel
  private IModuleFeedbackChannel getFeedback() {
    return fFeedback;
  }

  // Access to raw attributes
  Map getMainAttributes() {
    return fMainAttributes;
  }

  private ClassLoader getExtensionClassLoader() {
    // Valid only between IExtension_setParentClassLoader and IExtension_unload.
    Assertion.wilyAssert(fClassLoader != null);
    return fClassLoader;
  }

  // Note this method returns only the unique elements in the unpacked class path
  private final URL[] getRecursiveUniqueClassPath(URL selfURL) throws IOException,
      MalformedURLException {

    // Depth-first walk over manifest class-path references starting at selfURL. The list serves as
    // both result and visited set, so the result is in visit order with selfURL first.
    List deepResultList = new ArrayList();

    Stack stack = new Stack();

    // Prime stack with our own url
    stack.push(selfURL);

    // Loop, popping a URL, and pushing any non-visited elements
    while (!stack.empty()) {
      // Get next URL location
      URL jarFile = (URL)stack.pop();

      // A URL can be pushed twice before its first visit. The second pop is skipped with a
      // warning, so each URL appears once.
      if (deepResultList.contains(jarFile)) {
        String message = new StringBuilder("Cannot locate manifest class path")
        .append(" entry ").append(jarFile.getFile()).append(
                " for extension located at ").append(fTargetFile.getAbsolutePath())
                .toString();
        fFeedback.warn(message);
        continue;
      }

      boolean fileExists = true;
      URL[] cp = null;
      // ZipException and FileNotFoundException are IOExceptions and are caught first. A jar that
      // is missing or not a zip is left out entirely, while any other read error keeps the jar but
      // follows none of its references.
      try {
        cp = new JarURLPhysicalModule(jarFile).getClassPath();
      } catch (ZipException e) {
        fileExists = false;
      } catch (FileNotFoundException e) {
        fileExists = false;
      } catch (IOException e) {
        cp = new URL[] {};
      }

      if (fileExists) {
        // Add this item to my result list
        deepResultList.add(jarFile);

        // Now find its valid manifest entries and add those which
        // haven't been visited yet
        for (int y = 0; y < cp.length; y++) {
          URL subFile = cp[y];
          if (deepResultList.contains(subFile) == false) {
            stack.push(subFile);
          }
        }
      }
    }

    return (URL[])deepResultList.toArray(new URL[deepResultList.size()]);
  }

  /**
   * Topological ordering uses the extension name as the node id and its dependency names as edges;
   * the rank is stored for the sorter.
   */
  public String ITopologicalSortNode_getId() {
    return this.IExtension_getName();
  }

  public String[] ITopologicalSort_getDependencies() {
    return IExtension_getDependencies();
  }

  public int ITopologicalSort_getRank() {
    return fSortRank;
  }

  public void ITopologicalSort_setRank(int v) {
    fSortRank = v;
  }

  // IExtension
    public ClassLoader IExtension_getClassLoader() {
    return getExtensionClassLoader();
  }

    public void IExtension_setParentClassLoader(ClassLoader parentClassLoader)
            throws InvalidExtensionException {
        // The given parent is replaced by the bundle class-loader chain that JarURLPhysicalModule
        // builds for this jar, and that chain is the parent of whichever loader is created below.
        parentClassLoader = JarURLPhysicalModule.getBundleClassLoaders(
                fFeedback, parentClassLoader, getJarFile());

        // The presence of the aspect-jar key alone selects the weaving loader, even when its value
        // is empty or default.
        if (fMainAttributes.containsKey(new Attributes.Name(
                "com-wily-Extension-AspectJar"))) {
            fClassLoader = createWeavingClassLoader(parentClassLoader);
        } else {

            // Get the unique URLs which make up this extension's class path
            URL[] classpathArray = null;
            try {
                // Collect our jar file and, recursively, the jars named in
                // the manifest class paths, each only once
                classpathArray = getRecursiveUniqueClassPath(fJarModule.getURL());

            } catch (IOException e) {
                throw new InvalidExtensionException(new FormattedLocalizableMessage(
                        "Extension_Invalid_Jar_File_Message",
                        new String[]{fTargetFile.getAbsolutePath()}));
            }

            String classLoaderString = getMainAttributeValue("com-wily-Extension-ClassLoader");
            // Example: com-wily-Extension-ClassLoader set to eager, in any case, selects the eager
            // loader. Any other value is treated by createCustomClassLoader as a class name.
            boolean createEager = (classLoaderString != null && classLoaderString.equalsIgnoreCase("Eager")) ? true : false;
            if (createEager) {
                fClassLoader = createEagerClassLoader(classpathArray, parentClassLoader);
            } else {
                fClassLoader = createClassLoader(classpathArray, parentClassLoader);
            }
        }

        // Built after the class loader because it is given that loader.
        fExtensionLocalizer = buildStringLocalizer(fFeedback, fClassLoader, getMainAttributeValue("com-wily-Extension-Localized-Resource-List"));
    }

    public IPlugin[] IExtension_getFilteredPluginList(String pattern) {
        return getFilteredPluginList(fPluginList, pattern);
    }

    public String IExtension_getName() {
        return fName;
    }

    public String IExtension_getClassloaderKey() {
        return fClassloaderKey;
    }

    public int IExtension_getVersion() {
        return fVersion;
    }

    public String IExtension_getSource() {
        return fTargetFile.safeGetCanonicalPath();
    }

    public IStringLocalizer IExtension_getStringLocalizer(IStringLocalizer additionalStringLocalizer) {
        // Before IExtension_setParentClassLoader runs, the wrapped extension localizer is still
        // null.
        return new ExtensionStringLocalizer(fExtensionLocalizer, additionalStringLocalizer);
    }

    public String IExtension_getType() {
        return fType;
    }

    public String[] IExtension_getDependencies() {
        // Returns a new array on each call.
        return (String[]) fDependencies.toArray(new String[0]);
    }

    public IStringDictionaryReader IExtension_getAttributes() {
        return fAttributesReader;
    }

    public void IExtension_unload() {
        // Reverse of IExtension_load: plugins first, then the extension, then the jar and the
        // class loader.
        unloadPlugins(fPluginList);

        unload();

		try {
			fJarModule.close();
		} catch (IOException e) {
			
		}
        
        // If the class loader can be closed, close it.
        if(fClassLoader instanceof java.io.Closeable) {
    		// URLClassLoader subclasses, including AllPermissionsClassLoader, are Closeable, so
    		// this closes the files they opened. A close failure is only warned about.
    		try {
				fFeedback.info("Closing class loader for extension: "+IExtension_getName());
				((java.io.Closeable)fClassLoader).close();
			} catch (IOException e) {
				fFeedback.warn("Cannot close class loader for extension: "+IExtension_getName());
			}        		
        }
        
        // If the eager classloader is being used it needs to be closed.
        if(fClassLoader instanceof EagerAllPermissionsClassLoader) {
    		// An eager loader also gets closeInternal, after the generic close above.
    		try {
				fFeedback.info("Closing eager class loader for extension: "+IExtension_getName());
				((EagerAllPermissionsClassLoader)fClassLoader).closeInternal();
			} catch (IOException e) {
				fFeedback.warn("Cannot close eager class loader for extension: "+IExtension_getName());
			}        		
        }
        // Dropping the reference and requesting a collection lets the loader and its classes be
        // reclaimed once nothing else refers to them.
        fClassLoader = null;
        System.gc();
    }

    public void IExtension_load() {
    	// The extension is loaded before its plugins, the reverse of unload.
    	load();
        loadPlugins(fPluginList);
    }
}
