/*
 * Bundles one collected Confluence page version with the attachments collected alongside it and,
 * optionally, the SelectedPage it was gathered through. CollectedPageMap stores these and compares
 * them by page version and attachment versions.
 */
package tr.com.privelia.plugin.dto;

import com.atlassian.confluence.pages.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CollectedPage {

    private final List<CollectedAttachment> attachments;
    /**
     * Not final. Only the three-argument constructor sets it, so the other two leave it null.
     */
    private SelectedPage usingSelectedPage;
    private final Page collectedPageVersion;

    public CollectedPage(SelectedPage usingSelectedPage, Page collectedPageVersion, List<CollectedAttachment> attachments) {
        this.usingSelectedPage = usingSelectedPage;
        this.collectedPageVersion = collectedPageVersion;
        this.attachments = attachments;
    }

    /**
     * Starts with a new empty ArrayList, so getAttachments never returns null for this form.
     */
    public CollectedPage(Page collectedPageVersion) {
        this.collectedPageVersion = collectedPageVersion;
        this.attachments = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here.
     */
    public CollectedPage(Page collectedPageVersion, List<CollectedAttachment> attachments) {
        this.collectedPageVersion = collectedPageVersion;
        this.attachments = attachments;
    }

    public Page getCollectedPageVersion() {
        return collectedPageVersion;
    }

    public List<CollectedAttachment> getAttachments() {
        return attachments;
    }

    public SelectedPage getUsingSelectedPage() {
        return usingSelectedPage;
    }

    /**
     * Compares the selected page, the attachment list and the page version. List equality is
     * element-wise and depends on order, so the same attachments in a different order are unequal.
     * The hash includes the mutable list, so changing it while the object sits in a hash-based
     * collection leaves it under a stale hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectedPage that = (CollectedPage) o;
        return Objects.equals(usingSelectedPage, that.usingSelectedPage) &&
                Objects.equals(attachments, that.attachments) &&
                Objects.equals(collectedPageVersion, that.collectedPageVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usingSelectedPage, attachments, collectedPageVersion);
    }
}
