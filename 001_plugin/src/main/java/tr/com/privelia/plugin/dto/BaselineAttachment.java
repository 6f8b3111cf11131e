/*
 * Extends a baseline document with the id of its page.
 */
package tr.com.privelia.plugin.dto;

public interface BaselineAttachment extends BaselineDocument {

    String getPageId();
}
