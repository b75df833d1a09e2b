package com.dorratra.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Pattern;

/**
 * Static helpers that read and write whole text files.
 */
public class FileUtils {

    /**
     * @return the whole content of the file
     */
    public static String convertFileToString(File file) throws IOException {
        StringBuffer buf = new StringBuffer();
        char[] chars = new char[4096];
        FileReader reader = new FileReader(file);
        try {
            for (int n = reader.read(chars); n >= 0; n = reader.read(chars)) {
                buf.append(chars, 0, n);
            }
        } finally {
            reader.close();
        }
        return buf.toString();
    }

    /**
     * Replaces the content of the file with the string.
     */
    public static void convertStringToFile(String string, File file) throws IOException {
        Writer writer = new FileWriter(file);
        try {
            writer.write(string);
        } finally {
            writer.close();
        }
    }

    /**
     * @return true if a line of the file holds a match of the regular expression
     */
    public static boolean isExpressionInFile(String regex, File file) throws IOException {
        Pattern pattern = Pattern.compile(regex);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (pattern.matcher(line).find()) {
                    return true;
                }
            }
        } finally {
            reader.close();
        }
        return false;
    }
}
