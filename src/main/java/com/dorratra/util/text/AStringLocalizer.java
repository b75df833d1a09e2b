/*
 * Reduces the whole IStringLocalizer lookup and formatting surface to the Locale variants of two
 * abstract hooks. Each concrete overload without a Locale fills in Locale.getDefault() and
 * re-enters its Locale twin; the fixed-count overloads pack one to seven parameters into a String
 * array; and the overloads with boolean flags first replace each flagged parameter by its own
 * lookup as a key. Subclasses therefore supply only per-locale lookup and per-locale formatting of
 * a prepared String array.
 */
package com.dorratra.util.text;

import java.util.Locale;

public abstract class AStringLocalizer implements IStringLocalizer {

    protected static final boolean gDebugLocalizedStrings = false;

    /**
     * Marks text so it stands out on screen. The test is a reference comparison, not equals, so
     * the not-found banner, for example *** "greeting" not found ***, appears only when the very
     * same String object is passed as both arguments; an equal but separate string takes the other
     * branch. Otherwise the text is upper-cased and an underscore follows each character.
     */
    protected static String formatLocalizedStringForDebugging(
            final String localizedString,
            final String key) {
        if(key == localizedString) {
            return new StringBuilder().append("*** \"").append(key)
                    .append("\" not found ***").toString();
        } else {
            final StringBuilder debugFormattedStringBuffer = 
                new StringBuilder(localizedString.toUpperCase());
            // Each insertion shifts later characters right by one, so position 2*i+1 lands just
            // after the i-th original character: "ab" becomes "AB", then "A_B" at i = 0, then
            // "A_B_" at i = 1. The count comes from the original string's length.
            for(int i = 0;i < localizedString.length();i++) {
                debugFormattedStringBuffer.insert(2 * i + 1, '_');
            }

            return debugFormattedStringBuffer.toString();
        }
    }

    /**
     * Locale-free lookup hook; the concrete methods in this class reach lookups only through the
     * Locale variant below and never call this one.
     */
    protected abstract String getLocalizedString(String key);

    /**
     * Every single-key and array lookup here ends in this hook through
     * IStringLocalizer_getLocalizedString(Locale, String), including the keys behind flagged
     * parameters.
     */
    protected abstract String getLocalizedString(Locale locale, String key);

    /**
     * Public and abstract; no concrete method in this class forwards to it, because default-locale
     * calls go through Locale.getDefault() and the Locale variant instead.
     */
    public abstract String getFormattedLocalizedString(String key,
            String[] arguments);

    /**
     * Terminal formatting hook: each IStringLocalizer_getFormattedLocalizedString overload here,
     * and each utility getFormattedLocalizedString overload, ends here with a plain String array
     * whose flagged entries have already been localized.
     */
    public abstract String getFormattedLocalizedString(Locale locale,
            String key,
            String[] arguments);


    /**
     * Routing through the public Locale overload rather than the hook means a subclass that
     * overrides that overload also intercepts default-locale calls.
     */
    public String IStringLocalizer_getLocalizedString(final String key) {
        return IStringLocalizer_getLocalizedString(Locale.getDefault(), key);
    }

    /**
     * Thin public entry to the protected hook; the array lookup and the flagged-parameter path
     * call this per key, not the hook directly.
     */
    public String IStringLocalizer_getLocalizedString(final Locale locale,
            final String key) {
        return getLocalizedString(locale, key);
    }

    /**
     * The default locale is read at call time, so changing it later affects later calls.
     */
    public String IStringLocalizer_getFormattedLocalizedString(final String key,
            final String[] arguments) {
        return IStringLocalizer_getFormattedLocalizedString(
                Locale.getDefault(),
                key,
                arguments);
    }

    /**
     * The pivot for formatting: every formatting overload in this class funnels into this call.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String[] arguments) {
        return getFormattedLocalizedString(locale, key, arguments);
    }

    public String[] IStringLocalizer_getLocalizedStrings(final String[] keys) {
        return IStringLocalizer_getLocalizedStrings(Locale.getDefault(), keys);
    }

    /**
     * Keeps order and length: result[x] is the lookup of keys[x], so three keys give three
     * results. An empty array yields an empty array; a null keys array throws NullPointerException
     * at keys.length, before any lookup.
     */
    public String[] IStringLocalizer_getLocalizedStrings(final Locale locale,
            final String[] keys) {
        final int stringCount = keys.length;
        final String[] localizedResults = new String[stringCount];

        for(int x = 0;x < stringCount;x++) {
            localizedResults[x] = IStringLocalizer_getLocalizedString(locale,
                    keys[x]);
        }

        return localizedResults;
    }

    /**
     * Same default-locale forwarding as above, keeping the parameters and flags arrays paired as
     * passed.
     */
    public String IStringLocalizer_getFormattedLocalizedString(final String key,
            final String[] parameters,
            final boolean[] parametersNeedLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(
                Locale.getDefault(),
                key,
                parameters,
                parametersNeedLocalization);
    }

