/*
 * Parses a slash-separated class-path name into package segments, an optional final name and an
 * absolute flag. From these it rebuilds the string used to look the resource up through the system
 * class loader. The constructor runs parse first, then makeRelativeToResource to prefix a base
 * resource's packages, and only then the optional existence check, so verification sees the
 * combined path. Package segments must be Java identifiers, while the final name may also contain
 * '.' and '-'. Anything else throws InvalidSystemResourceException with the offending segment.
 */
package com.dorratra.util.resource.systemresource;

import com.dorratra.util.text.FormattedLocalizableMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class
SystemResource
{
  private static final String          kSeparator = "/";
  private static final String          kEmptyString = "";
  /**
   * These are the characters allowed in the final name beyond Java identifier parts, so
   * "res-1.txt" passes while "a b" does not.
   */
  private static final char []         kValidResourceChars = { '.', '-' };
  
  public
  SystemResource(String name, boolean shouldVerifyResource)
    throws InvalidSystemResourceException
  {
      this(null, name, shouldVerifyResource);
  }
  
  /**
   * The base resource may be null. With base "/a/b/x.txt" and name "c/y.txt" the result is
   * "/a/b/c/y.txt"; the base's own final name is never used.
   */
  public
  SystemResource(SystemResource resource, String name,
                 boolean shouldVerifyResource)
    throws InvalidSystemResourceException
  {
      super();
      
      parse(name);
      makeRelativeToResource(resource);
      
      if (shouldVerifyResource)
      {
          verifyResource();
      }
  }
  
  private void
  verifyResource()
    throws InvalidSystemResourceException
  {
      // getRelativeResource never carries a leading slash, which is the form
      // ClassLoader.getSystemResource expects for names.
      if (ClassLoader.getSystemResource(getRelativeResource()) == null)
      {
          throw new InvalidSystemResourceException(new
              FormattedLocalizableMessage("Invalid_System_Resource_Element_Key",
              getRelativeResource()));
      }
  }
  
  private void
  parse(String name)
    throws InvalidSystemResourceException
  {
      // A null name becomes empty, which yields no tokens. The result has no packages, no name and
      // is relative, and getRelativeResource gives "".
      if (name == null)
      {
          name = kEmptyString;
      }
      
      boolean       isFirstToken = true;
      boolean       lastWasDelimiter = false;
      
      // Delimiters are returned as tokens, so a leading slash and doubled slashes can be seen.
      StringTokenizer tokenizer = new StringTokenizer(name, kSeparator, true);
      
      while (tokenizer.hasMoreTokens())
      {
          String        token = tokenizer.nextToken();
          boolean       tokenIsDelimiter;
          
          tokenIsDelimiter = token.equals(kSeparator);
          
          if (tokenIsDelimiter)
          {
              if (isFirstToken)
              {
                  setAbsolute(true);
              }
              
              // Two slashes in a row add an empty package, which addPackage rejects, so "a//b"
              // throws.
              if (lastWasDelimiter)
              {
                  addPackage(kEmptyString);
              }
          }
          else if (tokenizer.hasMoreTokens())
          {
              // A word followed by any token, even a trailing slash, is a package, and only a
              // final word becomes the name. So "/com/x/res.txt" gives an absolute path with
              // packages com and x and name res.txt, while "com/x/" leaves the name null.
              addPackage(token);
          }
          else
          {
              setName(token);
          }
          
          isFirstToken = false;
          lastWasDelimiter = tokenIsDelimiter;
      }
  }
  
  private void
  makeRelativeToResource(SystemResource resource)
  {
      // Absolute names ignore the base. Otherwise the base's packages are inserted at the front in
      // their own order, because index advances with each one, and the absolute flag is copied
      // from the base.
      if ( (resource == null) || isAbsolute())
      {
          return;
      }
      
      Enumeration   packages = resource.fPackages.elements();
      int           index = 0;
      
      while (packages.hasMoreElements())
      {
          String      pkg = (String)packages.nextElement();
          
          fPackages.insertElementAt(pkg, index++);
      }
      
      setAbsolute(resource.isAbsolute());
  }
  
  private void
  setAbsolute(boolean absolute)
  {
      fIsAbsolute = absolute;
  }
  
  public boolean
  isAbsolute()
  {
      return(fIsAbsolute);
  }
  
  public int
  getNumPackages()
  {
      return(fPackages.size());
  }
  
  /**
   * An index outside 0 to getNumPackages()-1 throws IllegalArgumentException instead of returning
   * null.
   */
  public String
  getPackage(int index)
  {
      String      rval = null;
      
      if ( (index >= 0) && (index < fPackages.size()))
      {
          rval = (String)fPackages.elementAt(index);
      }
      else
      {
          throw new IllegalArgumentException();
      }
      
      return(rval);
  }
  
  private void
  addPackage(String pkg)
      throws InvalidSystemResourceException
  {
      if (!isValidJavaIdentifier(pkg))
      {
          throw new InvalidSystemResourceException(new
              FormattedLocalizableMessage("Invalid_System_Resource_Element_Key",
              pkg));
      }

      fPackages.addElement(pkg);
  }
  
  /**
   * Null or empty values fail, as do values such as "1abc" or "my-dir", so a package segment with
   * a hyphen is rejected even though the final name allows one.
   */
  private boolean
  isValidJavaIdentifier(String value)
  {
      boolean     rval = false;
      
      if ( (value != null) && (value.length() != 0))
      {
          if (Character.isJavaIdentifierStart(value.charAt(0)))
          {
              rval = true;
              
              for (int i = 1; rval && (i < value.length()); i++)
              {
                  if (!Character.isJavaIdentifierPart(value.charAt(i)))
                  {
                      rval = false;
                  }
              }
          }
      }
      
      return(rval);
  }
  
  public String
  getName()
  {
      return(fName);
  }
  
  private void
  setName(String name)
    throws InvalidSystemResourceException
  {
      if (!isValidResourceName(name))
      {
          throw new InvalidSystemResourceException(new
              FormattedLocalizableMessage("Invalid_System_Resource_Element_Key",
              name));
      }
      
      fName = name;
  }
  
  private boolean
  isValidResourceName(String name)
  {
      boolean     rval = false;
      
      if ( (name != null) && (name.length() != 0))
      {
          rval = true;
          
          for (int i = 0; rval && (i < name.length()); i++)
          {
              if (!isValidResourceCharacter(name.charAt(i)))
              {
                  rval = false;
              }
          }
      }
      
      return(rval);
  }
  
  private boolean
  isValidResourceCharacter(char ch)
  {
      boolean     rval = false;
      
      if (Character.isJavaIdentifierPart(ch))
      {
          rval = true;
      }
      else
      {
          for (int i = 0; !rval && (i < kValidResourceChars.length); i++)
          {
              if (ch == kValidResourceChars[i])
              {
                  rval = true;
              }
          }
      }
      
      return(rval);
  }
  
  public InputStream
  getInputStream()
  {
      // ClassLoader.getSystemResourceAsStream returns null rather than throwing when nothing is
      // found.
      return(ClassLoader.getSystemResourceAsStream(getRelativeResource()));
  }
  
  public URL
  getURL()
  {
      return(ClassLoader.getSystemResource(getRelativeResource()));
  }
  
  /**
   * Each package is followed by a slash, then the name is added if set, giving "com/x/res.txt";
   * with no name the result ends in a slash.
   */
  public String
  getRelativeResource()
  {
      StringBuilder     buf = new StringBuilder();
      
      Enumeration     packages = fPackages.elements();
      
      while (packages.hasMoreElements())
      {
          String       pkg = (String)packages.nextElement();
          
          buf.append(pkg);
          buf.append(kSeparator);
      }
      
      if (null != fName)
      {
          buf.append(fName);
      }
      
      return(buf.toString());
  }
  
  public String
  toString()
  {
      String        rval;
      
      // Only the string form shows absoluteness, by adding a leading slash; lookups always use the
      // relative form.
      if (isAbsolute())
      {
          StringBuilder     buf = new StringBuilder();
          
          buf.append(kSeparator);
          buf.append(getRelativeResource());

          rval = buf.toString();
      }
      else
      {
          rval = getRelativeResource();
      }
      
      return(rval);
  }
  
  private boolean       fIsAbsolute = false;
  /**
   * This holds the package segments as Strings in path order, outermost first.
   */
  private final Vector  fPackages = new Vector();
  private       String  fName = null;
}
