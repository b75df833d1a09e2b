/*
 * Base for one profile line, holding the number it was given; subclasses supply its text through
 * getLine, and isKey is false unless overridden.
 */
package com.dorratra.util.properties.lockable;

public abstract class ProfileLine {

   private int/*>=1*/ fIndex;
   
   public ProfileLine(int/*>=1*/ lineno) {
      fIndex = lineno;
   }
   
   public int/*>=1*/ getIndex() {
      return fIndex;
   }
   
   public abstract String getLine();
   
   public boolean isKey() {
      return false;
   }
   
   public String toString() {
      
      return new StringBuilder().append(fIndex).append(":").append(getLine()).toString();
   }
}