    /**
     * Resolves flagged parameters as keys before formatting: with parameters {"menu.file", "3"}
     * and flags {true, false}, the first entry is replaced by its localized text in the given
     * locale and "3" passes unchanged. Keys and message use the same locale, so the substituted
     * text matches the surrounding message.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String[] parameters,
            final boolean[] parametersNeedLocalization) {
        final String[] localizedParameters = new String[parameters.length];

        for(int x = 0;x < parameters.length;x++) {
            // The loop runs over parameters.length, so a shorter flags array throws
            // ArrayIndexOutOfBoundsException and any extra flags are ignored.
            if(parametersNeedLocalization[x]) {
                localizedParameters[x] = IStringLocalizer_getLocalizedString(locale,
                        parameters[x]);
            } else {
                localizedParameters[x] = parameters[x];
            }
        }

        // Formats with a fresh array, so the caller's parameters array keeps its unlocalized keys.
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                localizedParameters);
    }

    /**
     * Single-parameter form; becomes a one-element array in the Locale twin.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameter) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameter);
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameter) {
        // The parameter is wrapped even when null, giving a one-element array holding null rather
        // than a null array.
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                new String[] { parameter });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameter,
            final boolean parameterNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameter,
                parameterNeedsLocalization);
    }

    /**
     * A single flagged parameter becomes one-element parameter and flag arrays so it shares the
     * flag-resolving loop above rather than repeating it.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameter,
            final boolean parameterNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                new String[] { parameter },
                new boolean[] { parameterNeedsLocalization });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo);
    }

    /**
     * Array order follows argument order: parameterOne at index 0, parameterTwo at index 1.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo) {
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                new String[] { parameterOne, parameterTwo });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterOneNeedsLocalization,
                parameterTwo,
                parameterTwoNeedsLocalization);
    }

    /**
     * Each flag is paired with the parameter just before it in the argument list, so the flag at
     * index 1 decides whether parameterTwo is looked up.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(
                locale,
                key,
                new String[] { parameterOne, parameterTwo },
                new boolean[] {
                        parameterOneNeedsLocalization,
                        parameterTwoNeedsLocalization });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree);
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree) {
        // The array is built inline in argument order; the array form cannot tell which overload
        // produced it.
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne,
                parameterTwo,
                parameterThree });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization,
            final String parameterThree,
            final boolean parameterThreeNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterOneNeedsLocalization,
                parameterTwo,
                parameterTwoNeedsLocalization,
                parameterThree,
                parameterThreeNeedsLocalization);
    }

    /**
     * Three flagged parameters; as with two, each flag slot lines up with the parameter at the
     * same index.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization,
            final String parameterThree,
            final boolean parameterThreeNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(
                locale,
                key,
                new String[] { parameterOne, parameterTwo, parameterThree },
                new boolean[] {
                        parameterOneNeedsLocalization,
                        parameterTwoNeedsLocalization,
                        parameterThreeNeedsLocalization });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour);
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour) {
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization,
            final String parameterThree,
            final boolean parameterThreeNeedsLocalization,
            final String parameterFour,
            final boolean parameterFourNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterOneNeedsLocalization,
                parameterTwo,
                parameterTwoNeedsLocalization,
                parameterThree,
                parameterThreeNeedsLocalization,
                parameterFour,
                parameterFourNeedsLocalization);
    }

    /**
     * Four is the largest count with flags in this class; beyond that, callers build the parameter
     * and flag arrays themselves and call the array form.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final boolean parameterOneNeedsLocalization,
            final String parameterTwo,
            final boolean parameterTwoNeedsLocalization,
            final String parameterThree,
            final boolean parameterThreeNeedsLocalization,
            final String parameterFour,
            final boolean parameterFourNeedsLocalization) {
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne, parameterTwo, parameterThree, parameterFour },
                new boolean[] {
                        parameterOneNeedsLocalization,
                        parameterTwoNeedsLocalization,
                        parameterThreeNeedsLocalization,
                        parameterFourNeedsLocalization });
    }

    /**
     * From five parameters on, only unflagged overloads exist, each a default-locale forwarder
     * plus a Locale twin that packs the array.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive);
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive) {
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive,
            final String parameterSix) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive,
                parameterSix);
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive,
            final String parameterSix) {
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive,
                parameterSix });
    }

    public String IStringLocalizer_getFormattedLocalizedString(
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive,
            final String parameterSix,
            final String parameterSeven) {
        return IStringLocalizer_getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive,
                parameterSix,
                parameterSeven);
    }

    /**
     * Seven is the largest fixed count here; more parameters go through the String array overload
     * directly.
     */
    public String IStringLocalizer_getFormattedLocalizedString(
            final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree,
            final String parameterFour,
            final String parameterFive,
            final String parameterSix,
            final String parameterSeven) {
        return IStringLocalizer_getFormattedLocalizedString(locale, key, new String[] {
                parameterOne,
                parameterTwo,
                parameterThree,
                parameterFour,
                parameterFive,
                parameterSix,
                parameterSeven });
    }

    //
    // Utility methods
    //


    public String getFormattedLocalizedString(final String key,
            final String parameter) {
        // Utility overloads without the interface prefix: each default-locale form defers to its
        // Locale twin, which re-enters the IStringLocalizer_ overload with the same count, so they
        // add no behaviour beyond the shorter name.
        return getFormattedLocalizedString(Locale.getDefault(), key, parameter);
    }

    public String getFormattedLocalizedString(final Locale locale,
            final String key,
            final String parameter) {
        // Overload resolution keeps this apart from the abstract array hook: a single String third
        // argument selects this method, while a String[] selects the hook.
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                parameter);
    }

    public String getFormattedLocalizedString(final String key,
            final String parameterOne,
            final String parameterTwo) {
        return getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo);
    }

    public String getFormattedLocalizedString(final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo) {
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                parameterOne,
                parameterTwo);
    }

    public String getFormattedLocalizedString(final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree) {
        return getFormattedLocalizedString(Locale.getDefault(),
                key,
                parameterOne,
                parameterTwo,
                parameterThree);
    }

    public String getFormattedLocalizedString(final Locale locale,
            final String key,
            final String parameterOne,
            final String parameterTwo,
            final String parameterThree) {
        // Three-parameter utility form; like the others, it ends at the abstract array hook.
        return IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                parameterOne,
                parameterTwo,
                parameterThree);
    }

}
