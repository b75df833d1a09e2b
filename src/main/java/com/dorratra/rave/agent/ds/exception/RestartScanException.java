package com.dorratra.rave.agent.ds.exception;

/**
 * Thrown to a data source when its listener needs the current scan to be restarted.
 */
public class RestartScanException extends ADataSourceCollectionException
{
   private static final long serialVersionUID = 1L;

   public RestartScanException(String message)
   {
      super(message);
   }
}
