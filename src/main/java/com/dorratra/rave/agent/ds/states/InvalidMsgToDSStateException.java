package com.dorratra.rave.agent.ds.states;

import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;

/**
 * A data source listener was called with a message its current state does not handle; the
 * listener stops that collection.
 */
public class InvalidMsgToDSStateException extends ADataSourceCollectionException
{
   private static final long serialVersionUID = 1L;

   public InvalidMsgToDSStateException(String message)
   {
      super(message);
   }
}
