/*
 * Page pair whose compare link targets Confluence's page diff action for the two versions.
 */
package tr.com.privelia.plugin.dto;

public class CommonBaselinePagePair extends CommonBaselineDocumentPair {

    public CommonBaselinePagePair(BaselinePage firstPage, BaselinePage secondPage) {
        super(firstPage, secondPage);
    }

    @Override
    public String getCompareLink() {

        // Relative link, for example pageId 42 with versions 3 and 7 gives
        // ?pageId=42&selectedPageVersions=3&selectedPageVersions=7. No context path is added.
        return "/pages/diffpagesbyversion.action?pageId=" + this.firstDocument.getId() +
                "&selectedPageVersions=" + this.firstDocument.getVersion() + "&selectedPageVersions=" + this.secondDocument.getVersion();
    }
}
