/*
 * Static helpers used across the plugin: they strip a "bsl_" prefix from ids, check the license,
 * redirect to login, look up groups, build page paths and URLs, validate request parameters and
 * compare Confluence versions. The group helpers fetch UserAccessor or GroupManager through
 * ComponentLocator on each call instead of holding them.
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;

public final class Utils {
	private static final Logger log = LoggerFactory.getLogger(Utils.class);
	private static final Gson gson = new GsonBuilder().create();
	/**
	 * Used only by isCurrentVersionEqualOrHigherThan to order version strings.
	 */
	private static Comparator<String> confluenceVersionComparator = new ConfluenceVersionComparator();

	private Utils() {
	}

	/**
	 * Removes every "bsl_" occurrence, not just a leading one; null is returned as null.
	 */
	public static String removePagePrefix(String text) {
		if (Objects.isNull(text)) {
			return null;
		}
		return text.replace("bsl_", "");
	}

	/**
	 * For example, "bsl_123" gives 123. A null value, or a remainder that is not a decimal long,
	 * makes parseLong throw NumberFormatException.
	 */
	public static Long convertPageId(String text) {
		String nonPrefix = removePagePrefix(text);
		return Long.parseLong(nonPrefix);
	}

	/**
	 * Returns false when no license is present, when the license carries an error, or when the
	 * lookup throws, which is also logged.
	 */
	public static boolean isLicenseValid(PluginLicenseManager licenseManager) {
		try {
			if (!licenseManager.getLicense().isDefined()) {
				return false;
			}
			final PluginLicense pluginLicense = licenseManager.getLicense().get();
			return (!pluginLicense.getError().isDefined());
		} catch (Exception e) {
			log.error("License Manager couldn't get license.", e);
			return false;
		}
	}

	/**
	 * The full current request URL is passed as the return address of the login URI.
	 */
	public static void redirectToLogin(HttpRequestAdapter req, HttpServletResponseAdapter resp, LoginUriProvider loginUriProvider) {
		resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
	}

	public static List<String> getAllGroupNames() {
		List<String> allGroupNames = new ArrayList<String>();
		UserAccessor userAccessor = ComponentLocator.getComponent(UserAccessor.class);
		List<Group> allGroups = userAccessor.getGroupsAsList();
		for (Group group : allGroups) {
			allGroupNames.add(group.getName());
		}
		return allGroupNames;
	}

	/**
	 * An EntityException from the group lookup is rethrown unchecked, so callers such as
	 * UserHasCondition see a RuntimeException.
	 */
	public static List<String> getGroupNamesForUser(User user) {
		List<String> groupNames = new ArrayList<String>();
		GroupManager groupManager = ComponentLocator.getComponent(GroupManager.class);
		Pager<Group> userGroups;
		try {
			userGroups = groupManager.getGroups(user);
		} catch (EntityException e) {
			throw new RuntimeException(e);
		}
		for (; userGroups.iterator().hasNext(); ) {
			Group group = userGroups.iterator().next();
			groupNames.add(group.getName());
		}
		return groupNames;
	}

	/**
	 * Walks up from the parent, inserting each title at the front followed by " \ ", so a page
	 * under A under Root gives "Root \ A \ ". When the page has no parent, the parent of its
	 * original version is tried instead; with neither, the result is "".
	 */
	public static String generatePagePath(Page page) {
		StringBuilder sb = new StringBuilder();
		Page parentPage = page.getParent();
		if (parentPage == null) {
			Page originalVersion = (Page) page.getOriginalVersionPage();
			if (originalVersion != null) {
				parentPage = originalVersion.getParent();
			}
		}
		while (parentPage != null) {
			sb.insert(0, parentPage.getTitle() + " \\ ");
			parentPage = parentPage.getParent();
		}
		return sb.toString();
	}

	/**
	 * The id comes from the latest version, while pageVersion is this page's own version number,
	 * as in pageId=10&pageVersion=3.
	 */
	public static String generatePageUrl(Page page) {
		return "/pages/viewpage.action?pageId=" + page.getLatestVersion().getIdAsString() + "&pageVersion="
				+ page.getVersion();
	}

	/**
	 * Blank input is rejected; otherwise the text is valid when Gson can parse the trimmed text as
	 * a SelectedPage array.
	 */
	public static boolean isValidSelectedPageJson(String json) {
		if (StringUtils.isBlank(json)) {
			return false;
		}
		try {
			gson.fromJson(json.trim(), SelectedPage[].class);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Strips "bsl_", trims, then requires digits only; the pattern allows zero digits, so "bsl_"
	 * or "" also pass.
	 */
	public static boolean isSelectedPageValid(String page) {
		if (Objects.isNull(page)) {
			return false;
		}
		page = page.replace("bsl_", "");

		return page.trim().matches("([0-9]*)");
	}

	/**
	 * Only "true" or "false" in any letter case pass; null fails without throwing.
	 */
	public static boolean isValidSelectAllPagesBoolean(String selectAllPagesParameter) {
		return "false".equalsIgnoreCase(selectAllPagesParameter) || "true".equalsIgnoreCase(selectAllPagesParameter);
	}

	/**
	 * True when the running Confluence version sorts equal to or after targetVersion by the
	 * version comparator.
	 */
	public static boolean isCurrentVersionEqualOrHigherThan(String targetVersion) {
		return confluenceVersionComparator.compare(GeneralUtil.getVersionNumber(), targetVersion) >= 0;
	}
}
