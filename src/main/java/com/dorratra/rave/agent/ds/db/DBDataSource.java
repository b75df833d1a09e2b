package com.dorratra.rave.agent.ds.db;

import com.dorratra.rave.agent.ds.ASimplePolledDataSource;
import com.dorratra.rave.agent.ds.exception.DataSourceRuntimeException;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Data monitoring collection.  Periodically contacts databases and collects
 *  ResourceContent.
 *  
 */
public final class DBDataSource extends ASimplePolledDataSource {
	private static final String DB_DATA_SOURCE_TYPE = "Database Monitor";
	private String fDriver;
	private String fUrl;
	private String fUsername;
	private String fPassword;
	private String[] fQueries;
	private boolean driverLoaded;
	private boolean requestedRestart;
	
	/**
	 *  Constructor for the DBDataSource object
	 *
	 * @param  driver Driver to use to contact the DB
	 * @param  url DB URL
	 * @param  username User name to authenticate against the db
	 * @param  password Password to authenticate against the db
	 * @param  queries Queries to execute at every interval.  Queries should
	 * return one string column which is the resource name and the second column
	 * is the resource value.
	 */
	public DBDataSource(String driver, String url, String username, String password, String[] queries)
	{
		fDriver = driver;
		fUrl = url;
		fUsername = username;
		fPassword = password;
		fQueries = queries;
		driverLoaded = false;
		requestedRestart = false;
	}

	public String toString()
	{
		return fDriver + "; " + fUrl + "; " + fUsername;
	}

	public void collect() throws RestartCollectionException, RestartScanException {

		// check to see if we are in a restart sequence
		if (requestedRestart) { // oops!  we wanted a restart, so blow off a beat
			requestedRestart = false;
			return;
		}
		
		Connection conn = null;
		// Holds the query that is running, so the SQL error log can name the statement that
		// failed; it stays empty if opening the connection fails.
		String query = "";
		try {
			conn = getConnection();
			boolean debug = getFeedback().isDebugEnabled();
			for (int i=0; i < fQueries.length; i++) {
				Statement stmt = null;
				ResultSet resultSet = null;
				try {
					query = fQueries[i];
					stmt = conn.createStatement();
					stmt.execute(query);
					resultSet = stmt.getResultSet();
					String name, value;
					// Each row must give the resource name in column 1 and its value in column 2;
					// any further columns are ignored.
					while (resultSet.next ()) {
						name = resultSet.getString(1);
						value = resultSet.getString(2);
						// A null name stops the whole collection, while a null value is still
						// reported as the text "<null>".
						if (name == null) {
							getFeedback().error( "Resource name from result set was null! This is unsupported, so stopping collection!");
							throw new StopCollectionException ("Resource name from result set was null!  This is unsupported.  Stopping collection!");
						}
						value = value == null ? "<null>" : value;
						if (debug) getFeedback().debug ("Name: " + name + "; Value: " + value);
						handContent(name, value);
					}
				}
				finally {
					if (resultSet != null)
						resultSet.close();
					if (stmt != null)
						stmt.close();
				}
			}
			// This is reached only when every query succeeded, so a failed run never reports an
			// end of scan.
			reportEndOfScan();
		}
		catch (SQLException e) {
			getFeedback().error("Error collecting data for context '" + getDSInstance() + "'");
			getFeedback().error("Could not collect data for SQL: " + query);
			getFeedback().error(e);
			// Set before requestScanRestart so the next collect call skips one run.
			requestedRestart = true;
			requestScanRestart();
		}
		finally {
			if (conn != null) {
				// A failure to close is only logged, so it never hides the exception that ended
				// the collection.
				try { conn.close(); } catch (SQLException e) { getFeedback().error("Failed closing connection for context '" + getDSInstance() + "'"); }
			}
		}
	}

	/**
	 *  Loads the JDBC driver if needed and opens a connection to the DB
	 *
	 * @return    The new connection
	 */
	private Connection getConnection() throws SQLException
	{
		// The driver class is loaded at most once; a missing driver throws an unchecked exception
		// and leaves driverLoaded false, so the next call tries again.
		if (! driverLoaded) {
			try {
				Class.forName(fDriver);
			}
			catch (ClassNotFoundException e) {
				throw new DataSourceRuntimeException("Couldn't find JDBC driver [" + fDriver + "]");
			}
			driverLoaded = true; // only try once
		}
		Connection conn = null;
		// The URL-only form is used only when username and password are both null; if just one is
		// null, both are still passed.
		if (fUsername == null && fPassword == null) {
			conn = DriverManager.getConnection(fUrl);
		}
		else {
			conn = DriverManager.getConnection(fUrl, fUsername, fPassword);
		}
		return conn;
	}

	protected void init() { }

	public void reset() { }

	public void stop() {  }

	public String getDataSourceName() {
		return DB_DATA_SOURCE_TYPE;
	}

}
