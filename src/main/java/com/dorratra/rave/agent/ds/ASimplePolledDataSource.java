package com.dorratra.rave.agent.ds;

/**
 * Base of a simple data source run as its own collection task: it hands name and value pairs
 * with handContent and ends each scan with reportEndOfScan.
 */
public abstract class ASimplePolledDataSource extends ASimpleDataSource implements IPolledDataSource {

	protected ASimplePolledDataSource() {
	}

	public void init(IDataSourceListener listener) {
		super.init(listener);
		init();
	}

	/**
	 * Called once, after the listener is set.
	 */
	protected abstract void init();
}
