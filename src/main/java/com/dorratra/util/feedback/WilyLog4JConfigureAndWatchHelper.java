package com.dorratra.util.feedback;

import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.LogFileUtilities;
import com.dorratra.util.feedback.backend.NativeFeedbackBackend;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * WilyLog4JConfigureAndWatchHelper is a configuration change
 * listener which reconfigures log4j when configuration
 * changes.
 */
public class WilyLog4JConfigureAndWatchHelper implements IConfigurationListener {

  /**
   * The resource used in constructing this watch listener.
   * This is used to relocate relative log file paths.
   */
  private IResource resource;
  
  public WilyLog4JConfigureAndWatchHelper(IResource configResource) {
    resource = configResource;
  }
  
  /**
   * Relative appender file paths are rewritten in newProps before log4j sees them, so that they
   * resolve against the configuration resource rather than the working directory.
   */
  public void onChange(IndexedProperties newProps) {
    List appendersBasedOnFile = LogFileUtilities.getAppendersBasedOnFile(newProps);
    for (Iterator i = appendersBasedOnFile.iterator();i.hasNext();) {
      String appenderFileProp = (String)i.next();
      // A property named by getAppendersBasedOnFile but left unset yields a null path, and new
      // File(null) then throws.
      String appenderFilePath = newProps.getTrimmedProperty(appenderFileProp);
      File testAbsolutePath = new File(appenderFilePath);
      boolean isAbsolute = testAbsolutePath.isAbsolute();
      if (!isAbsolute) {
        /*
         * Resolve the relative log file path against the
         * configuration resource and store its location.
         */
        IResource logResource = FileBasedResource.getRelativeResource(appenderFilePath, resource);
        // This changes the caller's property set in place, so listeners that run later see the
        // absolute location.
        newProps.put(appenderFileProp, logResource.IResource_getLocation());
      }
    }
    // Reconfiguration runs on every change, even when no path was rewritten.
    NativeFeedbackBackend.getNativeFeedbackBackend().configureFromProperties(newProps);
  }
}
