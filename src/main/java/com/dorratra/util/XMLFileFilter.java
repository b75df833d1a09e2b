package com.dorratra.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name ends with ".xml" (in any case), and directories if asked to.
 */
public class XMLFileFilter implements FileFilter {

  private final boolean fAcceptDirectories;

  public XMLFileFilter(boolean acceptDirectories) {
    fAcceptDirectories = acceptDirectories;
  }

  public boolean accept(File file) {
    if (file.isDirectory()) {
      return fAcceptDirectories;
    }
    return file.getName().toLowerCase().endsWith(".xml");
  }

}
