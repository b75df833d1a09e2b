package com.dorratra.util.extension;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.properties.IndexedProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is a subclass of AllPermissionsClassLoader.  It adds the ability to
 * keep a list of classes that have been loaded for this extension jar, and if this class is run
 * again it will preload all of those classes.
 *
 */
public final class EagerAllPermissionsClassLoader extends JarExtension.AllPermissionsClassLoader
{
  private static final String kExtensionFileSuffix = ".jar";
  private static final String kClassListFileSuffix = ".cls";
  
  private static final String kForceRewriteClassListProperty = "introscope.agent.extensions.eagerloader";
  private static final String kForceRewriteClassListPropertyEnabled = "enabled";
  private static final String kForceRewriteClassListPropertyDisabled = "disabled";
  private static final String kForceRewriteClassListPropertyBuild = "build";
  private static final String kForceRewriteClassListPropertyRegenerate = "regenerate";
  private static final String kForceRewriteClassListPropertyCached = "cached";

  /**
   *  on = Eager CLs are enabled
   */
  public static volatile boolean sIsEagerClassLoaderEnabled;
  /**
   *  on = Eagers CLs will run in build mode
   */
  private static volatile boolean sIsRegenerateBuildClassList;
  /**
   *  on = Eagers CLs will run in regenerate mode
   */
  private static volatile boolean sIsRegenerateNewClassList;
  /**
   *  on = Eagers CLs will use an in memory cache rather than reloading past data with Class.forName
   */
  private static volatile boolean sIsCached;

  /**
   * The extension jar; the class list file is derived from its path.
   */
  private ExtendedFile fExtensionFile;

  /**
   * PrintStream for the class names to be saved to.
   */
  private PrintStream fOutStream = null;

  private volatile boolean fClassListLoaded = false;
  private volatile boolean fSaveLoadedClasses;
  
  /**
   * Number of classes requested again after already being saved.
   */
  private volatile int fRepeatedClassCount = 0;

  private HashMap fAlreadyLoadedClasses;
  private Object fLock;
  private IModuleFeedbackChannel fFeedback;
  
  /**
   * Determine whether the eager loading of classes should be enabled.
   * If disabled, this class loader will behave exactly as AllPermissionsClassLoader
   * @param properties the Wily properties
   */
  public static void setProperties(IndexedProperties properties) {
    String sysPropVal = System.getProperty(kForceRewriteClassListProperty);
    
    // A null or unrecognised system property leaves eager loading enabled; only "disabled" turns
    // it off.
    sIsEagerClassLoaderEnabled = !kForceRewriteClassListPropertyDisabled.equalsIgnoreCase(sysPropVal);
    // Build and regenerate modes can only be chosen through the system property, never through the
    // properties file.
    sIsRegenerateBuildClassList = kForceRewriteClassListPropertyBuild.equalsIgnoreCase(sysPropVal);
    sIsRegenerateNewClassList = kForceRewriteClassListPropertyRegenerate.equalsIgnoreCase(sysPropVal);
    sIsCached = kForceRewriteClassListPropertyCached.equalsIgnoreCase(sysPropVal);

    // If the system level properties don't exist, read from property
    if (sysPropVal == null && properties != null) 
    {
      String propVal = properties.getProperty(kForceRewriteClassListProperty, 
      		kForceRewriteClassListPropertyEnabled);

      sIsEagerClassLoaderEnabled = !kForceRewriteClassListPropertyDisabled.equalsIgnoreCase(propVal);
      sIsCached = kForceRewriteClassListPropertyCached.equalsIgnoreCase(propVal);
    }
  }

  /**
   * Construct an EagerAllPermissionsClassLoader with the specified classPath and parent.
   *
   * @param classpath The URLs from which to load classes and resources.
   * @param parent The parent buddy class loader.
   */
  public EagerAllPermissionsClassLoader(URL[] classpath, ClassLoader parent, ExtendedFile extensionFile, IModuleFeedbackChannel iFeedback)
  {
    super(classpath, parent);
    fExtensionFile = extensionFile;
    fAlreadyLoadedClasses = null;
    fLock = new Object();
    fFeedback = iFeedback;
  }

