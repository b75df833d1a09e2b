package com.dorratra.util;

/**
  * Implements ICloseable but actually does nothing.
  */
public final class NoOpCloseable implements ICloseable
{
  
  /**
    * Constructor.
    */
  public NoOpCloseable()
  {
    // Nothing to do
  }


  /** 
    * @see com.dorratra.util.ICloseable#close()
    */
  public void close()
  {
    // Do nothing
  }

}
