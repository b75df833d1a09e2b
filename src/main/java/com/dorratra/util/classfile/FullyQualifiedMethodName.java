/*
 * Identifies a method by its class and method name objects. Its printed form joins container,
 * package and class with the name and signature. Equality and hashing, however, work on the two
 * name objects themselves rather than on that string.
 */
package com.dorratra.util.classfile;

import com.dorratra.util.HashCodeUtils;

public final class FullyQualifiedMethodName
{
    private final IClassName fClassName;
    private final IMethodName fMethodName;

    public FullyQualifiedMethodName(IClassName className, IMethodName methodName)
    {
        fClassName = className;
        fMethodName = methodName;
    }

    public IClassName getClassName()
    {
        return fClassName;
    }

    public IMethodName getMethodName()
    {
        return fMethodName;
    }

    public String getFullyQualifiedNameString()
    {
        return fClassName.getContainerAndPackageAndNameString() + "." + fMethodName.getNameAndSignatureString();
    }

    public String toString()
    {
        return getFullyQualifiedNameString();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof FullyQualifiedMethodName)
        {
            FullyQualifiedMethodName name = (FullyQualifiedMethodName) obj;
            // Both parts must be equal; a matching class with a different method name, or the
            // reverse, is unequal.
            if (getClassName().equals(name.getClassName()) && getMethodName().equals(name.getMethodName()))
                return true;
            return false;
        }
        return false;
    }

    public int hashCode()
    {
        // Starts from 17 and folds in each component's hash, covering the same two parts equals
        // compares, so equal names hash alike.
        int hash = 17;
        hash = HashCodeUtils.accumulateHashCode(hash, getClassName().hashCode());
        hash = HashCodeUtils.accumulateHashCode(hash, getMethodName().hashCode());
        return hash;
    }
}