  /**
   * Pre-loads all the classes from a previous run and then begins collecting names of classes during this run
   *
   * This behavior can be disabled with the introscope.agent.extensions.eagerloader property.
   */
  public void preLoadClasses ()
  {
    synchronized (fLock)
    {
      if (fClassListLoaded == false) // Check first and synchronized for additional safety.
      {
        // The map is needed whenever classes may be cached or a class list will be written; in
        // plain preload mode it stays null.
        if (sIsCached || sIsRegenerateBuildClassList || sIsRegenerateNewClassList)
          fAlreadyLoadedClasses = new HashMap(100);
        // The flag is set before the list is read so that a second call never reads or truncates
        // the file again.
        fClassListLoaded = true;
        // This will return true only when it is going to write
        fSaveLoadedClasses = loadListOfForcedClassNames();
        // Discovery mode (no list found) also writes a list, in any mode, so it needs the map too.
        if (fSaveLoadedClasses && fAlreadyLoadedClasses == null)
          fAlreadyLoadedClasses = new HashMap(100);
      }
    }
  }

  /**
   * Attempts to load the class by name.  If classes are being saved to a file after being loaded,
   * when a class is loaded it will be added to the list of classes that get written to file.
   *
   * (overridden in AllPermissionsClassLoader)
   *
   * @param name The classname of the class to be loaded.
   * @param resolve A boolean indicating whether preresolution steps should be performed.
   * @return the result of AllPermissionsClassloader.loadClass(name, resolve)
   */
  @Override
  protected Class loadClass (String name, boolean resolve)
    throws ClassNotFoundException
  {
    Class clazz = null;
    
    if (sIsCached)
    {
      synchronized (fLock)
      {
        // The cache is only consulted after preloading finished and when no list is being written,
        // because in save mode the map holds names mapped to null.
        if ((!fSaveLoadedClasses) && (fClassListLoaded)) //checking save and cl loaded flag just in case this is used in a way we currently dont expect. 
        {
          clazz = (Class)fAlreadyLoadedClasses.get(name);
        }
      }
    }

    if (clazz == null)
    {
      // A cache miss, or a class absent from the list, falls back to normal loading.
      clazz = super.loadClass(name, resolve);    
    }
    
    // In save mode the map holds only names (with null values) so that each class name is written
    // to the list at most once.
    if (fSaveLoadedClasses && (clazz != null))
    {
      synchronized (fLock)
      {
        if (fAlreadyLoadedClasses.containsKey(name) == false)
        {
          fAlreadyLoadedClasses.put(name, null);
          saveForcedClassName(name);
        }
        else
        {
          // Counts duplicate requests instead of writing the name again.
          fRepeatedClassCount++;
        }
      }
    }

    return clazz;
  }

