/*
 * Turns the jar files found directly inside one directory into extension proxies. The directory is
 * listed once, and only entries whose names end in ".jar" are kept. Each candidate is wrapped in a
 * JarExtensionProxy; successes are collected and returned as an array. A candidate that fails is
 * reported on the module feedback channel and on the optional validation channel, then skipped, so
 * one bad jar does not stop the scan. The validation channel may be null, and the two logging
 * helpers guard against that.
 */
package com.dorratra.util.extension;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.IValidationFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public final class ShallowJarExtensionLocator implements IExtensionLocator {
  private final IModuleFeedbackChannel fFeedback;
  private final ExtendedFile           fDirectory;
  /**
   * Passed unchanged to every JarExtensionProxy this locator builds.
   */
  private final boolean                fLoadEclipsePlugins;
  /**
   * May be null; the shorter constructors pass null, and then validation messages are dropped.
   */
  private final IValidationFeedbackChannel fValidationFeedback;

  
  /**
   * Defaults to not loading Eclipse plugins as extensions and to no validation feedback channel.
   */
  public ShallowJarExtensionLocator(IModuleFeedbackChannel feedback,
                                    IStringLocalizer localizer,
                                    ExtendedFile directoryWithJars) {
    this(feedback,
         localizer,
         directoryWithJars,
         false);
  }

  public ShallowJarExtensionLocator(IModuleFeedbackChannel feedback,
                                    IStringLocalizer localizer,
                                    ExtendedFile directoryWithJars,
                                    boolean loadEclipsePluginsAsExtensions) {
    this(feedback,
         localizer,
         directoryWithJars,
         loadEclipsePluginsAsExtensions,
         null);
  }
  
  public ShallowJarExtensionLocator(IModuleFeedbackChannel feedback,
                                    IStringLocalizer localizer,
                                    ExtendedFile directoryWithJars,
                                    boolean loadEclipsePluginsAsExtensions,
                                    IValidationFeedbackChannel validationFeedback) {
    Assertion.wilyAssert(false);
    Assertion.wilyAssert(false);
    Assertion.wilyAssert(false);

    fFeedback           = feedback;
    fDirectory          = directoryWithJars;
    fLoadEclipsePlugins = loadEclipsePluginsAsExtensions;
    fValidationFeedback = validationFeedback;
  }
  
  /**
   * Does nothing when no validation channel was supplied; the same holds for the error helper
   * below.
   */
  private void logInfoValidationFeedback( String message ) {
    if (fValidationFeedback != null) {
      fValidationFeedback.info( message );
    }
  }
  
  private void logErrorValidationFeedback( String message, Throwable t ) {
    if (fValidationFeedback != null) {
      fValidationFeedback.error( message, t );
    }
  }

  private final IModuleFeedbackChannel getFeedback() {
    return fFeedback;
  }

  @Override
  public IExtensionProxy[] IExtensionLocator_locateExtensionProxies() {
    // Raw list of JarExtensionProxy objects, cast back to the interface array type on return.
    List  extensionProxies = new ArrayList(); 
    // A missing or unreadable directory yields a null listing, which is treated as no jars.
    File[] jars            = fDirectory.listFiles(new JarFilenameFilter());
    if (jars == null) {
      jars = new File[0];
    }
    
    for (int x = 0; x < jars.length; x++) {
      // Each listed File is wrapped again as an ExtendedFile built from its path, which is the
      // form the proxy constructor takes.
      ExtendedFile jar = new ExtendedFile(jars[x].getPath());
      
      try {
        // The proxy is added before the info line is built, so if building that line throws, the
        // proxy stays in the result while the Throwable branch still reports the jar.
        JarExtensionProxy jarExtensionProxy = new JarExtensionProxy(jar, fLoadEclipsePlugins);
        extensionProxies.add( jarExtensionProxy );
        
        logInfoValidationFeedback("Artifact: " + jar.getCanonicalPath() + 
                     " name: " + getAttribute(jarExtensionProxy, "com-wily-Name", "<Unknown Name>") +  
                     " release: " + getAttribute(jarExtensionProxy, "com-wily-Release", "<Unknown Release>") +  
                     " build: " + getAttribute(jarExtensionProxy, "com-wily-Build", "<Unknown Build>") );
      } catch (InvalidExtensionException ioe) {
        // A jar rejected as an extension is logged as an error with the exception text, the full
        // exception goes out at debug level, and the validation channel gets it too; the loop then
        // moves to the next jar.
        getFeedback().error("Candidate jar file " + jar + " is not a legal extension: " +
                            ioe);
        getFeedback().debug(ioe);
        logErrorValidationFeedback("Candidate jar file " + jar + " is not a legal extension: ", ioe);
      } catch (Throwable t) {
        // Any other Throwable, including Errors, is also caught and reported, so the remaining
        // jars are still tried.
        getFeedback().error("Unexpected exception while loading candidate jar file " + jar,
                            t);
        logErrorValidationFeedback("Unexpected exception while loading candidate jar file " + jar,
                            t);
      }
    }
    
    // The array is sized exactly; with no jars or all failures the result is a zero-length array,
    // not null.
    return (IExtensionProxy[]) extensionProxies.toArray( new IExtensionProxy[extensionProxies.size()]);
  }

  /**
   * Returns the default when the proxy gives null for the name; e.g. a jar without
   * "com-wily-Build" is logged as "build: <Unknown Build>".
   */
  private final String getAttribute(JarExtensionProxy jarExtensionProxy,
                                    String            attributeName,
                                    String            defaultValue) {
    String result = jarExtensionProxy.getMainAttributeValue(attributeName);
    return (result == null) ? defaultValue : result;
  }

  /**
   * Checks only the name and is case-sensitive, so "plugin.JAR" is not accepted.
   */
  private static class JarFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
      return name.endsWith(".jar");
    }
  }
}
