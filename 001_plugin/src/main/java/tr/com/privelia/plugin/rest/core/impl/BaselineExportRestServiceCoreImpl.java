/*
 * Gates export requests before handing them to BaselineExportService. The PDF methods check the
 * license first, and every export method requires membership in the configured export groups. The
 * baseline-wide exports also require space export permission. A single-page PDF and a CSV return
 * their string result as plain text, while a baseline PDF returns an export id. Clients poll that
 * id through getProcess, which reads counts and status from the static
 * BaselinePdfExportProcessTracker. Refusals are 403 responses with a plain message, and only the
 * export-limit exception becomes a 400.
 */
package tr.com.privelia.plugin.rest.core.impl;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.UUID;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.dto.BaselineCsvSeparatorType;
import tr.com.privelia.plugin.exception.BaselinePDFExportLimitException;
import tr.com.privelia.plugin.export.BaselineExportService;
import tr.com.privelia.plugin.export.BaselinePdfExportProcessTracker;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.ResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineExportRestServiceCore;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaselineExportRestServiceCoreImpl implements BaselineExportRestServiceCore {

    private final BaselineExportService baselineExportService;
    /**
     * Built here from plugin settings and the user accessor; its group lists decide who may
     * export.
     */
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final VersionSpecificPermissionService permissionService;

    public BaselineExportRestServiceCoreImpl(BaselineExportService baselineExportService,
                                             PluginSettingsFactory pluginSettingsFactory,
                                             PluginLicenseManager licenseManager,
                                             VersionSpecificPermissionService permissionService,
                                             UserAccessor userAccessor) {
        this.baselineExportService = baselineExportService;
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.permissionService = permissionService;
    }

    @Override
    public Object createPdf(Long pageId, int pageVersion, String spaceKey, HttpRequestAdapter request, ResponseFactory responseFactory) {
        // The license is checked before group membership, so with an expired license even
        // authorized users receive the license message.
        if (!Utils.isLicenseValid(licenseManager)) {
            return responseFactory.status(403).entity("Your Baselines for Confluence license has been expired.").build();
        }
        // The user name is read from the thread-local user of the current request, so this path
        // needs a logged-in user; only export-group membership is checked for a single page.
        if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName())) {
            final String result = baselineExportService.createPdfForPage(pageId, pageVersion, request.getContextPath(), spaceKey);
            // The service's string result is returned as plain text with status 200.
            return responseFactory.ok(result).type("text/plain").build();
        }
        return responseFactory.status(403).entity("You are not authorized for pdf export operation.").build();
    }

    @Override
    public Object createPdfForBaseline(String baselineName, String spaceKey, HttpRequestAdapter request, ResponseFactory responseFactory) {
        if (!Utils.isLicenseValid(licenseManager)) {
            return responseFactory.status(403).entity("Your Baselines for Confluence license has been expired.").build();
        }

        // The && short-circuits, so the space permission is consulted only for export-group
        // members.
        if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName()) && permissionService.userCanExportSpace(spaceKey)) {
            try {
                final UUID exportId = baselineExportService.createPdfForBaseline(baselineName, spaceKey, request.getContextPath());
                // A null id is sent as a null entity rather than the text "null".
                return responseFactory.ok(exportId != null ? exportId.toString() : null).type("text/plain").build();
            } catch (BaselinePDFExportLimitException e) {
                return responseFactory.badRequest(e.getMessage()).build();
            }
        }

        return responseFactory.status(403).entity("You are not authorized for pdf export operation.").build();
    }

    @Override
    public Object createCsvSemicolon(String baselineName, String spaceKey, String separatorType, HttpRequestAdapter request, ResponseFactory responseFactory) {
        // Same gating as the baseline PDF, but without a preceding license check.
        if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName()) && permissionService.userCanExportSpace(spaceKey)) {
            final String requestURL = request.getRequestURL().toString();
            final String requestURI = request.getRequestURI();
            // The base URL is the full request URL with the request URI removed, plus the context
            // path. For example, for a URL of scheme-host-port followed by /ctx/rest/a, a URI of
            // /ctx/rest/a and a context path of /ctx, stripping leaves scheme-host-port and
            // appending gives scheme-host-port/ctx. Note that replace removes every occurrence of
            // the URI text.
            final String baseURL = requestURL.replace(requestURI, "") + request.getContextPath();
            // The raw separator text is mapped to the enum the CSV service expects.
            BaselineCsvSeparatorType csvSeparatorType = BaselineCsvSeparatorType.lookup(separatorType);
            final String result = baselineExportService.createCsvForBaseline(baselineName, spaceKey, csvSeparatorType, baseURL);
            return responseFactory.ok(result).type("text/plain").build();
        }
        return responseFactory.status(403).entity("You are not authorized for csv export operation.").build();
    }

    @Override
    public Object getProcess(UUID exportId, ResponseFactory responseFactory) {
        // No license or permission check guards progress reads; each field is looked up separately
        // in the static tracker by the same id.
        final JSONObject data = new JSONObject();
        data.put("percentageComplete", BaselinePdfExportProcessTracker.getPercentageComplete(exportId));
        data.put("currentCount", BaselinePdfExportProcessTracker.getCurrentCount(exportId));
        data.put("total", BaselinePdfExportProcessTracker.getTotal(exportId));
        data.put("isCompletedSuccessfully", BaselinePdfExportProcessTracker.isCompletedSuccessfully(exportId));
        data.put("status", BaselinePdfExportProcessTracker.getStatus(exportId));
        // The five tracker values are serialized into a JSON object string and sent as
        // application/json.
        return responseFactory.ok(data.toString()).type("application/json").build();
    }
}
