package com.dorratra.rave.agent.config;

import org.w3c.dom.Element;

/**
 * A data source configuration that may upgrade its profile element; the updated element is
 * written back into the profile.
 */
public interface IUpdatingDataSourceConfig extends IDataSourceConfig {

  /**
   * @return the updated element, or null if the parsed element is current
   */
  public Element getUpdatedXMLElement();

  public boolean shouldExistingElementBeBackedUp();

}
