package com.dorratra.util.preflight.modules;

import com.dorratra.util.preflight.PreflightMessage;

/**
 * A single preflight check.
 * 
 */
public interface IPreflightModule
{
	/**
	 * Makes the check.
	 *
	 * @return the results of the check
	 */
	PreflightMessage[] IPreflightModule_doCheck();
}
