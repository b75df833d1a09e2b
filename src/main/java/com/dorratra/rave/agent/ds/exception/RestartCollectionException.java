package com.dorratra.rave.agent.ds.exception;

/**
 * Thrown to a data source when its listener needs the whole collection to be restarted.
 */
public class RestartCollectionException extends ADataSourceCollectionException
{
   private static final long serialVersionUID = 1L;

   public RestartCollectionException(String message)
   {
      super(message);
   }
}
