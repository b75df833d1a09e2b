package com.dorratra.util;

import com.dorratra.util.io.IConstructorExternalizable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class effectively processes '*' (not recognizing'?") glob exp.
 * 
 */
public class Glob implements IConstructorExternalizable {
	
	private final String pattern;
	private final String[] globs;
	
	public Glob(ObjectInput in) throws IOException,
			ClassNotFoundException {
		pattern = in.readUTF();
		globs = (String[]) in.readObject();
	}

	public Glob(String pattern) {
		this.pattern = pattern;
		
		// An empty pattern matches only an empty input.
		if (pattern.length() == 0)
		    this.globs = new String[0]; 
		else
	        this.globs = StringUtils.parseAndTrimList(pattern, "*", true);
	}
    
    /**
     * Check if the input matches the glob pattern.
     * 
     * @param input The input string.
     * @return True if the input matches the glob pattern, False otherwise.
     */
    public boolean matches(String input) {
        if (globs.length == 0) {
            if (input.length() == 0) {
                return true;
            } else {
                return false;
            }
        }

        int curIndex = 0;
        for (int i = 0; i < globs.length; i++) {
            if (globs[i].length() != 0) {
                // Pieces must appear in order and without overlap; e.g. "ab*b" with input "ab"
                // fails because "b" is searched for after index 2.
                if (curIndex >= input.length()) {
                    return false;
                }
                int occurence = input.indexOf(globs[i], curIndex);
                if (occurence == -1) {
                    return false;
                }
                curIndex = occurence + globs[i].length();
            }
        }
        // Anchors both ends; an empty first or last piece, from a leading or trailing star,
        // matches anything there.
        if (input.startsWith(globs[0]) && input.endsWith(globs[globs.length - 1])) {
            return true;
        }
        return false;
    }
    
    /**
     * Return the pattern of this glob.
     * 
     * @return The pattern of this glob.
     */
    public String getPattern() {
        return pattern;
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return pattern;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return pattern.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Glob))
			return false;
		Glob g = (Glob) o;
		return pattern.equals(g.pattern);
	}

	/**
	 * Main that can be invoked to test pattern/input match.
	 * 
	 * @param args The search pattern and the input.
	 */
	public static void main(String[] args) {
	    if (args.length != 2) {
	        System.out.println("Usage: pattern input"); //$NON-NLS-1$
	        return;
	    }
	    
	    Glob g = new Glob(args[0]);
	    System.out.println(g.matches(args[1]) ? "Matches" : "Does not match"); //$NON-NLS-1$//$NON-NLS-2$
	}


	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(pattern);
		out.writeObject(globs);
	}

}
