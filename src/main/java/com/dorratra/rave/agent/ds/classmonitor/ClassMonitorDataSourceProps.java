package com.dorratra.rave.agent.ds.classmonitor;

/**
 * Settings of the runtime class monitor, with their defaults; set from the &lt;property&gt;
 * elements of its profile.
 */
class ClassMonitorDataSourceProps {

	/** Classes of at most this many bytes are sent with their bytes */
	long maxFileSizeToUpload = 1024 * 1024;

	/** Classes compared per collection */
	long maxClassesPerRun = 100;
}
