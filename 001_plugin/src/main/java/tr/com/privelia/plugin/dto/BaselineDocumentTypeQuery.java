/*
 * Filter for counting baseline documents: pages only, attachments only, or both. toString gives
 * the text key.
 */
package tr.com.privelia.plugin.dto;

import tr.com.privelia.plugin.exception.UnhandledEnumValueException;

public enum BaselineDocumentTypeQuery {
    PAGE("page"),
    ATTACHMENT("attachment"),
    ANY_DOCUMENT("any-document");

    private String typeText;

    BaselineDocumentTypeQuery(String typeText) {
        this.typeText = typeText;
    }

    @Override
    public String toString() {
        return this.typeText;
    }

    /**
     * Null means no filter and yields ANY_DOCUMENT. Any other value must match a key exactly, case
     * included, so "Page" or "pages" throws UnhandledEnumValueException.
     */
    public static BaselineDocumentTypeQuery getByValue(String type) throws UnhandledEnumValueException {
        if(type == null) return ANY_DOCUMENT;

        if(type.equals("page")) {
            return PAGE;
        }
        if(type.equals("attachment")) {
            return ATTACHMENT;
        }
        if(type.equals("any-document")) {
            return ANY_DOCUMENT;
        }

        throw new UnhandledEnumValueException();
    }
}
