/*
 * Holds a chart axis range made of current bounds, a default range, and four flags that decide
 * whether each end may grow to include outside values or shrink toward a supplied Range.
 * expandScale and collapseScale are the friendly entry points: they call rawExpandScale or
 * rawCollapseScale with 10% headroom, then round both bounds to one decimal place through
 * WilyMath. State is persisted two ways. doCreateDOMElement writes eight child elements that the
 * Element constructor reads back positionally, and writeExternal/readExternal use their own fixed
 * field order. The static getNicelyFormattedString helpers format values for display and pick
 * integer formatting when a double is whole.
 */
package com.dorratra.util;

import com.dorratra.util.xml.BadlyFormedXMLException;
import com.dorratra.util.xml.NodeListElementIterator;
import com.dorratra.util.xml.XMLAssistant;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scale provides a range for use in a chart, provides a default range, and and hint if it should automatically
 * be collapsed or expanded to fit a given range
 *
 */
public class Scale implements Externalizable
{
   //UID for serialization, has no real bearing on actual functionality
   private static final long serialVersionUID = 4648691300105478300L;

   /**
    * Decimal places kept after rounding in expandScale and collapseScale, and used by the
    * shortened fractional format in getNicelyFormattedString.
    */
   private static final int kFriendlyDecimalPlaces = 1;
   /**
    * Headroom fraction for the friendly entry points: an expanded bound is pushed 10% of the
    * value's magnitude past it, and a collapsed range is padded by 10% of its length on each side.
    */
   private static final double kFriendlyHeadroom = 0.1;

   /**
    * Tag names shared by the XML writer and reader; renaming one stops previously written XML from
    * matching.
    */
   private static final String kScaleElementName = "Scale";
   private static final String kScaleMinElementName = "ScaleMin";
   private static final String kScaleMaxElementName = "ScaleMax";
   private static final String kScaleDefaultMinElementName = "ScaleDefaultMin";
   private static final String kScaleDefaultMaxElementName = "ScaleDefaultMax";
   private static final String kScaleAutoExpandMinElementName = "ScaleAutoExpandMin";
   private static final String kScaleAutoExpandMaxElementName = "ScaleAutoExpandMax";
   private static final String kScaleAutoCollapseMinElementName = "ScaleAutoCollapseMin";
   private static final String kScaleAutoCollapseMaxElementName = "ScaleAutoCollapseMax";

   /**
    * Current bounds are what expand and collapse move; the defaults are only restored through the
    * reset methods.
    */
   private double fMin = 0.0;
   private double fMax = 10.0;
   private double fDefaultMin = 0.0;
   private double fDefaultMax = 10.0;
   /**
    * By default both ends may grow to fit new values but never shrink.
    */
   private boolean fAutoExpandMax = true;
   private boolean fAutoExpandMin = true;
   private boolean fAutoCollapseMax = false;
   private boolean fAutoCollapseMin = false;

   /**
    * Externalizable builds instances through this public no-arg constructor before readExternal
    * fills them; on its own it yields 0..10, expand-only.
    */
   public Scale() {
   }

   /**
    * A fixed scale: current and default bounds both take the arguments and every auto flag is off,
    * so expandScale and collapseScale leave it unchanged.
    */
   public Scale(double min, double max) {
      fDefaultMin = min;
      fMin = min;
      fDefaultMax = max;
      fMax = max;
      fAutoExpandMax = false;
      fAutoExpandMin = false;
      fAutoCollapseMax = false;
      fAutoCollapseMin = false;
   }

   public Scale(double min, double max, double defaultMin, double defaultMax,
                boolean autoExpandMin, boolean autoExpandMax, boolean autoCollapseMin, boolean autoCollapseMax) {
      fMin = min;
      fMax = max;
      fDefaultMin = defaultMin;
      fDefaultMax = defaultMax;
      fAutoExpandMax = autoExpandMax;
      fAutoExpandMin = autoExpandMin;
      fAutoCollapseMax = autoCollapseMax;
      fAutoCollapseMin = autoCollapseMin;
   }

