package com.dorratra.util;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Utility methods for managing log files.
 */
public final class LogFileUtilities
{
	public final static char kIllegalCharReplacement = '_';
	public final static String kLogExtension = "log";

	// These are well known appender prefixes for log4j configurations.  The
	// file property key is constructed with the given suffix, such as
	// log4j.appender.all.File, so that it can be determined if file
	// appender file locations need to be overridden.
	public final static String kWellKnownLog4jAppenderPrefix = "log4j.appender";
	public final static String kWellKnownLog4jAppenderSuffix = "File";

	// This is a well known property key for override pdbfile append locations.
	// This is broken out from the others because this property has typically
	// been used alone without also including the appender prefix
	// log4j.appender.
	public final static String kWellKnownLog4jLogFilePropKey = kWellKnownLog4jAppenderPrefix + ".logfile.File";

	public final static String kInheritanceLog4jLogFilePropKey = kWellKnownLog4jAppenderPrefix + ".pbdlog.File";

	private final static String kTimestampFormatString = "yyyyMMdd-HHmmss";

	// Note that SimpleDateFormat is not thread safe, so care must be
	// taken when referencing this variable.
	private final static SimpleDateFormat kTimestampFormat = new SimpleDateFormat(kTimestampFormatString);

	/**
	 * The maximum length of a file that can be appended to in
	 * renameLogFile(...). When the file to be appended to exceeds this length,
	 * then a different file is made for the current log file. The log file
	 * being appended to will be made to have .old.log appended to it.
	 */
	public final static int kMaxRenameAppendFileLengthInBytes = 256 * 1024;

	private final static String kAppendFileTooLongSuffix = "old";

	/**
	 * Do not instantiate this class.
	 */
	private LogFileUtilities()
	{
		// Empty
	}

	/**
	 * Modifies the given log file name with the current time stamp, ensuring
	 * that the stamped log file name is unique in the filesystem. The timestamp
	 * is appended as follows:
	 * 
	 * I.e. appendTimestampToLogFileName("localmsgs.log") generates
	 * "localmsgs.yyyyMMdd-HHmmss.log"
	 * 
	 * @throws IOException
	 *             if file could not be created
	 */
	public static String appendUniqueTimestampToLogFileName(String fileName) throws IOException
	{
		Calendar rightNow = Calendar.getInstance();
		String timestamp;
		synchronized (kTimestampFormat)
		{
			timestamp = kTimestampFormat.format(rightNow.getTime());
		}

		// Timestamp should already solely consist of safe characters, so
		// there is no need to scan it.
		fileName = appendIdentifierToLogFileName(fileName, timestamp, false);

		return appendUniqueIdentifierToLogFile(fileName);
	} // appendTimestampToLogFileName(String fileName)

	/**
	 * Given a log file, if that file already exists, the filename is modified
	 * by appending sequential numbers to it until a non-existing log file is
	 * found. The automatically created log file is NOT deleted.
	 * 
	 * @return modified filename, or the unaltered filename if it didn't already
	 *         exist
	 * 
	 * @throws IOException
	 *             if file could not be created
	 */
	public static String appendUniqueIdentifierToLogFile(String fileName) throws IOException
	{
		if (fileName == null)
		{
			return null;
		}

		File logFile = new File(fileName);
		boolean success = true;

		for (int i = 1; ; i++)
		{
			// attempt to make the file. If it already exists, this will
			// fail, which will go on to try a differently-named log file
			// in the next iteration.
			success = logFile.createNewFile();

			if (success == true)
			{
				break;
			}
			else if (fileName.toLowerCase().endsWith("." + kLogExtension))
			{
				fileName = fileName.substring(0, fileName.lastIndexOf('.')) + '_' + i + '.' + kLogExtension;
			}
			else // It doesn't end with ".log", so just append the postfix extension.
			{
				fileName = fileName + '_' + i;
			}

			logFile = new File(fileName);
		}

		// do not delete the log file that was just created - it's user's
		// responsibility.
		return fileName;
	}

	/**
	 * This helper function appends the given identifier to the given filename
	 * before the extension.
	 * 
	 * I.e. appendIdentifierToLogFileName("pbd.log","foo") will produce
	 * "pbd.foo.log"
	 * 
	 * I.e. appendIdentifierToLogFileName("pbd.ex.log","foo") will produce
	 * "pbd.ex.foo.log"
	 * 
	 * @param fileName
	 *            name of file to append to
	 * @param identifier
	 *            identifying string to append
	 * 
	 * @return modified fileName
	 */
	private static String appendIdentifierToLogFileName(String fileName, String identifier, boolean cleanIdentifier)
	{
		if (fileName == null)
		{
			return null;
		}
		if (cleanIdentifier == true)
		{
            identifier = StringUtils.replaceNonAlphaNumericCharacters(identifier, kIllegalCharReplacement);
		}
		
		// The extension check is case insensitive.

		// This routine is specifically hand crafted for appending our time
		// stamp to the file name before the .log extension
		// i.e. "localmsgs.log" becomes "localmsgs.yyyyMMdd-HHmmss.log"
		if (fileName.toLowerCase().endsWith("." + kLogExtension))
		{
			// If fileName was "pbdsvc.log", this would produce
			// "pbdsvc.20030109-161211.log"
			fileName = fileName.substring(0, fileName.lastIndexOf('.')) + '.' + identifier + '.' + kLogExtension;
		}
		else
		// It doesn't end with ".log", so just append the postfix extension.
		{
			// If fileName was "pbdsvc", this would generate
			// "pbdsvc.20030109-161211.log".
			fileName = fileName + '.' + identifier + '.' + kLogExtension;
		}

		return fileName;
	}

