package com.dorratra.util.extension;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;

/**
 * Read access to the entries and main manifest attributes of a jar, on disk or in memory.
 */
public interface IJarFile {

    InputStream getInputStream(String entry) throws IOException;

    Attributes getMainAttributes();
}
