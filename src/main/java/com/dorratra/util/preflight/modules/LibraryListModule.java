package com.dorratra.util.preflight.modules;

import com.dorratra.util.preflight.KPreflightErrorMessages;
import com.dorratra.util.preflight.PreflightCaptain;
import com.dorratra.util.preflight.PreflightMessage;

/**
 * Library list module for use in preflight testing
 * 
 * Use this to test quickly and collectively for the existence of multiple
 * external libraries.
 * 
 */
public class LibraryListModule implements IPreflightModule, KPreflightErrorMessages
{

   /**
    * Constructor
    *
    * @param pModules list of subordinate modules
    * @param pMessage error message
    */
   public LibraryListModule(final LibraryModule[] pModules, final String pMessage)
   {
      fModules = pModules;
      fCustomErrorMessageSegment = pMessage;
   }

   /**
    * Constructor
    *
    * @param pDescriptors module descriptors
    * @param pMessage error message
    */
   public LibraryListModule(final LibraryDescriptor[] pDescriptors, final String pMessage)
   {
      this(makeModuleArray(pDescriptors), pMessage);
   }

   private static LibraryModule[] makeModuleArray(LibraryDescriptor[] descriptorArray)
   {
      final int limit = descriptorArray.length;
      LibraryModule[] result = new LibraryModule[limit];
      for (int i = 0; i < limit; i++)
      {
         result[i] = new LibraryModule(descriptorArray[i]);
      }
      return result;
   }

   public PreflightMessage[] IPreflightModule_doCheck()
   {
      boolean succeeded = true;
      boolean fatal = false;

      // Every subordinate module is run, and their messages are kept in order.
      PreflightMessage[] messageList = PreflightCaptain.performCheck(fModules);

      for (int i = 0; i < messageList.length; i++)
      {
         // A single failure makes the whole list fail. A single fatal message makes it fatal.
         succeeded = succeeded && messageList[i].isSuccessful();
         fatal = fatal || messageList[i].isFatal();
      }

      // Add an additional messages if the test failed
      if (!succeeded)
      {
         int nextIndex;
         {
            final PreflightMessage[] temp = messageList;
            // Two slots are added on failure, one for the custom hint and one for the classpath
            // dump.
            messageList = new PreflightMessage[temp.length + 2];
            System.arraycopy(temp, 0, messageList, 0, temp.length);
            nextIndex = temp.length;
         }
         // error message to direct people to the workaround
         messageList[nextIndex++] = new PreflightMessage(fCustomErrorMessageSegment, succeeded, fatal);

         // status message to show them their classpath...
         final StringBuilder classPathMessage = new StringBuilder();
         classPathMessage.append("Your class path is: ");
         classPathMessage.append(System.getProperty("java.class.path"));
         messageList[nextIndex++] = new PreflightMessage(classPathMessage.toString(), succeeded, fatal);
      }

      return messageList;
   }

   private final LibraryModule[] fModules;
   private final String fCustomErrorMessageSegment;
}
