package com.dorratra.rave.agent.ds;

/**
 * A source of content whose changes are reported to a data source listener.
 */
public interface IDataSource
{
}
