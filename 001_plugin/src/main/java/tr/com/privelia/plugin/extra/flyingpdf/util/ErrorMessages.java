package tr.com.privelia.plugin.extra.flyingpdf.util;

import com.atlassian.sal.api.message.I18nResolver;

public class ErrorMessages {

    private I18nResolver i18NBean;

    public ErrorMessages(I18nResolver i18NBean) {
        this.i18NBean = i18NBean;
    }

    /**
     * The message is looked up on every call and is not cached.
     */
    public String tooManyConcurrentExports() {
        return i18NBean.getText("tr.com.privelia.plugin.extra.flyingpdf.error.too.many.concurrent.exports");
    }
}
