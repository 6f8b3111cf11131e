/*
 * Serves the admin page that decides which user groups may view, edit, delete and export
 * baselines, and saves the form that page posts back. doGet checks login, system-admin rights and
 * the license in that order. It then writes "on" for any "all groups" flag never saved, drops
 * stored group names that no longer exist, and renders the form. doPost repeats the admin and
 * license checks, then either resets every setting or turns the checkbox and multi-select
 * parameters into stored strings. Both handlers read and write through the one PluginSettingsData
 * built in the constructor, and any exception ends in a 500 response.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.utils.PluginSettingsData;
import tr.com.privelia.plugin.utils.Utils;

/**
 * This servlet shows the baseline condition view and makes creation user and group based restrictions on baseline features
 */
public class BaseLineConditionServlet extends HttpServlet {

    private static final long serialVersionUID = 400647569503228949L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineConditionServlet.class);

    private static final String CONDITION_TEMPLATE = "/templates/baselineConfig.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";
    /**
     * These four keys name the template context entries in doGet and also the request parameters
     * read in doPost, so the form field names and the template variables must match them.
     */
    private static final String ALL_USER_GROUPS_FOR_EDIT = "allUserGroupsForEdit";
    private static final String ALL_USER_GROUPS_FOR_VIEW = "allUserGroupsForView";
    private static final String ALL_USER_GROUPS_FOR_DELETE = "allUserGroupsForDelete";
    private static final String ALL_USER_GROUPS_FOR_EXPORT = "allUserGroupsForExport";
    /**
     * CHECKED is the only checkbox value treated as ticked and ON is what gets stored; a missing
     * parameter or any other value is saved as "off".
     */
    private static final String CHECKED = "checked";
    private static final String ON = "on";

    private final TemplateRenderer templateRenderer;
    private final UserManager userManager;
    private final LoginUriProvider loginUriProvider;
    private final PluginSettingsData pluginSettingsData;
    private final PluginLicenseManager licenseManager;

    public BaseLineConditionServlet(TemplateRenderer templateRenderer, UserManager userManager, LoginUriProvider loginUriProvider,
            PluginSettingsFactory pluginSettingsFactory, PluginLicenseManager licenseManager) {
        this.templateRenderer = templateRenderer;
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        // Built once per servlet instance, so both handlers share the same settings accessor for
        // reads and writes.
        this.pluginSettingsData = new PluginSettingsData(pluginSettingsFactory);
        this.licenseManager = licenseManager;
    }

    /**
     * Fill the user group names required to show on the page.
     * Redirect to the login page in case the user is not logged in.
     * Show the not authorized page in case the user is not a system admin.
     * Show the invalid license page in case the license is invalid.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType("text/html;charset=utf-8");
            Map<String, Object> context = Maps.newHashMap();
            // Anonymous users are redirected before isSystemAdmin is consulted, so the admin check
            // only ever runs with a logged-in user's key.
            if (AuthenticatedUserThreadLocal.get() == null) {
                redirectToLogin(req, resp);
            } else if (!userManager.isSystemAdmin(userManager.getRemoteUserKey())) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
            } else if (!Utils.isLicenseValid(licenseManager)){
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
            } else {

                // A null flag means it was never saved; it is shown as "on" and written back
                // immediately, so even a GET persists the default that all groups are allowed.
                if(pluginSettingsData.getAllUserGroupsForEdit() == null) {
                    context.put(ALL_USER_GROUPS_FOR_EDIT, ON);
                    pluginSettingsData.setAllUserGroupsForEdit(ON);
                } else {
                    context.put(ALL_USER_GROUPS_FOR_EDIT, pluginSettingsData.getAllUserGroupsForEdit());
                }
                if(pluginSettingsData.getAllUserGroupsForView() == null) {
                    context.put(ALL_USER_GROUPS_FOR_VIEW, ON);
                    pluginSettingsData.setAllUserGroupsForView(ON);
                } else {
                    context.put(ALL_USER_GROUPS_FOR_VIEW, pluginSettingsData.getAllUserGroupsForView());
                }
                if(pluginSettingsData.getAllUserGroupsForDelete() == null) {
                    context.put(ALL_USER_GROUPS_FOR_DELETE, ON);
                    pluginSettingsData.setAllUserGroupsForDelete(ON);
                } else {
                    context.put(ALL_USER_GROUPS_FOR_DELETE, pluginSettingsData.getAllUserGroupsForDelete());
                }
                if(pluginSettingsData.getAllUserGroupsForExport() == null) {
                    context.put(ALL_USER_GROUPS_FOR_EXPORT, ON);
                    pluginSettingsData.setAllUserGroupsForExport(ON);
                } else {
                    context.put(ALL_USER_GROUPS_FOR_EXPORT, pluginSettingsData.getAllUserGroupsForExport());
                }
                // The four selected lists come from the stored setting strings, while
                // allGroupNames is the current group directory they are checked against.
                List<String> allGroupNames = Utils.getAllGroupNames();
                List<String> selectedGroupNamesForView = pluginSettingsData.getUserGroupsForViewAsList();
                List<String> selectedGroupNamesForEdit = pluginSettingsData.getUserGroupsForEditAsList();
                List<String> selectedGroupNamesForDelete = pluginSettingsData.getUserGroupsForDeleteAsList();
                List<String> selectedGroupNamesForExport = pluginSettingsData.getUserGroupsForExportAsList();

                //control selected group list from group list
                selectedGroupNamesForView.removeIf(name -> !allGroupNames.contains(name));
                // These lists must support removal, since removeIf changes them in place. Only the
                // copies sent to the template are trimmed and the stored strings stay as they
                // were. For example, stored [a, b] against existing groups [a, c] shows only [a]
                // as selected.
                selectedGroupNamesForEdit.removeIf(name -> !allGroupNames.contains(name));
                selectedGroupNamesForDelete.removeIf(name -> !allGroupNames.contains(name));
                selectedGroupNamesForExport.removeIf(name -> !allGroupNames.contains(name));

                context.put("selectedUserGroupForView", selectedGroupNamesForView);
                context.put("selectedUserGroupForEdit", selectedGroupNamesForEdit);
                context.put("selectedUserGroupForDelete", selectedGroupNamesForDelete);
                context.put("selectedUserGroupForExport", selectedGroupNamesForExport);

                // Only the exact query value submitted=true makes the template show the saved
                // message; any other value, or none, hides it.
                if ("true".equals(req.getParameter("submitted"))) {
                    context.put("showSuccessMessage", "true");
                } else {
                    context.put("showSuccessMessage", "false");
                }
                templateRenderer.render(CONDITION_TEMPLATE, context, resp.getWriter());
            }
        } catch (Exception e) {
            // The catch covers template rendering too. sendError can itself fail, for example
            // after the template has started writing and the response is committed, so that second
            // failure is only logged.
            LOG.error("Error while opening baseline configuration page.", e);
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }

    }

    /**
     * Save user group settings of users for all plugin related items.
     * Process the filled form information from the page.
     * Respond with 403 in case the license is not valid.
     * Respond with 403 in case the operation is not authorized.
     */
    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType("text/html;charset=utf-8");
            // The short-circuit || means isSystemAdmin is asked only when someone is logged in;
            // both anonymous and non-admin callers get the same plain-text 403.
            if (AuthenticatedUserThreadLocal.get() == null || !userManager.isSystemAdmin(userManager.getRemoteUserKey())) {
                resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
                resp.getWriter().write("You are not authorized for this operation.");
            } else if (!Utils.isLicenseValid(licenseManager)) {
                resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
                resp.getWriter().write("Your Baselines for Confluence license has been expired.");
            } else if ("yes".equals(req.getParameter("deleteSettings"))) {
                // The reset changes state, so it is taken by POST alone, like the save below.
                deleteSettings();
            } else {
                // Each of the four flags maps the checkbox value to "on" or "off" in the same way.
                // An unticked box sends no parameter at all, so it lands on "off".
                String allUserGroupsForView = "";
                if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_VIEW))) {
                    allUserGroupsForView = ON;
                } else {
                    allUserGroupsForView = "off";
                }

                String allUserGroupsForEdit = "";
                if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_EDIT))) {
                    allUserGroupsForEdit = ON;
                } else {
                    allUserGroupsForEdit = "off";
                }

                String allUserGroupsForDelete = "";
                if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_DELETE))) {
                    allUserGroupsForDelete = ON;
                } else {
                    allUserGroupsForDelete = "off";
                }

                String allUserGroupsForExport = "";
                if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_EXPORT))) {
                    allUserGroupsForExport = ON;
                } else {
                    allUserGroupsForExport = "off";
                }

                // Each list ends up holding zero or one entry. Chosen groups are joined into one
                // entry by parameterValuesToString, and with no groups chosen but the "all" box
                // ticked the entry is "ALL". For example, userGroupForView=a&userGroupForView=b
                // gives one joined entry, while no groups and no tick leave the list empty.
                List<String> fieldsforView = new ArrayList<>();
                String[] multipleForView;

                if (null != req.getParameterValues("userGroupForView")) {
                    multipleForView = req.getParameterValues("userGroupForView");
                    fieldsforView.add(pluginSettingsData.parameterValuesToString(multipleForView));
                } else if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_VIEW))) {
                    fieldsforView.add("ALL");
                }

                List<String> fieldsforEdit = new ArrayList<>();
                String[] multipleForEdit;

                if (null != req.getParameterValues("userGroupForEdit")) {
                    multipleForEdit = req.getParameterValues("userGroupForEdit");
                    fieldsforEdit.add(pluginSettingsData.parameterValuesToString(multipleForEdit));
                } else if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_EDIT))) {
                    fieldsforEdit.add("ALL");
                }

                List<String> fieldsforDelete = new ArrayList<>();
                String[] multipleForDelete;

                if (null != req.getParameterValues("userGroupForDelete")) {
                    multipleForDelete = req.getParameterValues("userGroupForDelete");
                    fieldsforDelete.add(pluginSettingsData.parameterValuesToString(multipleForDelete));
                } else if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_DELETE))) {
                    fieldsforDelete.add("ALL");
                }

                List<String> fieldsforExport = new ArrayList<>();
                String[] multipleForExport;

                if (null != req.getParameterValues("userGroupForExport")) {
                    multipleForExport = req.getParameterValues("userGroupForExport");
                    fieldsforExport.add(pluginSettingsData.parameterValuesToString(multipleForExport));
                } else if (CHECKED.equals(req.getParameter(ALL_USER_GROUPS_FOR_EXPORT))) {
                    fieldsforExport.add("ALL");
                }

                // createGeneralSettingString turns each list into the single string that is stored
                // and later parsed back by the get...AsList methods in doGet.
                String generalSettingForView = pluginSettingsData.createGeneralSettingString(fieldsforView);
                String generalSettingForEdit = pluginSettingsData.createGeneralSettingString(fieldsforEdit);
                String generalSettingForDelete = pluginSettingsData.createGeneralSettingString(fieldsforDelete);
                String generalSettingForExport = pluginSettingsData.createGeneralSettingString(fieldsforExport);

                // Every value is computed before the first write, so a failure while reading
                // parameters leaves the stored settings untouched. The eight writes are separate,
                // though, so a failure partway keeps the ones already done.
                pluginSettingsData.setAllUserGroupsForView(allUserGroupsForView);
                pluginSettingsData.setAllUserGroupsForEdit(allUserGroupsForEdit);
                pluginSettingsData.setAllUserGroupsForDelete(allUserGroupsForDelete);
                pluginSettingsData.setAllUserGroupsForExport(allUserGroupsForExport);

                pluginSettingsData.setUserGroupsForView(generalSettingForView);
                pluginSettingsData.setUserGroupsForEdit(generalSettingForEdit);
                pluginSettingsData.setUserGroupsForDelete(generalSettingForDelete);
                pluginSettingsData.setUserGroupsForExport(generalSettingForExport);
            }
        }catch (Exception e){
            LOG.error("Error while saving baseline configuration.", e);
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * getRequestURL excludes the query string, so parameters such as submitted are not carried
     * back after login.
     */
    private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The current page URL is passed to the login URI provider as the place to return to after
        // signing in.
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
    }

    /**
     * Writes the same "on" defaults that doGet seeds for missing flags and sets every group list
     * to "ALL", so the next GET shows all four boxes ticked. Nothing is written to the response,
     * so the reset POST answers with an empty body.
     */
    private void deleteSettings() {
        pluginSettingsData.setAllUserGroupsForEdit(ON);
        pluginSettingsData.setAllUserGroupsForView(ON);
        pluginSettingsData.setAllUserGroupsForDelete(ON);
        pluginSettingsData.setAllUserGroupsForExport(ON);
        pluginSettingsData.setUserGroupsForEdit("ALL");
        pluginSettingsData.setUserGroupsForView("ALL");
        pluginSettingsData.setUserGroupsForDelete("ALL");
        pluginSettingsData.setUserGroupsForExport("ALL");
    }
}
