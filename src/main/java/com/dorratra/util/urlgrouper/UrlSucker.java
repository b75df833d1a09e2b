package com.dorratra.util.urlgrouper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/** Sucks the URL paths out of a Tomcat access log
 * Very generic; performs no format validation  on the input file; reads every line in the input file.
 * Only sure method of output is {@link #getAllUrlPaths}.
 */
public class UrlSucker {
  private Set urlPaths = new HashSet();
  
  /**
   * Creates a log parser that sucks in urls
   * @param in need not be buffered
   * @throws IOException if there are problems reading the input stream
   */
  public UrlSucker(Reader in) throws IOException {
    init(in);
  }
  
  private void init(Reader in) throws IOException {
    LineNumberReader lnr = new LineNumberReader(in);
    
    String line = lnr.readLine();
    while (line != null) {
      // Any failure in one line, such as a line without a quote running off the array, is reported
      // and skipped so the rest of the log is still read.
      try { 
        parseLine(line.trim());
      }
      catch (Exception e) {
        System.err.println("bad line? Please check line number " + lnr.getLineNumber());
      }
      line = lnr.readLine();
    }
  }

  /**
   * Creates a log parser that sucks in urls
   * @param logFile the log file to read
   * @throws IOException if there are problems reading the file
   */
  public UrlSucker(File logFile) throws IOException {
    FileReader fileIn = null;
    try {
      fileIn = new FileReader(logFile);
      init(fileIn);
    }
    finally {
      if (fileIn != null) fileIn.close();
    }
  }

  private void parseLine(String line) {
    // Expects a request field like "GET /a/b?x=1 HTTP/1.1": this skips the method, then the spaces
    // after it, then collects up to a space or '?', giving "/a/b".
    int i = line.indexOf('\"');
    
    char[] chars = line.toCharArray();
    StringBuffer urlPath = new StringBuffer();
    while( ! Character.isWhitespace(chars[i])) {
      i++;
    }
    while(Character.isWhitespace(chars[i])) {
      i++;
    }
    // A path running to the end of the line throws instead of ending, so that line is reported as
    // bad.
    while ( ! Character.isWhitespace(chars[i]) && chars[i] != '?') {
      urlPath.append(chars[i]);
      i++;
    }
    urlPaths.add(urlPath.toString().trim());
  }
  
  /**
   * Sucks all the URL paths out of the parsed log
   * @return a set of strings in no specific order
   * that represent every URL path referenced in
   * the log, including superflous ones (e.g. .jpg's, .gif's, etc..)
   * with URL parameters removed.
   */
  public Set getAllUrlPaths() {
    // Returns a copy, so callers cannot change the parser's set.
    return new HashSet(urlPaths);
  }

}
