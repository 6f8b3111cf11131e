package tr.com.privelia.plugin.extra.flyingpdf.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the entries of a table of contents, in order: anchor to title.
 */
public class TocBuilder {

    private final Map<String, String> entries = new LinkedHashMap<>();

    public void addEntry(String anchor, String title) {
        entries.put(anchor, title);
    }

    public Map<String, String> getEntries() {
        return entries;
    }
}
