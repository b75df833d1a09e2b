/*
 * Checks the text of validation exceptions as rendered by the default localizer, which echoes keys
 * and parameters, and the walk that validates Swing child components in order and stops at the
 * first failure. Headless mode is set before any test so Swing components can be created without a
 * display.
 */
package com.dorratra.util.validate;

import static org.junit.Assert.*;

import com.dorratra.util.text.LocalizedMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;
import com.dorratra.util.text.StringLocalizerHandle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidationMessagesTest {

    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    /** The default localizer gives each key with its parameters, e.g. "key[a; b]". */
    private static String text(ValidationException e) {
        return e.ILocalizableException_getLocalizableMessage().ILocalizableMessage_getLocalizedMessage(StringLocalizerHandle.getStringLocalizer());
    }

    @Test
    public void messagesNameTheObjectAndItsCondition() {
        // Seconds are shown as h:mm:ss: 60 becomes 0:01:00 and 3723 = 3600 + 120 + 3 becomes
        // 1:02:03.
        assertEquals("Validation_Default_User_Message_Prefix Timeout Validation_Invalid_Bounded_Long_Condition[0:01:00; 1:02:03].",
            text(new ValidationInvalidBoundedLongException(new LocalizedMessage("Timeout"), 60, 3723)));
        // The arguments (0, 60, 15) appear as 15, 0, 60: the third constructor argument is
        // rendered first.
        assertEquals("Validation_Default_User_Message_Prefix Port Validation_Invalid_Quantized_Bounded_Long_Condition[0:00:15; 0:00:00; 0:01:00].",
            text(new ValidationInvalidQuantizedBoundedLongException(new LocalizedMessage("Port"), 0, 60, 15)));
        assertEquals("Validation_Default_User_Message_Prefix Name Validation_Contents_Dont_Exist_Condition[Agent].",
            text(new ValidationContentsDontExistException(new LocalizedMessage("Name"), "Agent")));
    }

    @Test
    public void defaultsAndSuppressedParts() {
        // With false, the prefix and object name are left out, leaving only the leading space.
        assertEquals(" must be set.", text(new ValidationException(new LocalizedMessage("must be set"), false)));
        // Both false flags leave out the prefix and the identifier, leaving two leading spaces
        // before the condition.
        assertEquals("  Validation_Requires_Contents_Condition.",
            text(new IdentifiableObjectValidationException(new SimpleLocalizableMessage("Validation_Requires_Contents_Condition"), false, false)));
    }

    /**
     * A text field that records "name:flags" each time it is validated and, when marked invalid,
     * throws naming itself.
     */
    private static class CheckedField extends JTextField implements IValidatable {
        private static final long serialVersionUID = 1L;
        private final List fLog;
        private final boolean fValid;

        CheckedField(String name, List log, boolean valid) {
            setName(name);
            fLog = log;
            fValid = valid;
        }

        public void IValidatable_validate() throws ValidationException {
            // The no-argument form validates with flags 0.
            IValidatable_validate(0);
        }

        public void IValidatable_validate(int flags) throws ValidationException {
            fLog.add(getName() + ":" + flags);
            if (!fValid) {
                throw new ValidationContentsDontExistException(new LocalizedMessage(getName()), "File");
            }
        }
    }

    @Test
    public void validatesChildComponentsUntilTheFirstFailure() throws Exception {
        List log = new ArrayList();
        JPanel form = new JPanel();
        JPanel nested = new JPanel();
        form.add(new CheckedField("host", log, true));
        form.add(nested);
        nested.add(new CheckedField("port", log, true));
        // With false, only direct children are checked, so the nested panel's field is skipped and
        // only host is logged.
        ValidationUIUtilities.validateChildComponents(form, 3, false);
        assertEquals("[host:3]", log.toString());
        // With true, the walk goes into the nested panel, visiting children in the order they were
        // added.
        ValidationUIUtilities.validateChildComponents(form, 3, true);
        assertEquals("[host:3, host:3, port:3]", log.toString());

        log.clear();
        CheckedField bad = new CheckedField("path", log, false);
        nested.add(bad);
        nested.add(new CheckedField("never", log, true));
        try {
            // The walk stops at path's exception and passes it on unchanged, so "never" is not
            // validated; the identifier is the LocalizedMessage the field built.
            ValidationUIUtilities.validateChildComponents(form, 1, true);
            fail();
        } catch (ValidationContentsDontExistException e) {
            assertSame(LocalizedMessage.class, e.getInvalidObjectIdentifier().getClass());
        }
        assertEquals("[host:1, port:1, path:1]", log.toString());
    }
}
