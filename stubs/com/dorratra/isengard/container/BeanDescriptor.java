// Stand-in for the messaging layer's bean descriptor: carries the instance data given to addBean.
package com.dorratra.isengard.container;

public class BeanDescriptor {

    private final Class fBeanClass;
    private final Object fInstanceData;

    public BeanDescriptor(Class beanClass, Object instanceData) {
        fBeanClass = beanClass;
        fInstanceData = instanceData;
    }

    public Class getBeanClass() {
        return fBeanClass;
    }

    public Object getInstanceData() {
        return fInstanceData;
    }
}
