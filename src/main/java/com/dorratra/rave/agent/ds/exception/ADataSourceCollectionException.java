package com.dorratra.rave.agent.ds.exception;

/**
 * Base of the checked exceptions that tell a data source how its collection must go on.
 */
public abstract class ADataSourceCollectionException extends Exception
{
   private static final long serialVersionUID = 1L;

   public ADataSourceCollectionException(String message)
   {
      super(message);
   }
}
