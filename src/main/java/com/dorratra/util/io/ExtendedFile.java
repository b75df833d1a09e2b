/*
 * Wraps a java.io.File and forwards most queries to it. The boolean results of delete, mkdir,
 * mkdirs, renameTo and createNewFile become an IOException on false. Static helpers resolve
 * canonical paths without throwing, falling back to the absolute path or a default the caller
 * gives, and extract the extension of a file name.
 */
package com.dorratra.util.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

public final class ExtendedFile
{
  private final File fBackingFile;

  public ExtendedFile(String pathname)
  {
    fBackingFile = new File(pathname);
  }

  public ExtendedFile(String parent, String child)
  {
    fBackingFile = new File(parent, child);
  }

  public ExtendedFile(File parent, String child)
  {
    fBackingFile = new File(parent, child);
  }

  public ExtendedFile(ExtendedFile parent, String child)
  {
    fBackingFile = new File(parent.getFile(), child);
  }

  public ExtendedFile(File nonextendedFile)
  {
    // Only the path string is carried over, through the single-string constructor.
    this(nonextendedFile.getPath());
  }

  public ExtendedFile(ExtendedFile extendedFile)
  {
    // Goes through the File constructor and then the path-string constructor, so the new instance
    // gets its own backing File.
    this((extendedFile.getFile()));
  }

  public File getFile()
  {
    return fBackingFile;
  }

  public boolean isDirectory()
  {
    return getFile().isDirectory();
  }

  public boolean exists()
  {
    return getFile().exists();
  }

  public boolean mkdir()
  {
    return getFile().mkdir();
  }

  public String[] list()
  {
    return getFile().list();
  }

  public String[] list(FilenameFilter filter)
  {
    return getFile().list(filter);
  }

  public File[] listFiles()
  {
    return getFile().listFiles();
  }

  public File[] listFiles(FilenameFilter filter)
  {
    return getFile().listFiles(filter);
  }

  public String getAbsolutePath()
  {
    return getFile().getAbsolutePath();
  }

  public String getCanonicalPath() throws IOException
  {
    return getFile().getCanonicalPath();
  }

  public URL toURL() throws MalformedURLException
  {
    return getFile().toURL();
  }

  public File getParentFile()
  {
    return getFile().getParentFile();
  }

  public String getName()
  {
    return getFile().getName();
  }

  public void deleteOnExit()
  {
    getFile().deleteOnExit();
  }

  public boolean isAbsolute()
  {
    return getFile().isAbsolute();
  }

  public void deleteFile() throws IOException
  {
    // File.delete reports failure by returning false, so this turns it into an IOException that
    // names the absolute path.
    if (!getFile().delete())
    {
      throw new IOException(MessageFormat.format("Delete failed for file \"{0}\"", getFile().getAbsolutePath()));
    }
  }

  public void makeDirectory() throws IOException
  {
    // File.mkdir also returns false when the directory already exists or its parent is missing, so
    // both cases throw here.
    if (!getFile().mkdir())
    {
      throw new IOException("mkdir failed");
    }
  }

  public void makeDirectories() throws IOException
  {
    // File.mkdirs returns true only when it created something, so an existing directory also
    // throws.
    if (!getFile().mkdirs())
    {
      throw new IOException("mkdirs failed");
    }
  }

  public void renameFileTo(File destFile) throws IOException
  {
    if (!getFile().renameTo(destFile))
    {
      throw new IOException("renameTo failed");
    }
  }

  public void createFile() throws IOException
  {
    // createNewFile returns false when the file already exists, so an existing file raises an
    // IOException here.
    if (!getFile().createNewFile())
    {
      throw new IOException("createFile failed");
    }
  }
  
  public boolean canonicalEquals(File file)
  {
    // Both sides are canonicalized with the fallback to the absolute path, so forms such as
    // "a/../b" and "b" resolve to equal files.
    return getCanonicalFile(this).equals(getCanonicalFile(file));
  }
  
  public static File getCanonicalFile(String filename)
  {
    return getCanonicalFile( new File(filename) );
  }

  public static File getCanonicalFile(ExtendedFile extendedFile)
  {
    return getCanonicalFile( (extendedFile.getFile()) );
  }
    
  public static File getCanonicalFile(File file)
  {
    // Never lets a canonicalization failure escape; the result then holds the absolute path
    // instead.
    String canonicalName = safeGetCanonicalPath(file);
    return new File(canonicalName);
  }
    
  public static File getCanonicalFile(String directoryName, String name)
  {
    String canonicalName = safeGetCanonicalPath( new File(directoryName,name) );
    return new File(canonicalName);
  }
    
  public static File getCanonicalFile(File dir, String name)
  {
    String canonicalName = safeGetCanonicalPath( new File(dir,name) );
    return new File(canonicalName);
  }

  public String safeGetCanonicalPath()
  {
    return safeGetCanonicalPath(ExtendedFile.this, getFile().getAbsolutePath());
  }
      
  public String safeGetCanonicalPath(String defaultIfGetCanonicalFails)
  {
    return safeGetCanonicalPath(ExtendedFile.this, defaultIfGetCanonicalFails);
  }
      
  public static String safeGetCanonicalPath(File file)
  {
    return safeGetCanonicalPath(file, file.getAbsolutePath());
  }

  public static String safeGetCanonicalPath(ExtendedFile extendedFile)
  {
    return safeGetCanonicalPath( (extendedFile.getFile()) );
  }
      
  public static String safeGetCanonicalPath(File file, String defaultIfGetCanonicalFails)
  {
    try
    {
      // Any Throwable, including IOException and SecurityException, yields the given default.
      return file.getCanonicalPath();
    }
    catch (Throwable e)
    {
      return defaultIfGetCanonicalFails;
    }
  }

  public static String safeGetCanonicalPath(ExtendedFile extendedFile, String defaultIfGetCanonicalFails)
  {
    return safeGetCanonicalPath( (extendedFile.getFile()), defaultIfGetCanonicalFails);
  }

  public String getExtension()
  {
    return getExtension(ExtendedFile.this);
  }

  public static String getExtension(ExtendedFile extendedFile)
  {
    return getExtension( (extendedFile.getFile()) );
  }

  public static String getExtension(File file)
  {
    // A null file gives null, which differs from the "" returned for a name without a dot.
    if (file == null)
      return null;

    String name = file.getName();
    // Only the last name component is searched, from its last dot: "a.tar.gz" gives "gz",
    // ".bashrc" gives "bashrc", and "name." gives "".
    int index = name.lastIndexOf('.');
    if (index == -1)
      return "";
    else
      return name.substring(index + 1);
  }

  public static final boolean isAbsolutePath(String pathName) 
  {
    // Follows the platform's File.isAbsolute rules; on Unix "/tmp" is absolute and "tmp" is not.
    return (new ExtendedFile(pathName)).getFile().isAbsolute();
  }
  
  @Override
  public String toString()
  {
    // The absolute path is used, so a relative file prints differently depending on the current
    // working directory.
    return fBackingFile.getAbsolutePath();
  }
}
