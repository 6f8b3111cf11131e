/*
 * Pairs two versions of one attachment across baselines. No compare link exists for attachments,
 * so getCompareLink returns null.
 */
package tr.com.privelia.plugin.dto;

public class CommonBaselineAttachmentPair extends CommonBaselineDocumentPair {

    public CommonBaselineAttachmentPair(BaselineAttachment firstAttachment, BaselineAttachment secondAttachment) {
        super(firstAttachment, secondAttachment);
    }

    @Override
    public String getCompareLink() {
        return null;
    }
}
