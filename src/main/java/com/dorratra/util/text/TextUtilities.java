package com.dorratra.util.text;

import java.text.NumberFormat;

/**
 * Helpers for building user text: numbers in the default locale's format, and the space and
 * sentence terminator used to join message parts.
 */
public class TextUtilities {

    private static final ILocalizableMessage kSpaceMessage = new LocalizedMessage(" ");
    private static final ILocalizableMessage kSentenceTerminatorMessage = new LocalizedMessage(".");

    private TextUtilities() {
    }

    public static String getFormattedNumber(long number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    public static ILocalizableMessage getSpaceLocalizableMessage() {
        return kSpaceMessage;
    }

    public static ILocalizableMessage getSentenceTerminatorLocalizableMessage() {
        return kSentenceTerminatorMessage;
    }
}
