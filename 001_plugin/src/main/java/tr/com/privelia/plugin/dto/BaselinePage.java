/*
 * Baseline document for a page, holding a list of its attachments that can be replaced.
 */
package tr.com.privelia.plugin.dto;

import java.util.List;

public interface BaselinePage extends BaselineDocument {

    List<BaselineAttachment> getAttachments();

    void setAttachments(List<BaselineAttachment> attachments);
}
