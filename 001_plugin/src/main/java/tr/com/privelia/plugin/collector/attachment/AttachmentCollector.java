/*
 * For a page, collects one version of each attachment that is current on the page's latest
 * version. With no date it takes the first entry AttachmentManager.getAllVersions returns. With a
 * date it takes the first entry in that list last modified on or before the date. An attachment
 * with no qualifying version is left out, and an exception for one attachment is logged and
 * skipped.
 */
package tr.com.privelia.plugin.collector.attachment;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.dto.CollectedAttachment;

public class AttachmentCollector {

    private static final Logger log = LoggerFactory.getLogger(AttachmentManager.class);

    public List<CollectedAttachment> collect(Page page) {
        return collect(page, null);
    }

    public List<CollectedAttachment> collect(Page page, Date date) {
        List<CollectedAttachment> collectedAttachments = new ArrayList<>();

        // Attachments are read from page.getLatestVersion(), and only those whose isCurrent() is
        // true are kept.
        List<Attachment> currentAttachments = getOnlyCurrentAttachments(page.getLatestVersion().getAttachments());
        for (Attachment attachment : currentAttachments) {
            // Each attachment has its own try block, so one failing attachment does not stop the
            // rest from being collected.
            try {
                Attachment collectedAttachment = findLatestVersionOfAttachmentForBaseline(page, attachment, date);
                // A null result means no version qualified for the date, and that attachment is
                // omitted.
                if (Objects.nonNull(collectedAttachment)) {
                    collectedAttachments.add(new CollectedAttachment(collectedAttachment));
                }
            } catch (Exception e) {
                log.error("An error occurred during evaluation of attachment.", e);
            }
        }

        return collectedAttachments;
    }

    private List<Attachment> getOnlyCurrentAttachments(List<Attachment> attachments) {
        List<Attachment> currentAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.isCurrent()) {
                currentAttachments.add(attachment);
            }
        }
        return currentAttachments;
    }

    /**
     * If no date is given, the latest version is returned immediately.
     * Otherwise, all versions are checked.
     */
    private Attachment findLatestVersionOfAttachmentForBaseline(final Page baselinePage, Attachment attachment, Date date) {
        List<Attachment> allVersions = ServiceAccessor.getAttachmentManager().getAllVersions(attachment);

        // No date means the latest one is wanted
        if (Objects.isNull(date)) {
            // An empty version list makes get(0) throw. The caller's catch logs that and skips the
            // attachment.
            return allVersions.get(0);
        }

        // The scan returns the first match in list order. For example, with a date of 10 March and
        // versions modified on 15 March and then 1 March, it picks the 1 March version.
        for (Attachment version : allVersions) {
            if (isAttachmentSuitableForBaseline(baselinePage, version, date)) {
                return version;
            }
        }
        return null;
    }

    private boolean isAttachmentSuitableForBaseline(final Page baselinePage, Attachment attachment, Date date) {
        if (attachment == null) {
            log.warn("Attachment could not be found for suitability check.");
            return false;
        }

        // A version without a modification date is never selected.
        if (attachment.getLastModificationDate() == null) {
            log.warn("No creation or modification date for Attachment: id: {}, title: {}, pageId: {}, pageTitle: {}, spaceKey: {}. It is not suitable for baseline.",
                    attachment.getIdAsString(), attachment.getTitle(), baselinePage.getId(), baselinePage.getTitle(), attachment.getSpaceKey());
            return false;
        }

        // The comparison is inclusive, so a version modified exactly at the given instant
        // qualifies.
        return attachment.getLastModificationDate().compareTo(date) <= 0;
    }

}
