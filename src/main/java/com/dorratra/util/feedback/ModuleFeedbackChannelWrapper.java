package com.dorratra.util.feedback;

/**
 * A feedback channel for one module: every message is given to the wrapped channel under that
 * module.
 */
public class ModuleFeedbackChannelWrapper extends DelegatingFeedbackChannel {

    public ModuleFeedbackChannelWrapper(IModuleFeedbackChannel delegate, Module module) {
        super(delegate, module);
    }
}
