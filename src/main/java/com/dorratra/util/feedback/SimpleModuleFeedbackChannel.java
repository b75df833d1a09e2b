/*
 * Gives a concrete, instantiable channel whose three constructors each pass their arguments
 * unchanged to the matching ADefaultModuleFeedbackChannel constructor.
 */
package com.dorratra.util.feedback;

public class SimpleModuleFeedbackChannel extends ADefaultModuleFeedbackChannel {

  public SimpleModuleFeedbackChannel(IModuleFeedbackChannel original, String moduleName) {
    super(original, moduleName);
  }

  public SimpleModuleFeedbackChannel(String application, String moduleName) {
    super(application, moduleName);
  }

  public SimpleModuleFeedbackChannel(String moduleName) {
    super(moduleName);
  }

}
