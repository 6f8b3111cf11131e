/*
 * HashMap of collected pages under string keys. Its lookups find an entry for a Confluence page by
 * comparing latest versions, never by the key. getCollectedPageWithAnyVersionOfPage is the base
 * search: attachment lookup, the same-version checks and the full page-plus-attachments comparison
 * all start from the entry it finds.
 */
package tr.com.privelia.plugin.dto;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CollectedPageMap extends HashMap<String , CollectedPage> {

    /**
     * Returns the stored page version for the key, or null when the key is absent.
     */
    public Page getPageWithPageId(String pageId) {
        if(this.containsKey(pageId)) {
            return this.get(pageId).getCollectedPageVersion();
        }
        return null;
    }

    /**
     * Scans every key and matches on the id of each entry's latest version, so an old and a new
     * version of one page find the same entry. The cost is linear in map size. It returns the
     * first hit in HashMap iteration order, or null if none matches.
     */
    public CollectedPage getCollectedPageWithAnyVersionOfPage(Page page) {

        AbstractPage pageLatestVersion = page.getLatestVersion();

        for (String s: this.keySet()) {
            Page currentPage = this.getPageWithPageId(s);
            if(currentPage.getLatestVersion().getId() == pageLatestVersion.getId()) {
                return this.get(s);
            }
        }
        return null;
    }

    /**
     * Null means no version of the page was collected, which differs from a page collected with an
     * empty attachment list.
     */
    public List<CollectedAttachment> getPageAttachments(Page page) {
        CollectedPage collectedPage = this.getCollectedPageWithAnyVersionOfPage(page);
        if(Objects.nonNull(collectedPage))
            return collectedPage.getAttachments();

        return  null;
    }

    public boolean containsPageWithSameVersion(CollectedPage collectedPage) {
        return this.containsPageWithSameVersion(collectedPage.getCollectedPageVersion());
    }

    /**
     * Finds the entry by latest version, then compares version numbers. For example, a stored
     * version 3 against an incoming version 5 of the same page gives false.
     */
    public boolean containsPageWithSameVersion(Page page) {
        CollectedPage currentPage = this.getCollectedPageWithAnyVersionOfPage(page);

        if(Objects.nonNull(currentPage)) {
            return currentPage.getCollectedPageVersion().getVersion() == page.getVersion();
        }

        return false;
    }

    /**
     * Unlike the id-based search above, this compares the latest-version objects themselves with
     * equals.
     */
    public boolean containsPageWithAnyVersion(Page page) {
        AbstractPage pageLatestVersion = page.getLatestVersion();

        for (String s: this.keySet()) {
            CollectedPage c = this.get(s);

            if(c.getCollectedPageVersion().getLatestVersion().equals(pageLatestVersion))
                return true;
        }

        return false;
    }

    public boolean containsPageWithAnyVersion(CollectedPage collectedPage) {
        return  this.containsPageWithAnyVersion(collectedPage.getCollectedPageVersion());
    }

    /**
     * True only when the same page version is held, both attachment lists have the same size, each
     * held attachment is contained in the given list, and the first given attachment with the same
     * id also has the same version. For example, held [A v2, B v1] against given [A v2, B v1]
     * passes, while a given A v3 fails.
     */
    public boolean containsSamePageVersionAndAttachments(CollectedPage collectedPage) {
        if(!this.containsPageWithSameVersion(collectedPage)) return false;

        List<CollectedAttachment> currentAttachment = this.getPageAttachments(collectedPage.getCollectedPageVersion());
        List<CollectedAttachment> collectedAttachment = collectedPage.getAttachments();

        // Covers an entry that was built with a null attachment list.
        if(Objects.isNull(currentAttachment)) return false;

        if(currentAttachment.size() != collectedPage.getAttachments().size()) return  false;

        for (CollectedAttachment a: currentAttachment ) {
            if(!collectedAttachment.contains(a)) return false;

            // The first given attachment with the same id decides. A different version returns
            // false, an equal version stops the inner scan, and no id match just lets the loop
            // end.
            for (CollectedAttachment b: collectedAttachment) {
                if(a.getCollectedAttachmentVersion().getId() == b.getCollectedAttachmentVersion().getId()) {
                    if(a.getCollectedAttachmentVersion().getVersion() != b.getCollectedAttachmentVersion().getVersion())
                        return false;
                    else
                        break;
                }

            }
        }

        return true;
    }
}
