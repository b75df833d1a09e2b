package com.dorratra.util.preflight;

import com.dorratra.util.preflight.modules.IPreflightModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a set of preflight modules and gathers their messages.
 * 
 */
public class PreflightCaptain
{
	private PreflightCaptain ()
	{
	}

	/**
	 * Runs every module in turn.
	 *
	 * @param pModules the checks to make
	 * @return the messages of all modules, in module order
	 */
	public static PreflightMessage[] performCheck (final IPreflightModule[] pModules)
	{
		final List messages = new ArrayList();

		for (int i = 0; i < pModules.length; i++)
		{
			final PreflightMessage[] moduleMessages = pModules[i].IPreflightModule_doCheck();
			for (int j = 0; j < moduleMessages.length; j++)
			{
				messages.add(moduleMessages[j]);
			}
		}

		return (PreflightMessage[]) messages.toArray(new PreflightMessage[messages.size()]);
	}
}
