/*
 * Every operation comes as a pair: one form uses the default locale, the other takes a Locale as
 * its first argument. Formatting forms take one to seven parameters one by one or any number as an
 * array, and the variants with boolean flags, for up to four single parameters or for parallel
 * arrays, mark which parameters are themselves keys.
 */
package com.dorratra.util.text;

import java.util.Locale;

/**
 * Looks up localized strings by key and formats them with parameters, in the default locale or a
 * given one. Parameters flagged as needing localization are themselves looked up as keys first.
 */
public interface IStringLocalizer {

    /**
     * Looks up key in the default locale; its twin below differs only in taking the locale
     * explicitly.
     */
    String IStringLocalizer_getLocalizedString(String key);

    /**
     * Same lookup as the form above, but in the given locale rather than the default one.
     */
    String IStringLocalizer_getLocalizedString(Locale locale, String key);

    /**
     * The arguments are substituted into the string found for key; none of them is marked as
     * needing lookup.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String[] arguments);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String[] arguments);

    /**
     * Array form of the single-key lookup: one array of keys in, one array of strings out.
     */
    String[] IStringLocalizer_getLocalizedStrings(String[] keys);

    String[] IStringLocalizer_getLocalizedStrings(Locale locale, String[] keys);

    /**
     * parameters and parametersNeedLocalization are parallel arrays, flag i governing parameter i.
     * For example, with parameters {"File_Key", "report.txt"} and flags {true, false}, only
     * "File_Key" is replaced by its localized text before substitution.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String[] parameters, boolean[] parametersNeedLocalization);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String[] parameters, boolean[] parametersNeedLocalization);

    /**
     * The fixed-arity forms from here on, for one to seven parameters, spare callers from building
     * an array.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameter);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameter);

    /**
     * The flag governs this one parameter only; true means the parameter is looked up as a key
     * before it is substituted.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameter, boolean parameterNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameter, boolean parameterNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo);

    /**
     * Each flag follows the parameter it governs, so arguments alternate value, flag, value, flag.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo, String parameterThree);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo, String parameterThree);

    /**
     * Three flagged parameters, in the same value-then-flag order as the two-parameter form.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour);

    /**
     * Four is the largest number of single parameters that can carry flags.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization, String parameterFour, boolean parameterFourNeedsLocalization);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization, String parameterFour, boolean parameterFourNeedsLocalization);

    /**
     * From five parameters upward only unflagged forms exist; a caller needing flags for more
     * parameters uses the parallel-array form.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive);

    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive, String parameterSix);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive, String parameterSix);

    /**
     * Seven is the largest fixed arity; more parameters need an array form.
     */
    String IStringLocalizer_getFormattedLocalizedString(String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive, String parameterSix, String parameterSeven);

    String IStringLocalizer_getFormattedLocalizedString(Locale locale, String key, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive, String parameterSix, String parameterSeven);
}
