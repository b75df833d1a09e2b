/*
 * String constants shared by agent code: two alternative metric names for the agent's identity,
 * root names for change detector and data source entries, display labels for change and scan
 * counters, and a short tag ending in an underscore.
 */
package com.dorratra.rave.agent.api;

/**
 * Server-side constants for the Rave Agent.
 *
 */
public interface IRaveAgentServerConstants {
	public static final String METRIC_NAME = "ChangeDetector.AgentID";
	/**
	 * Differs from METRIC_NAME only in ending with AgentName instead of AgentID.
	 */
	public static final String OLD_METRIC_NAME = "ChangeDetector.AgentName";
	public static final String CHANGE_DETECTOR_ROOT_NAME = "ChangeDetector";
	public static final String DATASOURCES_ROOT_NAME= "DataSources";
	//
	// Metric names
	//
	public static final String DATA_POINTS_TOTAL = "Total Changes";
	public static final String DATA_POINTS_HAVING_CONTENT = "Total Changes With Content";
	public static final String ADDITION_TOTAL = "Total Addition Changes";
	public static final String DELETIONS_TOTAL = "Total Deletion Changes";
	public static final String MODIFICATIONS_TOTAL = "Total Modification Changes";
	public static final String DATA_POINTS_PER_INTERVAL = "Changes Sent Per Interval";
	public static final String COMPLETED_SCANS = "Total Completed Scans";
	public static final String CHANGE_DETECTOR_AUTO_ID = "CDAID_";
}
