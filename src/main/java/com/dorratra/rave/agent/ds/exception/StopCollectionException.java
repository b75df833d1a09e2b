package com.dorratra.rave.agent.ds.exception;

/**
 * Thrown when collection of a data source cannot go on and is stopped.
 */
public class StopCollectionException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   public StopCollectionException(String message)
   {
      super(message);
   }
}
