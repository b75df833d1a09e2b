package com.dorratra.util.preflight.modules;

/**
 * Describes a library by the names of classes that only it provides, and the message to show
 * when they cannot be loaded.
 * 
 */
public class LibraryDescriptor
{
   /**
    * Constructor
    *
    * @param pRepresentativeClassName a class that the library provides
    * @param pErrorMessage the message shown when the class cannot be loaded
    */
   public LibraryDescriptor(final String pRepresentativeClassName, final String pErrorMessage)
   {
      this(new String[] { pRepresentativeClassName }, pErrorMessage);
   }

   /**
    * Constructor
    *
    * @param pRepresentativeClassNames classes that the library provides
    * @param pErrorMessage the message shown when one of the classes cannot be loaded
    */
   public LibraryDescriptor(final String[] pRepresentativeClassNames, final String pErrorMessage)
   {
      fRepresentativeClassNames = pRepresentativeClassNames;
      fErrorMessage = pErrorMessage;
   }

   public int getRepresentativeClassNameCount()
   {
      return fRepresentativeClassNames.length;
   }

   public String getRepresentativeClassNameAtIndex(final int pIndex)
   {
      return fRepresentativeClassNames[pIndex];
   }

   public String getErrorMessage()
   {
      return fErrorMessage;
   }

   private final String[] fRepresentativeClassNames;
   private final String fErrorMessage;
}