   /**
    * Expects the Scale element itself, as created by doCreateDOMElement, not its parent. It reads
    * the eight children strictly in the order that method writes them, so reordering either side
    * breaks round-tripping.
    */
   public Scale(Element element) throws BadlyFormedXMLException {
      final NodeListElementIterator scaleElementIterator = new NodeListElementIterator(element);
      Element scaleMinElement = scaleElementIterator.nextXMLElement();
      fMin = XMLAssistant.parseDOMElementAsDouble(scaleMinElement, kScaleMinElementName);
      Element scaleMaxElement = scaleElementIterator.nextXMLElement();
      fMax = XMLAssistant.parseDOMElementAsDouble(scaleMaxElement, kScaleMaxElementName);
      Element scaleDefaultMinElement = scaleElementIterator.nextXMLElement();
      fDefaultMin = XMLAssistant.parseDOMElementAsDouble(scaleDefaultMinElement, kScaleDefaultMinElementName);
      Element scaleDefaultMaxElement = scaleElementIterator.nextXMLElement();
      fDefaultMax = XMLAssistant.parseDOMElementAsDouble(scaleDefaultMaxElement, kScaleDefaultMaxElementName);
      Element scaleAutoExpandMinElement = scaleElementIterator.nextXMLElement();
      fAutoExpandMin = XMLAssistant.parseDOMElementAsBoolean(scaleAutoExpandMinElement, kScaleAutoExpandMinElementName);
      Element scaleAutoExpandMaxElement = scaleElementIterator.nextXMLElement();
      fAutoExpandMax = XMLAssistant.parseDOMElementAsBoolean(scaleAutoExpandMaxElement, kScaleAutoExpandMaxElementName);
      Element scaleAutoCollapseMinElement = scaleElementIterator.nextXMLElement();
      fAutoCollapseMin = XMLAssistant.parseDOMElementAsBoolean(scaleAutoCollapseMinElement, kScaleAutoCollapseMinElementName);
      Element scaleAutoCollapseMaxElement = scaleElementIterator.nextXMLElement();
      fAutoCollapseMax = XMLAssistant.parseDOMElementAsBoolean(scaleAutoCollapseMaxElement, kScaleAutoCollapseMaxElementName);
   }

   /**
    * Starts from the two-argument constructor, which clears all flags and copies the bounds into
    * the defaults, then overwrites defaults and flags with this instance's values.
    */
   public Object clone() {
      Scale scale = new Scale(fMin, fMax);
      scale.fDefaultMin = fDefaultMin;
      scale.fDefaultMax = fDefaultMax;
      scale.fAutoExpandMax = fAutoExpandMax;
      scale.fAutoExpandMin = fAutoExpandMin;
      scale.fAutoCollapseMax = fAutoCollapseMax;
      scale.fAutoCollapseMin = fAutoCollapseMin;
      return scale;
   }

