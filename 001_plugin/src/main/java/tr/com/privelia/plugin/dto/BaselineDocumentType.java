/*
 * Tags a baseline document as a page or an attachment, and toString gives the lowercase text.
 */
package tr.com.privelia.plugin.dto;

public enum BaselineDocumentType {
    PAGE("page"),
    ATTACHMENT("attachment");

    private String typeText;

    BaselineDocumentType(String typeText) {
        this.typeText = typeText;
    }

    @Override
    public String toString() {
        return this.typeText;
    }
}
