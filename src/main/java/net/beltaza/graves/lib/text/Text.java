/*
 * Two string helpers for configured texts: apply fills %key% placeholders from a map, and chat
 * turns &-codes into section-sign codes.
 */
package net.beltaza.graves.lib.text;

import java.util.Map;

/** Placeholders and colour codes in configured texts. */
public final class Text {

    private Text() {
    }

    /** Replaces every %key% of the map by its value. */
    public static String apply(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Example: "%count% graves" with count=2 gives "2 graves"; a placeholder absent from
            // the map keeps its %...% text.
            text = text.replace("%" + placeholder.getKey() + "%", placeholder.getValue());
        }
        return text;
    }

    /** Turns &-colour and format codes such as "&6" into the section-sign codes of the chat. */
    public static String chat(String text) {
        // Only & followed by 0-9, a-f, k-o or r, in either case, is converted: "&6Hi" becomes the
        // section sign, then "6Hi", while "&z" is left as it is.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
