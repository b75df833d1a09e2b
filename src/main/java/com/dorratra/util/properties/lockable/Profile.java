/*
 * Parses a properties-style text into an ordered list of lines and writes it back line by line, so
 * each non-entry line is kept as its own CommentLine. read walks each trimmed line with a small
 * state machine: a plain entry becomes an active KeyLine indexed by key, a comment whose text
 * starts with a letter or digit and holds an '=' or ':' becomes a commented KeyLine grouped by
 * key, and any other text becomes a CommentLine. update applies a map of new values by
 * reactivating a commented line with that value, overwriting the active value, or appending a
 * line, and write emits every line in order.
 */
package com.dorratra.util.properties.lockable;

import com.dorratra.util.StringUtils;
import com.dorratra.util.WilyStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the logical structure of a
 *  profile properties file.
 */
public class Profile {

   /** The lines in the profile: {@link ProfileLine}   */
   private final List/*<ProfileLine>*/ fLines = new ArrayList/*<ProfileLine>*/();
   
   /** Maps from String key to KeyLine */
   private final Map fActiveKeys;
   
   /** Maps from String key to Arraylist of KeyLines */
   private final Map fInactiveKeys;

   public Profile() {
      fActiveKeys = new HashMap();
      fInactiveKeys = new HashMap();
   }

   /**
    * A read-only view, so it reflects later update or clear calls.
    */
   public List/*<ProfileLine>*/ getLines() {
      return Collections.unmodifiableList(fLines);
   }
   
   /**
    * Copies the current values, so the result is a snapshot in hash order rather than file order.
    */
   public Collection/*<KeyLine>*/ getActiveKeys() {
      ArrayList intermediate =
         new ArrayList/*<KeyLine>*/(fActiveKeys.values());
      return Collections.unmodifiableList/*<KeyLine>*/(intermediate);
   }
   
   public Set/*<String>*/ getInactiveKeyNames() {
      return Collections.unmodifiableSet(fInactiveKeys.keySet());
   }
   
   /**
    * For a known key this returns the profile's own list, so changes to it alter the profile and
    * clear empties it; for any other key a fresh empty list is returned.
    */
   public List/*<KeyLine>*/ getInactiveKeyValue(String key) {
      if(fInactiveKeys.containsKey(key)) {
         return (List/*<KeyLine>*/) fInactiveKeys.get(key);
      }
      
      return new ArrayList/*<KeyLine>*/();
   }
   
   private static boolean isComment(char ch) {
      if(ch == '#' || ch == '!') {
         return true;
      }
      
      return false;
   }
   
   /**
    * Inside a comment only '=' and ':' end a key, so text like '# see below' is not taken as a key
    * named 'see'.
    */
   private static boolean isKeyValueSeparator(char ch, boolean inComment) {
      if(inComment) {
         if(ch == '=' || ch == ':') {
            return true;
         }
         return false;
      }
      
      if(ch == '=' ||ch == ':' || Character.isWhitespace(ch)) {
         return true;
      }
      return false;
   }

