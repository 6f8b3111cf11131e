/*
 * Resolves localized error texts through the injected I18nResolver, offering one message, for too
 * many concurrent exports.
 */
package tr.com.privelia.plugin.extra.flyingpdf.util;

import com.atlassian.sal.api.message.I18nResolver;

public class ErrorMessages {

    private I18nResolver i18nResolver;

    public ErrorMessages(I18nResolver i18nResolver) {
        this.i18nResolver = i18nResolver;
    }

    public String tooManyConcurrentExports() {
        return i18nResolver.getText("tr.com.privelia.plugin.extra.flyingpdf.error.too.many.concurrent.exports");
    }
}
