package com.dorratra.util.urlgrouper;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Main class which encapsulates the basic url grouping
 * mechanism.  <br>
 * Usage: provide a single parameter, which is the access log
 * from which the data is extracted; if no parameter is provided,
 * will read from stdin.  <br>
 * Outputs: the URL group definitions from the access log,
 * with comments, ready to paste into
 * your IntroscopeAgent.profile
 */
public class Main {

  public static void main(String[] args) throws Exception {
    // Only a single argument starting with "-h" in any case is treated as a help request.
    if (args.length == 1 && args[0].toLowerCase().startsWith("-h")) {
      System.out.println("Usage: provide a log file name or no arguments to pipe log to stdin");
      return;
    }
    
    String fileName = "<stdin>";
    Reader r = new InputStreamReader(System.in);
    if (args.length > 0) {
      File file = new File(args[0]);
      fileName = file.getPath();
      
      // The stdin reader created above is not used in this case.
      if (!file.exists() || !file.canRead()) {
        System.out.println("Can't read file: " + args[0]);
        return;
      }
      r = new FileReader(file);
    }
    
    UrlSucker suck = new UrlSucker(r);
    // UrlSucker reads all input in its constructor, so closing here is after reading is complete.
    r.close();
    UrlGrouper grouper = new UrlGrouper(suck.getAllUrlPaths());
    UrlGroup[] groups = grouper.getGroups();
    
    System.out.println("");
    System.out.println("# auto-configured URL groups from " + fileName);
    System.out.println("# put this in your IntroscopeAgent.profile to ");
    System.out.println("# configure URL groups for your applications");
    System.out.println("");
    System.out.println(makeKeysProperty(groups));
    System.out.println("");
    
    for (int i = 0; i < groups.length; i++) {
      System.out.println(groups[i].toString());
    }
  }
  
  /**
   * Produces a comma-separated list of keys, e.g. keys a and b give
   * "introscope.agent.urlgroup.keys=a,b"; no groups leaves the value empty.
   */
  private static String makeKeysProperty(UrlGroup[] groups) {
    String s = "introscope.agent.urlgroup.keys=";
    for (int i = 0; i < groups.length; i++) {
      s += groups[i].getKey() + (i != groups.length - 1 ? "," : "");
    }
    
    return s;
  }

}
