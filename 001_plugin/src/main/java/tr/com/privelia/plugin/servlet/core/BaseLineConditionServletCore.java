/*
 * Serves and saves the admin configuration that controls which user groups may view, edit, delete
 * and export baselines. GET requires a logged-in system admin and a valid license, stores "on" for
 * any missing all-groups flag, drops selected groups that no longer exist from what is shown, and
 * renders the config template. POST runs the same checks but answers failures with 403 text. It
 * then either resets everything to defaults or reads four on/off flags and four group lists from
 * the request and writes them through PluginSettingsData. Any exception in either handler yields a
 * 500.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.PluginSettingsData;
import tr.com.privelia.plugin.utils.Utils;

/**
 * The settings store and the services are set once here, so GET and POST work together only
 * through the persisted plugin settings.
 */
public class BaseLineConditionServletCore implements Serializable{

    private static final long serialVersionUID = 400647569503228949L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineConditionServletCore.class);
    private static final String CONDITION_TEMPLATE = "/templates/baselineConfig.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";
    /**
     * Each key names both a request parameter read by doPost and a template context entry set by
     * doGet, and holds the on/off flag for that action.
     */
    private static final String ALL_USER_GROUPS_FOR_EDIT = "allUserGroupsForEdit";
    private static final String ALL_USER_GROUPS_FOR_VIEW = "allUserGroupsForView";
    private static final String ALL_USER_GROUPS_FOR_DELETE = "allUserGroupsForDelete";
    private static final String ALL_USER_GROUPS_FOR_EXPORT = "allUserGroupsForExport";
    private final TemplateRenderer templateRenderer;
    private final UserManager userManager;
    private final LoginUriProvider loginUriProvider;
    /**
     * Built from the settings factory in the constructor; both handlers read and write the group
     * settings only through it.
     */
    private final PluginSettingsData pluginSettingsData;
    private final PluginLicenseManager licenseManager;
    
    public BaseLineConditionServletCore(final TemplateRenderer templateRenderer,
                                        final UserManager userManager,
                                        final LoginUriProvider loginUriProvider,
                                        final PluginSettingsFactory pluginSettingsFactory,
                                        final PluginLicenseManager licenseManager) {
        this.templateRenderer = templateRenderer;
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.pluginSettingsData = new PluginSettingsData(pluginSettingsFactory);
        this.licenseManager = licenseManager;
    }

    public void doGet(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        try {			
			  // This is set before the checks, so the not-authorised and license pages are HTML as
			  // well.
			  resp.setContentType("text/html;charset=utf-8");
              final Map<String, Object> context = new HashMap<>();
              // Anonymous users are redirected to login; because the rest sits in the else branch,
              // no return is needed here.
              if (AuthenticatedUserThreadLocal.get() == null) {
                  redirectToLogin(req, resp);
              } else {
                  // Only system administrators get the page, and this check runs before the
                  // license check, so a non-admin sees the not-authorised page whatever the
                  // license state.
                  if (!userManager.isSystemAdmin(userManager.getRemoteUserKey())) {
                      templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                      return;
                  }
                  if (!Utils.isLicenseValid(licenseManager)) {
                      templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                      return;
                  }

                  // A null flag means it was never saved. It is shown as on and also written back
                  // as on, so a GET with no stored flags persists on for all four.
                  if (pluginSettingsData.getAllUserGroupsForEdit() == null) {
                      context.put(ALL_USER_GROUPS_FOR_EDIT,"on");
                      pluginSettingsData.setAllUserGroupsForEdit("on");
                  }
                  else{
					  context.put(ALL_USER_GROUPS_FOR_EDIT, pluginSettingsData.getAllUserGroupsForEdit());
				  }
				  if (pluginSettingsData.getAllUserGroupsForView() == null) {
					  context.put(ALL_USER_GROUPS_FOR_VIEW,"on");
                      pluginSettingsData.setAllUserGroupsForView("on");
                  }
                  else{
					  context.put(ALL_USER_GROUPS_FOR_VIEW, pluginSettingsData.getAllUserGroupsForView());
				  }
				  if (pluginSettingsData.getAllUserGroupsForDelete() == null) {
					  context.put(ALL_USER_GROUPS_FOR_DELETE,"on");
                      pluginSettingsData.setAllUserGroupsForDelete("on");
                  }
                  else{
					  context.put(ALL_USER_GROUPS_FOR_DELETE, pluginSettingsData.getAllUserGroupsForDelete());
				  }
				  if (pluginSettingsData.getAllUserGroupsForExport() == null) {
					  context.put(ALL_USER_GROUPS_FOR_EXPORT,"on");
                      pluginSettingsData.setAllUserGroupsForExport("on");
                  }
                  else{
					  context.put(ALL_USER_GROUPS_FOR_EXPORT, pluginSettingsData.getAllUserGroupsForExport());
				  }
				  
                  // All current group names, used to drop selections for groups that no longer
                  // exist.
                  List<String> allGroupNames = Utils.getAllGroupNames();
                  List<String> selectedGroupNamesForView = pluginSettingsData.getUserGroupsForViewAsList();
                  List<String> selectedGroupNamesForEdit = pluginSettingsData.getUserGroupsForEditAsList();
                  List<String> selectedGroupNamesForDelete = pluginSettingsData.getUserGroupsForDeleteAsList();
                  List<String> selectedGroupNamesForExport = pluginSettingsData.getUserGroupsForExportAsList();

                  //remove the non-existing user groups from config if they are added before and deleted from confluence afterwards
                  selectedGroupNamesForView.removeIf(name -> !allGroupNames.contains(name));
                  // For example, if groups A and B were selected for edit and B was later removed,
                  // only A is put in the context.
                  selectedGroupNamesForEdit.removeIf(name -> !allGroupNames.contains(name));
                  selectedGroupNamesForDelete.removeIf(name -> !allGroupNames.contains(name));
                  selectedGroupNamesForExport.removeIf(name -> !allGroupNames.contains(name));

                  context.put("selectedUserGroupForView", selectedGroupNamesForView);
                  context.put("selectedUserGroupForEdit", selectedGroupNamesForEdit);
                  context.put("selectedUserGroupForDelete", selectedGroupNamesForDelete);
                  context.put("selectedUserGroupForExport", selectedGroupNamesForExport);
                  context.put("contextPath", req.getContextPath());
                  // Only a submitted parameter equal to true turns the success message on; a
                  // missing or other value turns it off.
                  if ("true".equals(req.getParameter("submitted"))) {
					  context.put("showSuccessMessage", "true");
                  } else {
					  context.put("showSuccessMessage", "false");
                  }
                  templateRenderer.render(CONDITION_TEMPLATE, context, resp.getWriter());
              }

        } catch (Exception e) {
			LOG.error("Error while opening baseline configuration page." , e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    public void doPost(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        try {
			resp.setContentType("text/html;charset=utf-8");
              // Unlike GET, an anonymous or non-admin POST gets a plain 403 text reply rather than
              // a redirect or page; the null check comes first, so the admin lookup runs only for
              // a logged-in user.
              if (AuthenticatedUserThreadLocal.get() == null || !userManager.isSystemAdmin(userManager.getRemoteUserKey())) {
                  resp.setStatus(403);
                  resp.getWriter().write("You are not authorized for this operation.");
              } else {
                  // The license is checked after the admin check and gets its own 403 message.
                  if (!Utils.isLicenseValid(licenseManager)) {
                      resp.setStatus(403);
                      resp.getWriter().write("Your Baselines for Confluence license has been expired.");
                      return;
                  }
                  // deleteSettings=yes resets every setting to its default and returns without
                  // writing a response body.
                  if ("yes".equals(req.getParameter("deleteSettings"))) {
                      // The reset changes state, so it is taken by POST alone, like the save below.
                      deleteSettings();
                      return;
                  }
                  String allUserGroupsForView = "";
                  // Boolean.parseBoolean is true only for "true" in any letter case, so a missing,
                  // empty or other value such as "on" stores off, and "true" stores on.
                  if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_VIEW))) {
                      allUserGroupsForView = "on";
                  } else {
                      allUserGroupsForView = "off";
                  }

                  String allUserGroupsForEdit = "";
                  if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_EDIT))) {
                      allUserGroupsForEdit = "on";
                  } else {
                      allUserGroupsForEdit = "off";
                  }
                  
                  String allUserGroupsForDelete = "";
                  if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_DELETE))) {
                      allUserGroupsForDelete = "on";
                  } else {
                      allUserGroupsForDelete = "off";
                  }
                  
                  String allUserGroupsForExport = "";
                  if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_EXPORT))) {
                      allUserGroupsForExport = "on";
                  } else {
                      allUserGroupsForExport = "off";
                  }

                  
                  // Explicitly chosen groups take precedence. If any userGroupForView values are
                  // sent, they are joined into one string; otherwise ALL is used when the
                  // all-groups flag is true; otherwise the list stays empty. For example, groups A
                  // and B sent with the flag true still store the A and B string, not ALL.
                  List<String> fieldsforView = new ArrayList<>();
                  String[] multipleForView = null;
                  if (null != req.getParameterValues("userGroupForView")) {
                      multipleForView = req.getParameterValues("userGroupForView");
                      fieldsforView.add(pluginSettingsData.parameterValuesToString(multipleForView));

                  } else if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_VIEW))) {
					  fieldsforView.add("ALL");
                  }

                  // The same precedence applies to edit here and to delete and export below.
                  List<String> fieldsforEdit = new ArrayList<>();
                  String[] multipleForEdit = null;
                  if (null != req.getParameterValues("userGroupForEdit")) {
                      multipleForEdit = req.getParameterValues("userGroupForEdit");
                      fieldsforEdit.add(pluginSettingsData.parameterValuesToString(multipleForEdit));

                  } else if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_EDIT))) {
                      fieldsforEdit.add("ALL");
                  }
                  
                  List<String> fieldsforDelete = new ArrayList<>();
                  String[] multipleForDelete = null;
                  if (null != req.getParameterValues("userGroupForDelete")) {
                      multipleForDelete = req.getParameterValues("userGroupForDelete");
                      fieldsforDelete.add(pluginSettingsData.parameterValuesToString(multipleForDelete));

                  } else if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_DELETE))) {
                      fieldsforDelete.add("ALL");
                  }
                  List<String> fieldsforExport = new ArrayList<>();
                  String[] multipleForExport = null;
                  if (null != req.getParameterValues("userGroupForExport")) {
                      multipleForExport = req.getParameterValues("userGroupForExport");
                      fieldsforExport.add(pluginSettingsData.parameterValuesToString(multipleForExport));

                  } else if (Boolean.parseBoolean(req.getParameter(ALL_USER_GROUPS_FOR_EXPORT))) {
                      fieldsforExport.add("ALL");
                  }
                  

                  // Each list, possibly empty, is turned into the stored setting string;
                  // PluginSettingsData decides what an empty list produces.
                  final String generalSettingForView = pluginSettingsData.createGeneralSettingString(fieldsforView);
                  final String generalSettingForEdit = pluginSettingsData.createGeneralSettingString(fieldsforEdit);
                  final String generalSettingForDelete = pluginSettingsData.createGeneralSettingString(fieldsforDelete);
                  final String generalSettingForExport = pluginSettingsData.createGeneralSettingString(fieldsforExport);

                  // Every value is computed before the first write, so a failure while reading the
                  // request leaves stored settings unchanged. The flag and the group string are
                  // saved separately, so a flag can be on while specific groups are stored.
                  pluginSettingsData.setAllUserGroupsForView(allUserGroupsForView);
                  pluginSettingsData.setAllUserGroupsForEdit(allUserGroupsForEdit);
                  pluginSettingsData.setAllUserGroupsForDelete(allUserGroupsForDelete);
                  pluginSettingsData.setAllUserGroupsForExport(allUserGroupsForExport);
                  pluginSettingsData.setUserGroupsForView(generalSettingForView);
                  pluginSettingsData.setUserGroupsForEdit(generalSettingForEdit);
                  pluginSettingsData.setUserGroupsForDelete(generalSettingForDelete);
                  pluginSettingsData.setUserGroupsForExport(generalSettingForExport);

              }

          } catch (Exception e) {
              LOG.error("Error while saving baseline configuration.", e);
			  try { 
				resp.sendError(500);
			  } catch(Exception e2) {
				LOG.error(e2.getMessage(),e2);
			  }
          }
    }



    /**
     * Builds the SAL login URI with the current request URL as the return address; a URL that
     * URI.create rejects throws IllegalArgumentException, which doGet's catch turns into a 500.
     */
    private void redirectToLogin(HttpRequestAdapter req, HttpServletResponseAdapter resp) throws IOException {
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
    }
        
    /**
     * Resets to defaults: every flag on, as doGet stores for missing flags, and every group list
     * set to ALL.
     */
    private void deleteSettings() {
		pluginSettingsData.setAllUserGroupsForEdit("on");
		pluginSettingsData.setAllUserGroupsForView("on");
		pluginSettingsData.setAllUserGroupsForDelete("on");
		pluginSettingsData.setAllUserGroupsForExport("on");
		pluginSettingsData.setUserGroupsForEdit("ALL");
		pluginSettingsData.setUserGroupsForView("ALL");
		pluginSettingsData.setUserGroupsForDelete("ALL");
		pluginSettingsData.setUserGroupsForExport("ALL");
    }
 }
