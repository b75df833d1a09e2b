package com.dorratra.util.text;

import java.io.Serializable;
import java.util.Locale;

/**
 * A message that is turned into text only when it is shown, with the localizer and locale of the
 * one who shows it.
 */
public interface ILocalizableMessage extends Serializable {

    String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer);

    String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer, Locale locale);
}
