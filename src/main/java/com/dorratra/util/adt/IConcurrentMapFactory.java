/*
 * Declares a factory whose methods each take a name and return a plain, aging, weak,
 * weak-identity, capped weak-identity or capped map, together with a startup method that takes a
 * feedback channel and an interval heartbeat. String constants grouped by prefix give fixed names
 * alongside these methods. The aging, weak and weak-identity getters return the project's own
 * interfaces rather than java.util.Map, so callers reach those maps through putWeak, getWeak and
 * similar methods instead of the Map API. Only getConcurrentMap and getConcurrentCappedMap return
 * a Map.
 */
package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.util.Map;

/**
 * A factory that supplies Map objects suitable for concurrent access.
 */
public interface IConcurrentMapFactory {
	/**
	 * Six names, one for each feedback-channel level: debug, info, verbose, error, warn and trace.
	 */
	public static final String kFeedbackChannelDebugCacheName = "FeedbackChannelDebugCache";
	public static final String kFeedbackChannelInfoCacheName = "FeedbackChannelInfoCache";
	public static final String kFeedbackChannelVerboseCacheName = "FeedbackChannelVerboseCache";
	public static final String kFeedbackChannelErrorCacheName = "FeedbackChannelErrorCache";
	public static final String kFeedbackChannelWarnCacheName = "FeedbackChannelWarnCache";
	public static final String kFeedbackChannelTraceCacheName = "FeedbackChannelTraceCache";
    /**
     * Names for servlet-context data.
     */
    public static final String kServletContextMapCacheName = "ServletContextMapCache";
	/**
	 * Names tied to SQL statements, connections, URLs and blame keys; their values use a
	 * lower-case first letter, unlike most others here.
	 */
	public static final String kSQLStatementToBlameKeyMapName = "statementToBlameKey";	
	public static final String kObjectToBlameKeyMapName = "ObjectToBlameKeyMap";	
	public static final String kSQLStatementToSQLMapName = "statementToSql";
	public static final String kSQLRawToNormalizedMapName = "rawToNormalized";
	public static final String kSQLUrlToFormatStringMapName = "urlToFormatString";
	public static final String kSQLConnectionToNameMapName = "connectionToName";
	public static final String kSQLConnectionToURLMapName = "connectionToURL";
	/**
	 * Name for sustainability metrics.
	 */
	public static final String kSustainabilityMetrics = "sustainabilityMetrics";
    /**
     * Names for agent metrics and managed socket input and output.
     */
    public static final String kAgentMetricPoolMapName = "AgentMetricPool";
    public static final String kManagedSocketInputName = "managedSocketInput";
    public static final String kManagedSocketOutputName = "managedSocketOutput";
    /**
     * Names for stalled threads, those already reported and the invocation data of reported
     * stalls.
     */
    public static final String kStalledThreads = "StalledThreads";
    public static final String kReportedStalledThreads = "ReportedStalledThreads"; 
    public static final String kReportingStallInvocationData = "ReportingStallInvocationData";
    /**
     * Names for probe-collector data and its method cache.
     */
    public static final String kProbeCollectorData = "ProbeCollectorData";
    public static final String kProbeCollectorMethodCache = "ProbeCollectorMethodCache";
    /**
     * Names for EJB helpers, servlet helpers and servlet objects.
     */
    public static final String kEJBHelpers = "EJBHelpers";
    public static final String kServletHelpers = "ServletHelpers";
    public static final String kServletObjects = "ServletObjects";
    public static final String kDeepStackName = "DeepStack";
    public static final String kBrtmInvocationObjectToMethodMapName = "BrtmInvocationDataObjectToMethod";
    /**
     * Names for data-source connections and class-loader helpers.
     */
    public static final String kDataSourceConnectionCache = "DataSourceConnectionCache";
    public static final String kBrtmClassLoaderHelpers = "BrtmClassLoaderHelpers";
    /**
     * Names for frontend, backend and web-service namespace URL groups.
     */
    public static final String kFrontendUrlGroups = "FrontendUrlGroups";
    public static final String kBackendUrlGroups = "BackendUrlGroups";
    public static final String kWebservicesNamespaceUrlGroups = "WebservicesNamespaceUrlGroups";
	/**
	 * Names for the probe statement cache and identical errors.
	 */
	public static final String kProbeStmtCache = "ProbeStatementCache";       
    public static final String kIdenticalErrorsCache = "IdenticalErrorsCache";
	/** Allocates a concurrent map.
     */
	public Map getConcurrentMap(String name);
	/** Allocates a concurrent aging map.
     */
public IAgedMap getConcurrentAgingMap(String name);
    /** Allocates a weak concurrent map.
     * @param name A name for this weak map.
     */
    public IWeakMap getConcurrentWeakMap(String name);
	/** Allocates a concurrent weak-identity-hash-map.
     */
public IWeakIdentityMap getConcurrentWeakIdentityMap(String name);

    /** Allocates a concurrent capped weak-identity-hash-map.
     */
public IWeakIdentityMap getConcurrentCappedWeakIdentityMap(String name);

/**
 * The return type is plain Map, so no ICappedMap operations are visible through this signature.
 */
public Map getConcurrentCappedMap(String name);

	/** Starts this factory.
     */
	public void startConcurrentMapFactory(IModuleFeedbackChannel fc, IntervalHeartbeat intervalHeartbeat);

}
