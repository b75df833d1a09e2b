package com.dorratra.util;

/**
 * This Class is used to convert a given Glob pattern to the corresponding
 * regular expression.
 * 
 */
public class GlobToRegularExpression {
    
    /**
     * Convert a given Glob to a regular expression.
     * 
     * @param glob The glob to convert.
     * @return The converted glob expression.
     */
    public static String convertGlob(Glob glob) {
        return convertGlobPattern(glob.getPattern());
    }
    
    /**
     * Convert a given Glob pattern to a regular expression.
     * 
     * @param globPattern The glob pattern to convert.
     * @return The converted glob expression.
     */
    public static String convertGlobPattern(String globPattern) {
        String [] globs = StringUtils.parseAndTrimList(globPattern, "*", true); //$NON-NLS-1$
        StringBuilder patternBuffer = new StringBuilder();
        
        // no '*' at beginning of glob -- so put the beginning anchor
        if (!globPattern.startsWith("*"))
            patternBuffer.append("^");  //$NON-NLS-1$
        
        for (int x=0;x<globs.length;x++) {
            patternBuffer.append(escape(globs[x]));
            if (x != globs.length-1)
                patternBuffer.append("(.*)"); //$NON-NLS-1$
        }
        
        // no '*' at the end of the glob -- so put the ending anchor
        if (!globPattern.endsWith("*"))
            patternBuffer.append("$"); //$NON-NLS-1$

        return patternBuffer.toString();
    }
    
    /**
     * Escapes the regular expression characters in a given string.
     * 
     * @param str String to escape values in
     * @return String with escaped values
     */
    public static String escape(String str) {
        int sz = str.length();
        
        StringBuilder buffer = new StringBuilder(2 * sz);
        for (int i = 0; i < sz; i++) {
            char ch = str.charAt(i);

            // handle unicode
            if (ch > 0xfff) {
                buffer.append("\\u").append(Integer.toHexString(ch)); //$NON-NLS-1$
            } else if (ch > 0xff) {
                buffer.append("\\u0").append(Integer.toHexString(ch)); //$NON-NLS-1$
            } else if (ch > 0x7f) {
                buffer.append("\\u00").append(Integer.toHexString(ch)); //$NON-NLS-1$
            } else if (ch < 32) {
                switch (ch) {
                case '\b' :
                    buffer.append("\\u0008"); //$NON-NLS-1$
                    break;
                case '\n' :
                    buffer.append('\\').append('n');
                    break;
                case '\t' :
                    buffer.append('\\').append('t');
                    break;
                case '\f' :
                    buffer.append('\\').append('f');
                    break;
                case '\r' :
                    buffer.append('\\').append('r');
                    break;
                default :
                    if (ch > 0xf) {
                        buffer.append("\\u00").append(Integer.toHexString(ch)); //$NON-NLS-1$
                    } else {
                        buffer.append("\\u000").append(Integer.toHexString(ch)); //$NON-NLS-1$
                    }
                    break;
                }
            } else {
                switch (ch) {
                case '*' :

                case '.' :

                case '+' :

                case '-' :

                case '(' :

                case ')' :

                case '[' :

                case ']' :

                case '{' :

                case '}' :

                case '?' :

                case '<' :

                case '>' :

                case '=' :

                case '!' :

                case ',' :

                case ':' :

                case '$' :

                case '|' :

                case '&' :

                case '^' :

                case '\\' :

                case '"' :

                case '\'' :
                    buffer.append('\\').append(ch);
                    break;
                default :
                    buffer.append(ch);
                    break;
                }
            }
        }
        return buffer.toString();
    }
}
