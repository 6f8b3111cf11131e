/*
 * Wraps one Confluence attachment version gathered for a baseline, so that lists and sets compare
 * wrappers by the attachment they hold.
 */
package tr.com.privelia.plugin.dto;

import com.atlassian.confluence.pages.Attachment;

import java.util.Objects;

public class CollectedAttachment {

    private Attachment collectedAttachmentVersion;

    public CollectedAttachment(Attachment collectedAttachmentVersion) {
        this.collectedAttachmentVersion = collectedAttachmentVersion;
    }

    public Attachment getCollectedAttachmentVersion() {
        return collectedAttachmentVersion;
    }

    public void setCollectedAttachmentVersion(Attachment collectedAttachmentVersion) {
        this.collectedAttachmentVersion = collectedAttachmentVersion;
    }

    /**
     * Equality and hash both delegate to the wrapped Attachment's equals and hashCode, so whether
     * two versions of one attachment count as equal depends on that class. Two wrappers holding
     * null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectedAttachment that = (CollectedAttachment) o;
        return Objects.equals(collectedAttachmentVersion, that.collectedAttachmentVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectedAttachmentVersion);
    }
}
