package com.dorratra.util.classfile.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratra.util.classfile.FullyQualifiedMethodName;
import com.dorratra.util.classfile.IClassSchemaPolicy;
import com.dorratra.util.classfile.IMethodSignature;
import com.dorratra.util.classfile.InvalidClassNameException;
import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.classfile.InvalidFieldNameException;
import com.dorratra.util.classfile.InvalidMethodDescriptorException;
import com.dorratra.util.classfile.InvalidMethodNameException;
import com.dorratra.util.classfile.InvalidPackageNameException;

import org.junit.Test;

public class JavaClassSchemaPolicyTest {

    private final IClassSchemaPolicy fPolicy = JavaClassSchemaPolicy.getJavaClassSchemaPolicy();

    @Test
    public void parsesMethodNameWithDescriptor() throws Exception {
        FullyQualifiedMethodName name = fPolicy.getFullyQualifiedMethodNameWithDescriptor("java.lang.String.indexOf(I[Ljava/lang/String;J)V");
        assertEquals("java/lang/String.indexOf(I[Ljava/lang/String;J)V", name.toString());
        assertEquals("java.lang.String", name.getClassName().getReflectionFriendlyQualifiedNameString());
        IMethodSignature signature = name.getMethodName().getSignature();
        assertEquals(3, signature.getParameterCount());
        assertEquals("(int, java.lang.String[], long)", signature.getSignatureString());
        assertTrue(signature.getReturnSlotSignature().isVoid());
        assertEquals("java.lang.Object[][]", fPolicy.getSlotSignature("[[Ljava/lang/Object;").getSignatureString());
        assertEquals("<init>", fPolicy.getMethodName("<init>").getNameString());
        assertEquals("Foo$Bar", fPolicy.getClassName("a.b.Foo$Bar").getNameString());
    }

    @Test
    public void badNamesThrowTheMatchingException() throws Exception {
        try {
            fPolicy.getMethodSignature("(V)V");
            fail();
        } catch (InvalidMethodDescriptorException expected) {
        }
        try {
            fPolicy.getPackageName("a..b");
            fail();
        } catch (InvalidPackageNameException expected) {
        }
        try {
            fPolicy.getClassName("a.1b.C");
            fail();
        } catch (InvalidClassNameException expected) {
        }
        try {
            fPolicy.getFullyQualifiedFieldName("a.B.class");
            fail();
        } catch (InvalidFieldNameException expected) {
        }
        try {
            fPolicy.getMethodName("<foo>");
            fail();
        } catch (InvalidMethodNameException expected) {
        }
        try {
            fPolicy.getSlotSignature("Ljava/lang/;");
            fail();
        } catch (InvalidFieldDescriptorException expected) {
        }
    }

    @Test
    public void identifierRulesRejectKeywordsAndLiterals() throws Exception {
        String[] bad = { "", "9a", "a-b", "null", "true", "int", "goto" };
        for (int i = 0; i < bad.length; i++) {
            try {
                ClassFileValidationUtilities.validateSimpleJavaIdentifier(bad[i]);
                fail(bad[i]);
            } catch (com.dorratra.util.classfile.InvalidIdentifierException expected) {
                assertEquals(bad[i], expected.getInternalMessage());
            }
        }
        ClassFileValidationUtilities.validateFullyQualifiedSlashSeparatedClassName("java/util/Map$Entry");
    }
}