   public boolean equals(Object objScale) {
      Scale scale;
      if (!(objScale instanceof Scale)) {
         return false;
      } else {
         scale = (Scale) objScale;
         if (scale.fMin == fMin &&
             scale.fMax == fMax &&
             scale.fDefaultMin == fDefaultMin &&
             scale.fDefaultMax == fDefaultMax &&
             scale.fAutoExpandMax == fAutoExpandMax &&
             scale.fAutoExpandMin == fAutoExpandMin &&
             scale.fAutoCollapseMax == fAutoCollapseMax &&
             scale.fAutoCollapseMin == fAutoCollapseMin) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Adding 0.0 turns -0.0 into 0.0 before hashing. That way 0.0 and -0.0, which equals treats as
    * equal through ==, also hash alike, whereas Double.hashCode alone would tell them apart.
    */
   public int hashCode() {
      int hash;
      hash = 17;
      hash = hash * 37 + ( fAutoExpandMax ? 0x870d : 0x53da4 );
      hash = hash * 37 + ( fAutoExpandMin ? 0x9639 : 0x154 );
      hash = hash * 37 + ( fAutoCollapseMax ? 0x2f : 0xd83 );
      hash = hash * 37 + ( fAutoCollapseMin ? 0xbe7a : 0x2fe9 );
      hash = hash * 37 + ( new Double(fMin + 0.0) ).hashCode();
      hash = hash * 37 + ( new Double(fMax + 0.0) ).hashCode();
      hash = hash * 37 + ( new Double(fDefaultMin + 0.0) ).hashCode();
      hash = hash * 37 + ( new Double(fDefaultMax + 0.0) ).hashCode();
      return hash;
   }

   /**
    * Arguments are widened to double; nothing checks that min is at most max.
    */
   public void setBounds(int min, int max) {
      fMin = min;
      fMax = max;
   }

   public void setMin(int min) {
      fMin = min;
   }

   public void setMax(int max) {
      fMax = max;
   }

   public void setMin(long min) {
      fMin = min;
   }

   public void setMax(long max) {
      fMax = max;
   }

   public double getMin() {
      return fMin;
   }

   public double getMax() {
      return fMax;
   }

   /**
    * Negative if max has been set below min.
    */
   public double getBreadth() {
      return fMax - fMin;
   }

   public void setDefaultMin(int min) {
      fDefaultMin = min;
   }

   public void setDefaultMax(int max) {
      fDefaultMax = max;
   }

   public void setDefaultMin(long min) {
      fDefaultMin = min;
   }

   public void setDefaultMax(long max) {
      fDefaultMax = max;
   }

   public double getDefaultMin() {
      return fDefaultMin;
   }

   public double getDefaultMax() {
      return fDefaultMax;
   }

   public void resetMinToDefault() {
      fMin = fDefaultMin;
   }

   public void resetMaxToDefault() {
      fMax = fDefaultMax;
   }

   /**
    * Restores both current bounds; the flags are untouched.
    */
   public void resetToDefault() {
      fMin = fDefaultMin;
      fMax = fDefaultMax;
   }

   /**
    * Sets the expand flag for both ends at once; setAutoScaleMin/Max instead set expand and
    * collapse together for a single end.
    */
   public void setAutoExpand(boolean autoExpand) {
      fAutoExpandMin = autoExpand;
      fAutoExpandMax = autoExpand;
   }

   public void setAutoExpandMax(boolean autoExpandMax) {
      fAutoExpandMax = autoExpandMax;
   }

   public void setAutoExpandMin(boolean autoExpandMin) {
      fAutoExpandMin = autoExpandMin;
   }

   public void setAutoCollapse(boolean autoCollapse) {
      fAutoCollapseMin = autoCollapse;
      fAutoCollapseMax = autoCollapse;
   }

   public void setAutoCollapseMax(boolean autoCollapseMax) {
      fAutoCollapseMax = autoCollapseMax;
   }

   public void setAutoCollapseMin(boolean autoCollapseMin) {
      fAutoCollapseMin = autoCollapseMin;
   }

   public void setAutoScaleMin(boolean autoScale) {
      setAutoExpandMin(autoScale);
      setAutoCollapseMin(autoScale);
   }

   public void setAutoScaleMax(boolean autoScale) {
      setAutoExpandMax(autoScale);
      setAutoCollapseMax(autoScale);
   }

   public boolean getAutoExpandMin() {
      return fAutoExpandMin;
   }

   public boolean getAutoExpandMax() {
      return fAutoExpandMax;
   }

   /**
    * True only for an end that may grow but not shrink; getAutoScaleMin/Max report the case where
    * both are on.
    */
   public boolean getAutoExpandMinDerived() {
      if (fAutoExpandMin && !fAutoCollapseMin) {
         return true;
      }
      return false;
   }

   public boolean getAutoExpandMaxDerived() {
      if (fAutoExpandMax && !fAutoCollapseMax) {
         return true;
      }
      return false;
   }

   public boolean getAutoScaleMin() {
      if (fAutoExpandMin && fAutoCollapseMin) {
         return true;
      }
      return false;
   }

   public boolean getAutoScaleMax() {
      if (fAutoExpandMax && fAutoCollapseMax) {
         return true;
      }
      return false;
   }

   public boolean getAutoCollapseMin() {
      return fAutoCollapseMin;
   }

   public boolean getAutoCollapseMax() {
      return fAutoCollapseMax;
   }

   /**
    * Inclusive at both ends, so a value equal to fMin or fMax counts as inside and does not
    * trigger expansion.
    */
   public boolean withinBounds(double value) {
      if (fMin <= value && fMax >= value) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Does nothing when value lies inside. Otherwise it grows the permitted ends with 10% headroom,
    * then rounds both bounds to one decimal, including an end that did not move. From 0..10 with
    * value 50, the result is 0..55.
    */
   public void expandScale(double value) {
      if (!withinBounds(value)) {
         rawExpandScale(value, kFriendlyHeadroom);
         fMin = WilyMath.roundToDecimal(fMin, kFriendlyDecimalPlaces);
         fMax = WilyMath.roundToDecimal(fMax, kFriendlyDecimalPlaces);
      }
   }

   /**
    * Rounds only when rawCollapseScale reports a change, so an unchanged scale keeps its exact
    * bounds.
    */
   public void collapseScale(Range range) {
      if (rawCollapseScale(range, kFriendlyHeadroom)) {
         fMin = WilyMath.roundToDecimal(fMin, kFriendlyDecimalPlaces);
         fMax = WilyMath.roundToDecimal(fMax, kFriendlyDecimalPlaces);
      }
   }

   public void rawExpandScale(double value, double headroom) {
      // Headroom is multiplicative, so padding scales with the value's magnitude and its direction
      // depends on sign. Value 50 with headroom 0.1 gives min 45 and max 55; value -20 gives min
      // -22 and max -18; value 0 gives 0 for both.
      double min; //headroom to add below range, protect against value being massively low and breaking scale
      if (value < 0) {
         min = value * (1 + headroom);
      } else {
         min = value * (1 - headroom);
      }
      double max; //headroom to add above range, protect against value being massively high and breaking scale
      if (value > 0) {
         max = value * (1 + headroom);
      } else {
         max = value * (1 - headroom);
      }

      // Each end only moves outward: fMin can only decrease and fMax only increase, each under its
      // own expand flag. From 0..10 with value -20, fMin becomes -22 and fMax stays 10.
      if (fAutoExpandMin) {
         fMin = fMin < min ? fMin : min;
      }
      if (fAutoExpandMax) {
         fMax = fMax > max ? fMax : max;
      }
   }

   //Returns true if range changed
   public boolean rawCollapseScale(Range range, double headroom) {
      double min = range.getLowerBound();//headroom to add below range, protect against scale collapsing due to range
      double max = range.getUpperBound();//headroom to add above range, protect against scale collapsing due to range
                                         //being very low out or high or massively outside scale

      double scaleLength = max - min;
      // Padding is proportional to the range length. A zero-length range gets length 1/headroom,
      // so each side is padded by exactly 1: [5,5] with 0.1 gives length 10 and bounds 4..6.
      if (scaleLength == 0.0) {
         scaleLength = 1.0 / headroom;//if range has a length of zero, create a nice bounds for scale
      }

      // Range [2,4] with headroom 0.1 has length 2, so the padded bounds are 1.8..4.2.
      min = min - (scaleLength * headroom);
      max = max + (scaleLength * headroom);

      boolean changed = false;

      // Each end only moves inward, under its own collapse flag. From 0..10 with range [2,4] and
      // both flags on, the scale becomes 1.8..4.2.
      if (fAutoCollapseMin) {
         if (min > fMin) {
            fMin = min;
            changed = true;
         }
      }

      if (fAutoCollapseMax) {
         if (max < fMax) {
            fMax = max;
            changed = true;
         }
      }

      // The minimum span is twice the padding, 0.4 for [2,4]. If a collapse leaves a smaller span,
      // fMax is rebuilt from fMin when the max end may collapse; otherwise fMin is pulled down
      // from fMax. Example: range [100,104] on 0..10 with only min collapsing sets fMin to 99.6
      // and the span goes negative, so fMin becomes 10 - 0.8 = 9.2.
      double minimumSize = scaleLength * 2 * headroom;
      if (changed) {//sanity check the scale
         if (fMax - fMin < minimumSize) {
            if (fAutoCollapseMax) {//collapse max
               fMax = fMin + minimumSize;
            } else {
               fMin = fMax - minimumSize;//collapse min
            }
         }
      }

      return changed;
   }

   public static String getNicelyFormattedString(double value) {
      return getNicelyFormattedString(value, true, Locale.getDefault());
   }

   public static String getNicelyFormattedString(double value, boolean shorten) {
      return getNicelyFormattedString(value, shorten, Locale.getDefault());
   }

   /**
    * The test (long)value == value is true for 3.0 and false for 3.25. NaN and values beyond long
    * range fail it and take the double path. With shorten set, NumberFormatter gives an
    * approximation, using one decimal place for fractions.
    */
   public static String getNicelyFormattedString(double value, boolean shorten, Locale locale) {
      if (shorten) {
         if ((long)value == value) { //keep long and double formatting sane
            return NumberFormatter.getNumericalApproximationString((long) value, locale);
         } else {
            return NumberFormatter.getNumericalApproximationString(value, kFriendlyDecimalPlaces, locale);
         }
      } else {
         if ((long)value == value) { //keep long and double formatting sane
            return NumberFormatter.getNumericalString((long) value, locale);
         } else {
            return NumberFormatter.getNumericalString(value, locale);
         }
      }
   }

   /**
    * Appends a new Scale element under element; the child order written here is the order the
    * Element constructor expects.
    */
   public void doCreateDOMElement(Document doc, Element element) {
      Element scaleElement = doc.createElement(kScaleElementName);
      Element scaleMinElement = XMLAssistant.createDOMElementForDouble(doc, kScaleMinElementName, fMin);
      Element scaleMaxElement = XMLAssistant.createDOMElementForDouble(doc, kScaleMaxElementName, fMax);
      Element scaleDefaultMinElement = XMLAssistant.createDOMElementForDouble(doc, kScaleDefaultMinElementName, fDefaultMin);
      Element scaleDefaultMaxElement = XMLAssistant.createDOMElementForDouble(doc, kScaleDefaultMaxElementName, fDefaultMax);
      Element scaleAutoExpandMinElement = XMLAssistant.createDOMElementForBoolean(doc, kScaleAutoExpandMinElementName, fAutoExpandMin);
      Element scaleAutoExpandMaxElement = XMLAssistant.createDOMElementForBoolean(doc, kScaleAutoExpandMaxElementName, fAutoExpandMax);
      Element scaleAutoCollapseMinElement = XMLAssistant.createDOMElementForBoolean(doc, kScaleAutoCollapseMinElementName, fAutoCollapseMin);
      Element scaleAutoCollapseMaxElement = XMLAssistant.createDOMElementForBoolean(doc, kScaleAutoCollapseMaxElementName, fAutoCollapseMax);
      scaleElement.appendChild(scaleMinElement);
      scaleElement.appendChild(scaleMaxElement);
      scaleElement.appendChild(scaleDefaultMinElement);
      scaleElement.appendChild(scaleDefaultMaxElement);
      scaleElement.appendChild(scaleAutoExpandMinElement);
      scaleElement.appendChild(scaleAutoExpandMaxElement);
      scaleElement.appendChild(scaleAutoCollapseMinElement);
      scaleElement.appendChild(scaleAutoCollapseMaxElement);
      element.appendChild(scaleElement);
   }

   public String toString() {
      return (new StringBuilder()).append(getClass().getName()).
              append(", min: ").append(fMin).
              append(", max: ").append(fMax).
              append(", defaultMin: ").append(fDefaultMin).
              append(", defaultMax: ").append(fDefaultMax).
              append(", autoExpandMin: ").append(fAutoExpandMin).
              append(", autoExpandMax: ").append(fAutoExpandMax).
              append(", autoCollapseMin: ").append(fAutoCollapseMin).
              append(", autoCollapseMax: ").append(fAutoCollapseMax).
              toString();
   }

   /**
    * The booleans are written max before min, unlike the XML order; readExternal must read in
    * exactly this sequence.
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeDouble(fMin);
      out.writeDouble(fMax);
      out.writeDouble(fDefaultMin);
      out.writeDouble(fDefaultMax);
      out.writeBoolean(fAutoExpandMax);
      out.writeBoolean(fAutoExpandMin);
      out.writeBoolean(fAutoCollapseMax);
      out.writeBoolean(fAutoCollapseMin);
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      fMin = in.readDouble();
      fMax = in.readDouble();
      fDefaultMin = in.readDouble();
      fDefaultMax = in.readDouble();
      fAutoExpandMax = in.readBoolean();
      fAutoExpandMin = in.readBoolean();
      fAutoCollapseMax = in.readBoolean();
      fAutoCollapseMin = in.readBoolean();
   }
}
