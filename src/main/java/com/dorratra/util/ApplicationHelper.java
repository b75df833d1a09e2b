/*
 * Prints launch-failure messages under a banner and exits the process with status 1; the
 * single-string overload wraps its message in a one-element array and delegates.
 */
package com.dorratra.util;

/**
 *
 *	Utility class to help with the creation of stand alone java applications.
 *
 */
public class ApplicationHelper
{
public ApplicationHelper()
	{
	}

public static void handleLaunchFailure(String[] errorMessage)
	{
	printToConsole(errorMessage);
	System.exit(1);
	}

public static void handleLaunchFailure(String errorMessage)
	{
	String[] failureMessage = { errorMessage };
	handleLaunchFailure(failureMessage);
	}

public static void printToConsole(String[] lines)
	{
	System.out.println();
	System.out.println();
	System.out.println("************************************");
	System.out.println("************************************");
	for (int i = 0 ; i < lines.length ; i++)
		{
		System.out.println(lines[i]);
		}

	// The pause for Enter happens only when wrapper.service is absent or exactly "false", so a run
	// as a service never blocks on console input.
	String Service = System.getProperty("wrapper.service", "false");
	if (Service.equals("false"))
		{
		System.out.println("Press 'Enter' to acknowledge....");
		System.out.flush();
		try
			{
			System.in.read();
			}
		catch (ThreadDeath td)
			{
			throw td;
			}
		catch (Throwable t)
			{
			}
		}
	}
}
