package com.dorratra.util.classfile;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 *  This is the main external interface into a class model.
 */
public interface IModeledClass
{
    /**
     *  Returns the fully qualified name of the modeled class.
     */
    IClassName getClassName();

    boolean isInterface();

    boolean isValueType();

    /**
     *  Returns the fully qualified name of the parent class.
     */
    boolean hasSuperClass();
    /**
     * The comment above describes this method; hasSuperClass returns only a boolean.
     */
    IClassName getSuperClassName();

    boolean inheritsDirectlyFromInterface(IClassName interfaceName);
    boolean containsAnnotation(IClassName annotationName);

    boolean referencesClass(IClassName className);
    boolean isInstanceOf(IClassName className);

    /** 
     *  Returns the method models declared in this class.
     */
    Iterator getAllDeclaredMethods();

    void debugDump(PrintWriter printWriter);
}
