/*
 * Prints a list's class name and size, then each element with its index on its own tab-indented
 * line. Both overloads print the same text, one to a PrintStream and one to a PrintWriter.
 */
package com.dorratra.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;

public class CollectionUtilities {

    public static void dumpList(final List list, final PrintStream ps) {
        ps.println("class = " + list.getClass().getName() + ", size = " + list.size() + ", indexed contents follow:");
        for (int i = 0; i < list.size(); i++)
            ps.println("\t " + i + ": " + list.get(i));
    }

    public static void dumpList(final List list, final PrintWriter pw) {
        pw.println("class = " + list.getClass().getName() + ", size = " + list.size() + ", indexed contents follow:");
        for (int i = 0; i < list.size(); i++)
            pw.println("\t " + i + ": " + list.get(i));
    }

}
