/*
 * Pairs a class name with a field name and renders them as "class.field". Equality and hashing
 * both go through that joined string, so two instances match whenever their names print the same,
 * even if the name objects differ.
 */
package com.dorratra.util.classfile;

public final class FullyQualifiedFieldName
{
    private final IClassName fClassName;
    private final IFieldName fFieldName;

    public FullyQualifiedFieldName(IClassName className, IFieldName fieldName)
    {
        fClassName = className;
        fFieldName = fieldName;
    }

    public IClassName getClassName()
    {
        return fClassName;
    }

    public IFieldName getFieldName()
    {
        return fFieldName;
    }

    public String getFullyQualifiedNameString()
    {
        // Joins the class name's toString with the field name's string form; equals and hashCode
        // both depend on this exact text.
        return fClassName.toString() + "." + fFieldName;
    }

    public String toString()
    {
        return getFullyQualifiedNameString();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof FullyQualifiedFieldName)
        {
            FullyQualifiedFieldName other = (FullyQualifiedFieldName) obj;
            return getFullyQualifiedNameString().equals(other.getFullyQualifiedNameString());
        }
        return false;
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