   /**
    * Reads until end of input, numbering lines from 1; the reader is not closed here. mode holds
    * the parser state across characters and, for a continued entry, across lines: 0 start, 1 after
    * a comment marker, 2 uncommented entry, 3 commented entry, 4 plain comment. key stays null
    * until the first separator; accumulator collects the key and then the value.
    */
   public static Profile read(BufferedReader reader) throws IOException {
      Profile profile = new Profile();
      String line = null;
      int mode = 0;
      int count = 0;
      StringBuilder accumulator = new StringBuilder();
      String key = null;
      boolean escaped = false;
      while( (line = reader.readLine()) != null) {
         ++count;
         String trimmedLine = line.trim();
         // Blank lines are stored as CommentLines with their text as read; the parser state is
         // untouched, so a continued entry carries on past them.
         if(trimmedLine.length() == 0) {
            CommentLine cl = new CommentLine(count, line);
            profile.fLines.add(cl);
            continue;
         }
         
         for(int i=0; i<trimmedLine.length(); ++i) {
            char c = trimmedLine.charAt(i);
            if(mode == 0) { // Start
               if(Character.isWhitespace(c)) {
                  // ignored...
               }
               else if(isComment(c)) {
                  mode = 1;
               } else {
                  accumulator.append(c);
                  mode = 2;
               }
            } else if(mode == 1){ // Commented Variable?
               // A comment only counts as a possible commented entry when its first non-blank
               // character is a letter or digit; '#!x' or '# -x' become plain comments at once.
               if(Character.isLetterOrDigit(c)) {
                  accumulator.append(c);
                  mode = 3;
               }
               else if(Character.isWhitespace(c)) {
                  // Ignore but don't change mode
               } else { // Just a comment!
                  mode = 4;
                  break;
               }
            } else if(mode == 2 ) { // Variable
               // A backslash makes the next character literal, so an escaped '=' or space can sit
               // in a key; escape sequences are not translated. A backslash as the last character
               // leaves escaped set and continues the entry on the next line.
               if(c == '\\' && !escaped) { // next char is magic
                  escaped = true;
               } else if(escaped) {
                  accumulator.append(c);
                  escaped = false;
               }
               else if(isKeyValueSeparator(c, false) && key == null) {
                  key = accumulator.toString().trim();
                  accumulator.setLength(0);
               } else {
                  accumulator.append(c);
               }
            } else if(mode == 3) { // Commented Variable
               if(c == '\\' && !escaped) { // next char is magic
                  escaped = true;
               } else if(escaped) {
                  accumulator.append(c);
                  escaped = false;
               }
               else if(isKeyValueSeparator(c, true) && key == null) {
                  key = accumulator.toString().trim();
                  accumulator.setLength(0);
               } else {
                  accumulator.append(c);
               }
            }
         } //for - looping over line

         // Now handle end of line conditions...
         switch(mode) {
         case 2: // Key-Value Line
            // With escaped still set, no line is stored and mode, key and accumulator carry over,
            // so the next line's first character is appended literally; the KeyLine then gets the
            // number of the entry's last line.
            if(!escaped) {
               KeyLine kl;
               // No separator was seen, as in a line holding only 'flag', so the whole text
               // becomes the key with no value.
               if(key == null) {
                  key = accumulator.toString().trim();
                  kl = new KeyLine(count, key, false);
               } else {
                  String value = accumulator.toString().trim();
                  if(value.length() == 0) {
                     kl = new KeyLine(count, key, false);
                  } else { // Trim out leading = and :'s
                     // Only one leading '=' or ':' is dropped: 'a = = b' yields the value '= b'.
                     if(value.charAt(0) == '=' || value.charAt(0) == ':') {
                        value = value.substring(1).trim();
                     }
                     kl = new KeyLine(count, key, false, value);
                  }
               }
               
               profile.fLines.add(kl);
               profile.fActiveKeys.put(kl.getKey(), kl);
               mode = 0;
               key = null;
               accumulator.setLength(0);
            } // escaped - the line continues on the next one
            break;
         case 3: // Commented Key-Value Line
            // A commented entry needs a separator; with key still null, control falls through into
            // the plain-comment case, so '# note text' stays a comment. escaped is reset here, so
            // a trailing backslash never continues a commented entry, and no leading '=' is
            // stripped from its value.
            if(key != null) {
               String value = accumulator.toString().trim();
               KeyLine kl;
               if(value.length() == 0) {
                  kl = new KeyLine(count, key, true);
               } else {
                  kl = new KeyLine(count, key, true, value); 
               }
               profile.fLines.add(kl);
   
               List/*<KeyLine>*/ keyLines;
               // Repeated commented lines for one key are appended to the same list in file order.
               if(profile.fInactiveKeys.containsKey(kl.getKey())) {
                  keyLines = (List/*<KeyLine>*/) profile.fInactiveKeys.get(kl.getKey());
                  if(keyLines == null) {
                     keyLines = new ArrayList/*<KeyLine>*/(); 
                  }
                  keyLines.add(kl);
               } else {
                  keyLines = new ArrayList/*<KeyLine>*/();
                  keyLines.add(kl);
                  profile.fInactiveKeys.put(kl.getKey(), keyLines);
               }
               mode = 0;
               key = null;
               accumulator.setLength(0);
               escaped = false;
               break;
            } // else treat as just a comment
         case 1: // Comment
         case 4: // Just a comment
            CommentLine cl = new CommentLine(count, line);
            profile.fLines.add(cl);
            mode = 0;
            key = null;
            accumulator.setLength(0);
            escaped = false;
            break;
         default:
            // no-op
            break;
         }
         
      } 
      
      // An entry still continued at end of input is added as it stands.
      if(mode == 2) {
         // Mode 2 survives the loop only when the last entry line ended with a backslash; the
         // value is built the same way as in case 2.
         KeyLine kl;
         if(key == null) {
            kl = new KeyLine(count, accumulator.toString().trim(), false);
         } else {
            String value = accumulator.toString().trim();
            if(value.length() == 0) {
               kl = new KeyLine(count, key, false);
            } else {
               if(value.charAt(0) == '=' || value.charAt(0) == ':') {
                  value = value.substring(1).trim();
               }
               kl = new KeyLine(count, key, false, value);
            }
         }
         profile.fLines.add(kl);
         profile.fActiveKeys.put(kl.getKey(), kl);
      }
      return profile;
   }

   /**
    * Flushes but does not close the writer, which stays with the caller.
    */
   public void write(Writer writer) throws IOException {
      writer.write(getProfile());
      writer.flush();
   }

