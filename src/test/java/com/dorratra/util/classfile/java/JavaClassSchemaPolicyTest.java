/*
 * Checks the Java class-schema policy's parsing of names and descriptors, and its choice of
 * exception type for each kind of malformed input. The helper expect runs one parse and demands
 * that exact exception class. The identifier test calls the static validation utilities directly.
 */
package com.dorratra.util.classfile.java;

import static org.junit.Assert.*;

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

    /**
     * The shared policy instance, obtained from its static accessor.
     */
    private final IClassSchemaPolicy fPolicy = JavaClassSchemaPolicy.getJavaClassSchemaPolicy();

    @Test
    public void parsesMethodNameWithDescriptor() throws Exception {
        FullyQualifiedMethodName name = fPolicy.getFullyQualifiedMethodNameWithDescriptor("java.lang.String.indexOf(I[Ljava/lang/String;J)V");
        // The dotted class in the input is printed back in slash-separated form, and the
        // descriptor is kept unchanged.
        assertEquals("java/lang/String.indexOf(I[Ljava/lang/String;J)V", name.toString());
        IMethodSignature signature = name.getMethodName().getSignature();
        // Descriptor codes map to source type names: I -> int, [Ljava/lang/String; ->
        // java.lang.String[], J -> long.
        assertEquals("(int, java.lang.String[], long)", signature.getSignatureString());
        assertTrue(signature.getReturnSlotSignature().isVoid());
        // Each leading [ adds one [] to the readable form, so two brackets give Object[][].
        assertEquals("java.lang.Object[][]", fPolicy.getSlotSignature("[[Ljava/lang/Object;").getSignatureString());
        assertEquals("<init>", fPolicy.getMethodName("<init>").getNameString());
    }

    private interface Parse {
        void run() throws Exception;
    }

    /**
     * assertSame on getClass means a subclass of the expected exception also fails. fail() throws
     * an AssertionError, which is not an Exception, so the catch does not swallow it.
     */
    private static void expect(Class exception, Parse parse) throws Exception {
        try {
            parse.run();
            fail();
        } catch (Exception e) {
            assertSame(exception, e.getClass());
        }
    }

    @Test
    public void badNamesThrowTheMatchingException() throws Exception {
        // V is accepted only as a return type, not as a parameter.
        expect(InvalidMethodDescriptorException.class, () -> fPolicy.getMethodSignature("(V)V"));
        // Rejects the empty segment between the two dots. Below, a segment starting with a digit,
        // the keyword class as a field, a bracketed name other than <init>, and an empty simple
        // name after the last slash are rejected.
        expect(InvalidPackageNameException.class, () -> fPolicy.getPackageName("a..b"));
        expect(InvalidClassNameException.class, () -> fPolicy.getClassName("a.1b.C"));
        expect(InvalidFieldNameException.class, () -> fPolicy.getFullyQualifiedFieldName("a.B.class"));
        expect(InvalidMethodNameException.class, () -> fPolicy.getMethodName("<foo>"));
        expect(InvalidFieldDescriptorException.class, () -> fPolicy.getSlotSignature("Ljava/lang/;"));
    }

    @Test
    public void identifierRulesRejectKeywordsAndLiterals() throws Exception {
        // Covers an empty string, a leading digit, a non-identifier character, the null and
        // boolean literals, a primitive type keyword and the reserved word goto.
        String[] bad = { "", "9a", "a-b", "null", "true", "int", "goto" };
        for (int i = 0; i < bad.length; i++) {
            try {
                ClassFileValidationUtilities.validateSimpleJavaIdentifier(bad[i]);
                fail(bad[i]);
            } catch (com.dorratra.util.classfile.InvalidIdentifierException expected) {
                // The internal message carries exactly the rejected identifier.
                assertEquals(bad[i], expected.getInternalMessage());
            }
        }
        // Slashes and $ must validate; any exception thrown here fails the test.
        ClassFileValidationUtilities.validateFullyQualifiedSlashSeparatedClassName("java/util/Map$Entry");
    }
}