  /**
   * Determines whether classes loaded during this run should be saved to the
   * file to help with the next run.
   *
   * @return true if we are going to write the file, false if we are just loading.
   */
  private boolean loadListOfForcedClassNames ()
  {
    //Arrive at the forced class file
    String extensionFilePath = fExtensionFile.getAbsolutePath();
    String extensionFileName = fExtensionFile.getName();

    // Swaps a trailing ".jar" for ".cls", so "/ext/foo.jar" gives "/ext/foo.cls"; a path without
    // ".jar" just gets ".cls" appended.
    int suffixIndex = extensionFilePath.length();
    if (extensionFilePath.endsWith(kExtensionFileSuffix))
    {
      suffixIndex -= kExtensionFileSuffix.length();
    }
    String classListFilePath = extensionFilePath.substring(0, suffixIndex).concat(kClassListFileSuffix);
    File forcedClassNames = new File(classListFilePath);

    //Start reading or writing the file
    BufferedReader stream = null;
    boolean internal = false;
    boolean regenerate = false; 

    // Build mode writes the placeholder header and regenerate mode writes the plain header; both
    // skip reading so the list is rebuilt from scratch.
    if (sIsRegenerateBuildClassList)
    {
      internal = true;
      regenerate = true;
    }
    else if (sIsRegenerateNewClassList)
    {
      regenerate = true;
    }
      
    if (!regenerate)
    {
      try
      {
        // When no readable file sits next to the jar, a list with the same file name bundled as a
        // resource of this loader is used instead.
        if (!forcedClassNames.canRead())
        {
          //If we can't read the file, there might be one in the resources file, check if we can load that one.
          String classListFileName = forcedClassNames.getName();
          InputStream resStream = this.getResourceAsStream(classListFileName);
          if (resStream != null)
          {
            stream = new BufferedReader(new InputStreamReader(resStream));
          }
        }
        else
        {
          stream = new BufferedReader(new FileReader(forcedClassNames));
        }
      }
      catch (FileNotFoundException e)
      {
        fFeedback.error(e);
      }
    }
    
    // Reading a list and writing one are exclusive: a list that is found is only read and never
    // rewritten during this run.
    if (stream != null) // If we have input stream, run it in preload mode.
    {
      try
      {
        //Forcefully load each line of the file
        String line = stream.readLine();

        int loaded = 0;
        int total = 0;

        while (line != null) 
        {
          // Lines starting with "#" are header comments and are neither loaded nor counted.
          if (line.startsWith("#"))
          {
            line = stream.readLine();
            continue;
          }
          
          try
          {
            total++;
            // Loads without initializing, through this loader so the classes are defined by this
            // extension.
            Class clazz = Class.forName(line, false, this);
            if (sIsCached)
            {
              if (fAlreadyLoadedClasses != null) //safety check, if everything was done right, this should be set.
              {
                fAlreadyLoadedClasses.put(line, clazz);
              }
            }
            loaded++;
          }
          catch (ClassNotFoundException e)
          {
            // Do nothing, this module doesn't need this one.
          }
          catch (NoClassDefFoundError e)
          {
            fFeedback.debug("EagerClassLoader(" + extensionFileName + "): NoClassDefFoundError loading " + line);
          }
          catch (ClassCircularityError e)
          {
            fFeedback.debug("EagerClassLoader(" + extensionFileName + "): ClassCircularityError loading " + line);
          }
          catch (UnsatisfiedLinkError e)
          {
            fFeedback.debug("EagerClassLoader(" + extensionFileName + "): UnsatisfiedLinkError loading " + line);
          }
          
          line = stream.readLine();
        }

        // Report how it went.
        fFeedback.info("EagerClassLoader(" + extensionFileName + "): Pre-loaded " + loaded + " classes.");
        fFeedback.debug("EagerClassLoader(" + extensionFileName + "): " +
          "Failed to pre-load " + (total - loaded) + " classes.");
        stream.close();
      }
      catch (IOException e) 
      {
        fFeedback.error(e);
      }
      // Returning false means loadClass records nothing for this run.
      return false;
    }      
    else // No input stream, run this in save or append mode.
    {
      try
      {
        // Opening the stream truncates any existing list, and a missing list puts the loader into
        // discovery mode.
        FileOutputStream outStream = new FileOutputStream(forcedClassNames);
        fOutStream = new PrintStream(outStream);
        writeClassFileHeader(extensionFileName, internal);
        //Alert which mode we are running
        fFeedback.info("EagerClassLoader(" + extensionFileName + "): Running in discovery mode.");
        //Give the user the file path
        fFeedback.info("EagerClassLoader(" + extensionFileName + "): Saving class list to " + forcedClassNames);
      }
      catch (FileNotFoundException e)
      {
        fFeedback.error(e);
      }
      // True is returned even if the file could not be opened; saveForcedClassName then writes
      // nothing because fOutStream stays null.
      return true;
    }
  }
  
  /**
   * Appends a class name to the class list file, if one is open.
   *
   * @param inClassName the name of the loaded class
   */
  private void saveForcedClassName (String inClassName)
  {
    if (fOutStream != null)
    {
      fOutStream.println(inClassName);
      // Flushed after every name so the list is complete even if the process ends without calling
      // closeInternal.
      fOutStream.flush();
    }
  }

  /**
   * Writes the comment header of the class list file.
   *
   * @param extensionName the name of the extension where classes are being preloaded from
   */
  private void writeClassFileHeader (String extensionName, boolean internal)
  {
    fOutStream.println("########################################################################");
    fOutStream.println("# Introscope Agent Extension Class Loader Pre-load Class List File");
    fOutStream.println("#");
    if(internal)
    {
      fOutStream.println("# @@@INTROSCOPE_FULL_RELEASE_NAME_PLACE_HOLDER@@@");
      fOutStream.println("# @@@INTROSCOPE_COPYRIGHT_STRING_PLACE_HOLDER@@@");
      fOutStream.println("# @@@INTROSCOPE_REGISTERED_TRADEMARK_STRING_PLACE_HOLDER@@@");
    }
    else
    {
      fOutStream.println("# Example Vendor Introscope(R) ");
      fOutStream.println("# Copyright (c) 2012 Example Vendor. All Rights Reserved.");
      fOutStream.println("# Introscope(R) is a registered trademark of Example Vendor.");
    }
    fOutStream.println("#");
    fOutStream.println("# Generated for " + extensionName + " on " + new Date().toString());
    fOutStream.println("########################################################################");
  }

  /**
   * Closes the class list output stream.
   *
   * @throws IOException
   */
  public void closeInternal () throws IOException
  {
    // In preload mode no list was opened for writing and fOutStream is null.
    if (fOutStream != null)
      fOutStream.close();
    fOutStream = null;
  }
}