	/**
	 * This helper function appends the given identifier to the given filename
	 * before the extension, replacing illegal characters with something (_
	 * character).
	 * 
	 * @param fileName
	 *            name of file to append to
	 * @param identifier
	 *            identifying string to append
	 * 
	 * @return modified fileName
	 */
	public static String appendIdentifierToLogFileName(String fileName, String identifier)
	{
		return appendIdentifierToLogFileName(fileName, identifier, true);
	}

	/**
	 * This is a special-purpose file copy routine, for file copying in the
	 * non-blocking sense. That is, it does not block on duplicate file names.
	 * Furthermore, it attempts to ease the pain of allowing log files to be
	 * renamed when the previous log file may still be being written to as they
	 * are reset.
	 * 
	 * If append == false, then this function is just a very glorified form of
	 * File.renameTo().
	 * 
	 * @param oldFilename
	 *            name of file to rename
	 * @param newFilename
	 *            new name of file
	 * @param append
	 *            true if oldFile is to be appended to the new file
	 * @param maxFileLengthInBytes
	 *            the maximum length of a file that can be appended to. When
	 *            the file to be appended to exceeds this length, then a
	 *            different file is made for the current log file, and the log
	 *            file being appended to will be made to have ".old" appended to
	 *            its name.
	 * 
	 * @return true if the operation was successful
	 * 
	 * @todo NOTE: There are some limitations here. 1) We are assuming
	 *       that by only allowing 1 other file to concurrently attempt to
	 *       append to the file that the latest contents of the previous log
	 *       file will have been written to to the system. This assumption may
	 *       lead to lost log contents under large load. 2) Writes to the log
	 *       file between the time that logs are reset are lost.
	 */
	public static boolean renameLogFile(String oldFilename, String newFilename, boolean append, int maxFileLengthInBytes)
	{
		File oldFile = new File(oldFilename);
		File newFile = new File(newFilename);
		FileOutputStream fos = null;
		FileInputStream fis = null;

		if (oldFile.exists() == false)
		{
			return false;
		}

		try
		{
			boolean success = false;
			if (newFile.exists() == true)
			{
				if (append == true)
				{
					// If the newFile is too long, we need to rename the
					// current append log file, and rename the log being
					// stored to have the same name. Notice that any calling
					// apps which have the appending file name cached in
					// memory will have to re-update their cached version to
					// be able
					// to append to the new append-file.
					if (newFile.length() > maxFileLengthInBytes)
					{
						String renamedNewFilename = appendIdentifierToLogFileName(newFilename, kAppendFileTooLongSuffix);
						renamedNewFilename = appendUniqueIdentifierToLogFile(renamedNewFilename);
						File renamedNewFile = new File(renamedNewFilename);
						renamedNewFile.delete();
						newFile.renameTo(renamedNewFile);
						success = oldFile.renameTo(newFile);
					}
					else
					{
						// append oldFile to newFile, and delete the old one.
						fos = new FileOutputStream(newFilename, true);
						fis = new FileInputStream(oldFile);
						byte[] bytes = new byte[(int) oldFile.length()];
						fis.read(bytes);
						fos.write(bytes);

						fis.close();
						fos.close();

						oldFile.delete();
						success = true;
					}
				}
				else
				{
					// we want to overwrite the file regardless.
					newFile.delete();
					success = oldFile.renameTo(newFile);
				}
			}
			else
			{
				success = oldFile.renameTo(newFile);
			}

			return success;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				;
			}

			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				;
			}
		}
	}

	/**
	 * If the directory in desiredPath doesn't exist, this function will attempt to
	 * create it.
	 */
	public static void ensureLogFilePath(String desiredPath)
	{
		ensureLogFilePath(desiredPath, null);
	}

	/**
	 * If the directory in desiredPath doesn't exist, this function will attempt to
	 * create it.
	 * 
	 * @param desiredPath
	 *            is the path that should be checked and/or modified.
	 * @param mfc
	 *            the channel for writing messages about getting parent directory.
	 */
	public static void ensureLogFilePath(String desiredPath, IModuleFeedbackChannel mfc)
	{
		if (desiredPath != null)
		{
			try
			{
				File file = new File(desiredPath);
				file = file.getParentFile();

				if ((file != null) && (file.exists() == false))
				{
					file.mkdirs();
					if (mfc!=null)
					{
						if (mfc.isDebugEnabled() == true)
						{
							mfc.debug("Making directories for path: " + file.getAbsolutePath());
						}
					}
				}
			}
			catch (Exception e)
			{
				;
			}
		}
	}

	/**
	 * Retrieves list of Appenders from a given property set which appear to
	 * encapsulate a log file name. This is useful, as then the property can
	 * actually be updated using its key and {@link java.util.Properties#setProperty}.
	 * To be considered a log, the properties match
	 * {@link #kWellKnownLog4jAppenderPrefix} and
	 * {@link #kWellKnownLog4jAppenderSuffix}.
	 * 
	 * @param newProps
	 *            property set to retrieve logs from.
	 * @return list of appenders which appear to be log files in the props.
	 */
	public static List getAppendersBasedOnFile(Properties newProps)
	{
		List result = new ArrayList();
		Enumeration enumeration = newProps.propertyNames();
		while (enumeration.hasMoreElements() == true)
		{
			String propertyName = (String) enumeration.nextElement();
			if (propertyName.startsWith(kWellKnownLog4jAppenderPrefix) == true)
			{
				if (propertyName.endsWith(kWellKnownLog4jAppenderSuffix) == true)
				{
					result.add(propertyName);
				}
			}
		}
		return result;
	}
};
