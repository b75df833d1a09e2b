// Stand-in for the messaging layer's bean base class: a bean created by ConnectedServer.addBean
// gets its descriptor and feedback channel, then is activated and may offer itself as a service.
package com.dorratra.isengard.container.beans;

import com.dorratra.isengard.IsengardException;
import com.dorratra.isengard.container.BeanDescriptor;
import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;

public abstract class AIsengardBean {

    private BeanDescriptor fDescriptor;
    private PostOffice fPostOffice;
    private IModuleFeedbackChannel fFeedbackChannel;
    private Module fModule;

    public final void initBean(BeanDescriptor descriptor, PostOffice postOffice, IModuleFeedbackChannel feedback) {
        fDescriptor = descriptor;
        fPostOffice = postOffice;
        fFeedbackChannel = feedback;
        fModule = new Module(descriptor.getBeanClass().getName());
    }

    public abstract void activate() throws IsengardException;

    public BeanDescriptor getBeanDescriptor() {
        return fDescriptor;
    }

    public Module getModule() {
        return fModule;
    }

    public IModuleFeedbackChannel getFeedbackChannel() {
        return fFeedbackChannel;
    }

    /**
     * Registers this bean under the name as a service implementing the interface, over the connection.
     */
    public void createMessageService(Class serviceInterface, String name, Object unused)
        throws ConnectionException, EntryAlreadyExistsException {
        fPostOffice.registerConnectionService(name, this);
    }
}
