// Stands in for Confluence's HtmlEscaper so the app can run here.
package com.atlassian.renderer.v2.components;

import java.util.regex.Pattern;

public final class HtmlEscaper {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z]+);");

    private HtmlEscaper() {
    }

    /**
     * Escapes the HTML special characters; existing entities stay when asked. Null stays null.
     */
    public static String escapeAll(String s, boolean preserveExistingEntities) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                case '&':
                    boolean entity = preserveExistingEntities && ENTITY.matcher(s).region(i, s.length()).lookingAt();
                    out.append(entity ? "&" : "&amp;");
                    break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
