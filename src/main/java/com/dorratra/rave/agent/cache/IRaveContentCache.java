package com.dorratra.rave.agent.cache;

import java.io.Serializable;
import java.util.Set;

/**
 * Read view of a data source's cache: what was last reported for each key.
 */
public interface IRaveContentCache
{
  public Serializable get(Serializable key);

  public Set keySet();
}
