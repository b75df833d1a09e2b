package com.dorratra.util.xml;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.utilities.properties.Messages;

import java.text.MessageFormat;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler that can suppress warnings or recoverable errors. Any reported problem, fatal
 * ones always included, ends the parse by rethrowing.
 */
public class BasicXMLErrorHandler implements ErrorHandler {

	final private boolean fIgnoreWarning;
	final private boolean fIgnoreError;
	final private IModuleFeedbackChannel fModuleFeedback;
	
	/**
	 * Creates a <c>BasicXMLErrorHandler</c>
	 * @param ignoreWarning flags if warnings are ignore
	 * @param ignoreError flags is errors are ignored
	 * @param moduleFeedback The feed back channel to use or null for none.
	 */
	public BasicXMLErrorHandler(final boolean ignoreWarning, final boolean ignoreError, final IModuleFeedbackChannel moduleFeedback) {
		super();
		fIgnoreWarning = ignoreWarning;
		fIgnoreError = ignoreError;
		fModuleFeedback = moduleFeedback;
	}

	/**
	 * @see org.xml.sax.ErrorHandler#warning(SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException {
		// An ignored warning returns normally, so the parser keeps going.
		if (!fIgnoreWarning) {
			simpleHandleError(Messages.getString("BasicXMLErrorHandler.WarningMsg_Log"), exception);
		}
	}

	/**
	 * @see org.xml.sax.ErrorHandler#error(SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException {
		if (!fIgnoreError) {
			simpleHandleError(Messages.getString("BasicXMLErrorHandler.RecoverableErrorMsg_Log"), exception);
		}
	}

	/**
	 * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		// Fatal errors are never suppressed, whatever the flags say.
		simpleHandleError(Messages.getString("BasicXMLErrorHandler.FatalErrorMsg_Log"), exception);
	}

	/*
		Messages:
			BasicXMLErrorHandler.WarningMsg_Log (logged warning message)
			BasicXMLErrorHandler.RecoverableErrorMsg_Log (logged error message)
			BasicXMLErrorHandler.FatalErrorMsg_Log (logged fatal message)
			BasicXMLErrorHandler.XMLParsingError_Log (xml parsing error message for log)
	*/
	private void simpleHandleError(final String header, final SAXParseException exception) throws SAXException {
		// log message if channel given
		if (fModuleFeedback != null ) {
			// The line and column are turned into strings first, so MessageFormat does not insert
			// locale number grouping, which would show 1234 as "1,234".
			final String lineNumber= exception.getLineNumber()+"";
			final String columnNumber= exception.getColumnNumber()+"";
			// The header text passed in is not used in this message; only the line, column and
			// parser message are reported.
			fModuleFeedback.error(MessageFormat.format(Messages.getString("BasicXMLErrorHandler.XMLParsingError_Log"),lineNumber,columnNumber,exception.getMessage()));
		}
		// must throw exception so calling parse will fail
		throw exception;
	}
}
