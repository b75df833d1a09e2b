package com.dorratra.util.preflight.modules;

import com.dorratra.util.preflight.PreflightMessage;

/**
 * Library module for use in preflight testing
 *
 * Use this for a quick check for the existence of a certain external library or
 * entity based on a discoverable class name.
 * 
 */
public class LibraryModule implements IPreflightModule
{
   /**
    * Constructor
    *
    * @param pRepresentativeClassName the name of a class that we want to be able to load from a library.
    *        This is used to test whether a library has been installed.  This must be discoverable by
    *        Java's Class.forName reflection technique.
    * @param pErrorMessage the user-accessible error message to display as a part of a preflight error
    *        if the pRepresentativeClassName cannot be discovered.
    */
   public LibraryModule(final String pRepresentativeClassName, final String pErrorMessage)
   {
      fDescriptor = new LibraryDescriptor(pRepresentativeClassName, pErrorMessage);
   }

   /**
    * Constructor
    *
    * @param pDescriptor a user friendly representation of the library and how to test
    * for its existence
    */
   public LibraryModule(final LibraryDescriptor pDescriptor)
   {
      fDescriptor = pDescriptor;
   }

   /**
    * doCheck
    *
    * @return results of check
    */
   public PreflightMessage[] IPreflightModule_doCheck()
   {
      boolean succeeded = true;

      try
      {
         // Class.forName initializes each class. The first class that fails to load or initialize
         // stops the loop and fails the whole descriptor.
         for (int x = 0; x < fDescriptor.getRepresentativeClassNameCount(); x++)
         {
            Class.forName(fDescriptor.getRepresentativeClassNameAtIndex(x));
         }
      }
      catch (Throwable t)
      {
         succeeded = false;
      }

      PreflightMessage resultMessage;
      if (succeeded)
      {
         resultMessage = new PreflightMessage("Success");
      }
      else
      {
         resultMessage = new PreflightMessage(fDescriptor.getErrorMessage(), false, true);
      }

      return new PreflightMessage[]
      { resultMessage };
   }

   private final LibraryDescriptor fDescriptor;
}
