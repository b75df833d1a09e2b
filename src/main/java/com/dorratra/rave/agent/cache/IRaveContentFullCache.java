package com.dorratra.rave.agent.cache;

import java.io.Serializable;

/**
 * Full cache of a data source: changed as the events are reported.
 */
public interface IRaveContentFullCache extends IRaveContentCache
{
  public void set(Serializable key, Serializable data);

  public void remove(Serializable key);
}
