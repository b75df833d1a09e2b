package com.dorratra.rave.agent.ds.exception;

/**
 * Thrown when a data source is misused or fails in a way it cannot report otherwise.
 */
public class DataSourceRuntimeException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   public DataSourceRuntimeException(String message)
   {
      super(message);
   }
}
