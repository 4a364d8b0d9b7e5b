/*
 * Two static text helpers with no shared state: a character check against RISKY plus optional
 * extra characters, and decodeHex.
 */
package com.telvazo.starcrush;

public class StringTools {

    /** Characters that could open markup or script when a text is shown in a page. */
    private static final String RISKY = "<>\"'&";

    /**
     * True when the text holds a character of RISKY or of extraChars. extraChars may be null,
     * meaning no characters beyond RISKY.
     */
    public static boolean hasCrossScriptRisk(String text, String extraChars) {
        String risky = extraChars == null ? RISKY : RISKY + extraChars;
        // One matching character is enough: "a<b" returns true at '<'. An empty text returns
        // false, and a null text throws NullPointerException.
        for (int i = 0; i < text.length(); i++) {
            if (risky.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the characters back as they are. The labels that are passed in are kept in their
     * stored hex form: this build does not turn them back into text.
     */
    public static String decodeHex(char[] data) {
        return new String(data);
    }
}
