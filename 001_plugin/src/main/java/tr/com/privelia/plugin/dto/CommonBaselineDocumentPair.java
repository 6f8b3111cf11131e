/*
 * Holds one document as seen in two baselines and exposes each side's version, creation date and
 * URL. Title, path, plain URL and type come from the first document only. Subclasses supply the
 * compare link.
 */
package tr.com.privelia.plugin.dto;

import java.util.Date;

public abstract class CommonBaselineDocumentPair {

    protected BaselineDocument firstDocument;
    protected BaselineDocument secondDocument;

    /**
     * Both documents must share type and id, or IllegalArgumentException is thrown. A null
     * document, type or id throws NullPointerException before the check can complete.
     */
    public CommonBaselineDocumentPair(BaselineDocument firstDocument, BaselineDocument secondDocument) {
        if(!firstDocument.getType().equals(secondDocument.getType())) throw new IllegalArgumentException("Document types must be equal.");
        if(!firstDocument.getId().equals(secondDocument.getId())) throw new IllegalArgumentException("Document ids must be equal.");

        this.firstDocument = firstDocument;
        this.secondDocument = secondDocument;
    }

    public String getFirstDocumentVersion() {
        return firstDocument.getVersion();
    }

    public String getSecondDocumentVersion() {
        return secondDocument.getVersion();
    }

    public Date getFirstDocumentCreationDate() {
        return firstDocument.getCreationDate();
    }

    public Date getSecondDocumentCreationDate() {
        return secondDocument.getCreationDate();
    }

    public String getFirstDocumentUrl() {
        return firstDocument.getUrl();
    }

    public String getSecondDocumentUrl() {
        return secondDocument.getUrl();
    }

    /**
     * Path, title and URL are read only from the first document, so a changed path or title on the
     * second side is not shown through these getters.
     */
    public String getPath() {
        return firstDocument.getPath();
    }

    public String getTitle() {
        return firstDocument.getTitle();
    }

    public String getUrl() {
        return firstDocument.getUrl();
    }

    public abstract String getCompareLink();

    public BaselineDocumentType getType() {
        return firstDocument.getType();
    }

    public BaselineDocument getFirstDocument() {
        return firstDocument;
    }

    public BaselineDocument getSecondDocument() {
        return secondDocument;
    }
}
