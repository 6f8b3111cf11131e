/*
 * Creates a baseline from a JSON request body after four gates, checked in order: a logged-in
 * user, a valid license, a site that is not read-only, and membership in the configured edit
 * groups. Each failed gate returns a 403 with its own message. The body is parsed by Gson into a
 * BaselineCreateRequest, turned into parameters by BaselineCreateParameterBuilder, and passed
 * together with the request to BaselineService. A parameter error becomes an HTML-escaped 400, and
 * any other exception becomes a generic 500.
 */
package tr.com.privelia.plugin.rest.core.impl;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.dto.BaselineCreateResult;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.rest.context.ResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineRestServiceCore;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaselineRestServiceCoreImpl implements BaselineRestServiceCore {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineRestServiceCoreImpl.class);
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final AccessModeService accessModeService;
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(f -> f.getName().toLowerCase(Locale.ENGLISH))
            .create();

    public BaselineRestServiceCoreImpl(PluginSettingsFactory pluginSettingsFactory, PluginLicenseManager licenseManager,
                                       BaselineService baselineService, AccessModeService accessModeService, UserAccessor userAccessor) {
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.baselineService = baselineService;
        this.accessModeService = accessModeService;
    }

    @Override
    public Object createBaseline(String requestBody, ResponseFactory responseFactory) {
        // This check comes first so the later username lookup always has a user to read.
        if (AuthenticatedUserThreadLocal.get() == null) {
            return responseFactory.status(403).entity("You are not authorized for this operation.").build();
        }
        if (!Utils.isLicenseValid(licenseManager)) {
            return responseFactory.status(403).entity("Your Baselines for Confluence license has expired.").build();
        }
        // Read-only mode is checked before the group lookup and parsing, so nothing is attempted
        // while writes are blocked.
        if (AccessMode.READ_ONLY == accessModeService.getAccessMode()) {
            return responseFactory.status(403).entity("Read-only mode is enabled. You cannot create baseline right now.").build();
        }

        // The username comes from the same thread-local user that was verified non-null above.
        final Boolean isInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());

        if (!isInEditGroups) {
            LOGGER.debug("user does not have permission to create baseline");
            // The client gets only a short message; the reason appears at debug level in the log.
            return responseFactory.status(403).entity("unauthorized user").build();
        }

        try {
            // Malformed JSON raises Gson's JsonSyntaxException, which is not a
            // BaselineParameterException, so it falls to the generic handler and yields a 500.
            final BaselineCreateRequest baselineCreateRequest = gson.fromJson(requestBody, BaselineCreateRequest.class);
            final BaselineCreateParameters parameters = new BaselineCreateParameterBuilder(baselineCreateRequest).build();
            final BaselineCreateResult result = baselineService.createBaseline(parameters, baselineCreateRequest);
            // Success returns the result's message with status 200 and no explicit media type.
            return responseFactory.ok(result.getSuccessMessage()).build();
        } catch (BaselineParameterException e) {
            LOGGER.warn("BaselineParameterException", e);
            // The message is HTML-escaped before it is echoed, so any markup in it is not rendered
            // by a client that displays it.
            return responseFactory.badRequest(HtmlEscaper.escapeAll(e.getMessage(), false)).build();
        } catch (Exception e) {
            LOGGER.warn("Unexpected exception", e);
            // Exception details go only to the log; the client receives a fixed text with status
            // 500.
            return responseFactory.status(500).entity("an unexpected error has occurred").build();
        }
    }
}
