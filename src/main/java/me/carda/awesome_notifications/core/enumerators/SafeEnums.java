/*
 * Supplies a bounds-checked, lowercase single-character comparison for code in the enumerators
 * package.
 */
package me.carda.awesome_notifications.core.enumerators;

public class SafeEnums {

    static boolean charMatches (String text, int stringLength, int pos, char match){
        // An out-of-range position returns false instead of throwing. Only the text character is
        // lowercased, so match must already be lowercase: match 'A' never matches.
        if(stringLength<=pos) return false;
        return (match == Character.toLowerCase(text.charAt(pos)));
    }
}
