package com.dorratra.util;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the ChangeDetector agent.
 */
public final class RaveUtil {

  private RaveUtil() {
  }

  /**
   * Makes sure the directory exists, creating it and its parents if needed.
   *
   * @return the directory name as given (callers append file names to it)
   * @throws IOException if the directory can not be created or is a file
   */
  public static String checkCreateMandatoryDirectory(String dirName, IModuleFeedbackChannel feedback) throws IOException {
    File dir = new File(dirName);
    if (!dir.isDirectory()) {
      if (!dir.mkdirs() && !dir.isDirectory()) {
        String msg = "Failed creating mandatory directory " + dir.getAbsolutePath();
        feedback.error(msg);
        throw new IOException(msg);
      }
      feedback.debug("Created directory " + dir.getAbsolutePath());
    }
    return dirName;
  }

}