   /**
    * Returns the first line in list order whose value matches under
    * StringUtils.nullHandlingEquals, or null when none does.
    */
   private KeyLine findKeyLineByValue(List/*<KeyLine>*/ keyLines,
                                      String            value)
   {
      for(Iterator it = keyLines.iterator(); it.hasNext();) {
         KeyLine kl = (KeyLine) it.next();
         if(StringUtils.nullHandlingEquals(value, kl.getValue())) {
            return kl;
         }
      }
      return null;
   }
   
   /**
    * Keys are trimmed before lookup in the profile; the value is read with the key as given.
    */
   public void update(Map properties) {
      // Each key is resolved in turn: an active line whose value already matches is left alone;
      // otherwise a commented line holding the new value is swapped in, else the active value is
      // overwritten. For 'a=1' followed by '#a=2', a request a=2 makes the second line active and
      // comments out the first.
      for(Iterator it = properties.keySet().iterator(); it.hasNext();) {
         Object key = it.next();
         String keyString = ((String)key).trim();
         String newValueString = null;
         if(properties.get(key) != null) {
            newValueString = properties.get(key).toString();
         }

         if(fActiveKeys.containsKey(keyString)) {
            KeyLine kl = (KeyLine)fActiveKeys.get(keyString);
            if(StringUtils.nullHandlingEquals(newValueString, kl.getValue())) {
               // No Update Needed
               continue;
            }
            // Over-writing an active key
            List/*<KeyLine>*/ keyLines = (List/*<KeyLine>*/)fInactiveKeys.get(keyString);
            if(keyLines!=null && !keyLines.isEmpty()) { // Cycle through existing inactive keys

               KeyLine ikl = findKeyLineByValue(keyLines, newValueString);
               if(ikl != null) {
                  // found a value match
                  keyLines.remove(ikl);
                  // The replaced active line is commented and joins the inactive list, so the key
                  // still has one active line and no line is lost.
                  ikl.setCommented(false);
                  KeyLine previous = (KeyLine)fActiveKeys.put(keyString, ikl);
                  if(previous != null) {
                     previous.setCommented(true);
                     keyLines.add(previous);
                  } 
                  continue;
               }
               // No value match - override the existing active key
            }
            kl.setValue(newValueString);
         } else if(fInactiveKeys.containsKey(keyString)) {
            // Varname is commented out or exists multiple times
            List/*<KeyLine>*/ keyLines = (List/*<KeyLine>*/) fInactiveKeys.get(keyString);
            if(keyLines!=null && !keyLines.isEmpty()) {
               // Check if value to set exists
               KeyLine kl = findKeyLineByValue(keyLines, newValueString);
               // With no match, the first commented line is activated with the requested value.
               if(kl==null) { // No matching value - take first one
                  kl = (KeyLine) keyLines.get(0);
                  kl.setValue(newValueString);
               }
               keyLines.remove(kl);
               kl.setCommented(false);
               KeyLine previous = (KeyLine)fActiveKeys.put(keyString, kl);
               if(previous != null) {
                  previous.setCommented(true);
                  keyLines.add(previous);
               } 
            }
         } else {
            // Append new key
            KeyLine kl = new KeyLine(fLines.size()+1, keyString, false, newValueString);
            // A new key goes after the last line, with an index one past the current line count.
            fLines.add(kl);
            fActiveKeys.put(keyString, kl);
         }        
      }
   }
   
   public void clear() {
      fLines.clear();
      // Each inactive list is emptied before the map is cleared, so lists handed out by
      // getInactiveKeyValue end up empty too.
      for(Iterator it = fInactiveKeys.values().iterator(); it.hasNext();) {
         List values = (List) it.next();
         values.clear();
      }
      
      fInactiveKeys.clear();
      fActiveKeys.clear();
   }
   
   public String toString() {
      WilyStringBuilder strBldr =
         new WilyStringBuilder("Class: Profile\n");
      strBldr.append(getProfile());

      return strBldr.toString();
   }
   
   private String getProfile() {
      WilyStringBuilder strBldr = new WilyStringBuilder();
      // Every line, the last included, ends with the platform line separator, whatever endings the
      // input used.
      String newLine = System.getProperty("line.separator");
      for(Iterator it = fLines.iterator(); it.hasNext();) {
         ProfileLine line = (ProfileLine)it.next();
         strBldr.append(line.getLine()).append(newLine);
      }
      
      return strBldr.toString();
   }

   /**
    * Looks only at active lines; commented entries for the key are ignored and an unknown key
    * gives null.
    */
   public String getActiveKeyValue(String key) {
      KeyLine kl = (KeyLine)fActiveKeys.get(key);
      if(kl != null) {
         return kl.getValue();
      }
      return null;
   }

}// class Profile
