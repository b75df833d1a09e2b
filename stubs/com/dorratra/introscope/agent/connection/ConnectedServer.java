// Stand-in for the host agent's live connection to the server: gives the post office and creates,
// initializes and activates agent-side beans.
package com.dorratra.introscope.agent.connection;

import com.dorratra.isengard.container.BeanActivationException;
import com.dorratra.isengard.container.BeanDescriptor;
import com.dorratra.isengard.container.beans.AIsengardBean;
import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

public class ConnectedServer {

    private final PostOffice fPostOffice;
    private final IModuleFeedbackChannel fFeedback;

    public ConnectedServer(PostOffice postOffice, IModuleFeedbackChannel feedback) {
        fPostOffice = postOffice;
        fFeedback = feedback;
    }

    public PostOffice getPostOffice() throws ConnectionException {
        fPostOffice.checkConnected();
        return fPostOffice;
    }

    void setConnected(boolean connected) {
        fPostOffice.setConnected(connected);
    }

    public void addBean(Class beanClass, Object instanceData) throws BeanActivationException {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass, instanceData);
        try {
            AIsengardBean bean = (AIsengardBean) beanClass.newInstance();
            bean.initBean(descriptor, fPostOffice, fFeedback);
            bean.activate();
        } catch (BeanActivationException e) {
            throw e;
        } catch (Exception e) {
            throw new BeanActivationException(descriptor, e);
        }
    }
}
