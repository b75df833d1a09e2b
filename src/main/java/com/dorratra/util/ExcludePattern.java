package com.dorratra.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.regexp.RE;

/**
 * This class defines an exclude regular expression (RE) pattern.
 * 
 */
public class ExcludePattern {
    
    private final RE fPattern;
    private List fIncludePattern;
    
    /**
     * Create this exclude pattern with the given RE pattern.
     *  
     * @param pattern The RE pattern.
     */
    public ExcludePattern(String pattern) {
        // Left null until the first include pattern is added; matches treats null as "no
        // includes".
        this.fIncludePattern = null;
        this.fPattern = new RE(pattern);
    }
    
    /**
     * Add an include pattern that will test for exclusion. If a string matches
     * this include pattern, the exclude will be ignored.
     * 
     * @param pattern The RE pattern to add.
     */
    public void addIncludePattern(String pattern) {
        if (fIncludePattern == null) {
            fIncludePattern = new LinkedList();
        }
        
        fIncludePattern.add(new RE(pattern));
    }
    
    /**
     * Check if the stringToMatch matches any of the patterns passed in.
     * 
     * @param excludePatterns An array of exclude patterns.
     * @param stringToMatch The string to match.
     * 
     * @return TRUE if the stringToMatch passes one of the patterns, FALSE otherwise.
     */
    public static boolean matches(ExcludePattern[] excludePatterns, String stringToMatch) {
        // A null array or null string counts as not excluded.
        if (excludePatterns != null && stringToMatch != null) {
            for (int i = 0; i < excludePatterns.length; i++) {
                ExcludePattern excludePattern = excludePatterns[i];
                
                // The first exclude pattern that matches decides the result; later patterns are
                // not tried.
                if (excludePattern.fPattern.match(stringToMatch)) {
                    // Now check the include patterns - if there are any. If one of them matches,
                    // then it's not excluded.
                    if (excludePattern.fIncludePattern != null) {
                        Iterator iter = excludePattern.fIncludePattern.iterator();
                        
                        while (iter.hasNext()) {
                            RE re = (RE)iter.next();
                            // One matching include pattern is enough to cancel the exclusion.
                            if (re.match(stringToMatch))
                                return false;
                        }
                        // matches none of the include patterns
                        // -- so return excluded
                    }
                    
                    return true;
                }
            }
        }
        
        return false;
    }
}
