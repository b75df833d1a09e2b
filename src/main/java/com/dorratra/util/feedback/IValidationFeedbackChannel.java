package com.dorratra.util.feedback;

/**
 * Collects the informational and error messages of a validation.
 */
public interface IValidationFeedbackChannel {

  void info(String message);

  boolean hasInfo();

  String[] getInfos();

  void error(String message);

  void error(String message, Throwable cause);

  boolean hasError();

  String[] getErrors();
}
