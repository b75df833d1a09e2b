/*
 * Holds one URL group's key, path prefix and format, renders them as two agent profile property
 * lines, and compares, equates and hashes groups by key alone.
 */
package com.dorratra.util.urlgrouper;

/** A simple value object for url group data
 */
public class UrlGroup implements Comparable {
    private static final String EOL = System.getProperty("line.separator");
    
    private String key;
    private String pathPrefix;
    private String format;
    
    public UrlGroup(String key, String pathPrefix, String format) {
        this.key = key;
        this.pathPrefix = pathPrefix;
        this.format = format;
    }
    
    public String getFormat() {
        return format;
    }
    
    public String getKey() {
        return key;
    }
    
    public String getPathPrefix() {
        return pathPrefix;
    }
    
    /**
     * Each line ends with the platform separator; key foo yields a group.foo.pathprefix line and a
     * group.foo.format line.
     */
    public String toString() {
        return "introscope.agent.urlgroup.group." + key 
            + ".pathprefix=" + pathPrefix + EOL
            + "introscope.agent.urlgroup.group." + key 
            + ".format=" + format + EOL;
    }
    
    public int compareTo(Object o) {
        return key.compareTo(((UrlGroup)o).key);
    }
    
    /**
     * Groups with equal keys but different prefixes count as equal, so a HashSet keeps only one of
     * them.
     */
    public boolean equals(Object o) {
        return key.equals(((UrlGroup)o).key);
    }
    
    public int hashCode() {
        return key.hashCode();
    }
}
