/*
 * Checks the rendered screens and REST answers on the shared app against two baselines made once
 * before all tests: A dated in May and B holding Home's subtree at latest versions. pageId looks
 * up page ids by title, and row cuts a table row out of HTML so an assertion can bind text to its
 * row. The config test changes who may see and do what, then restores all-user defaults in a
 * finally block, because every test here shares the same app and its settings.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.plugin.PluginAccessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The screens as their templates render them on the stand-in host, with the data and actions they must show.
 */
class ScreensTest {

    private static final String S = "/plugins/servlet/baselines/";
    private static final String A = "Screens at May";
    private static final String B = "Screens latest";
    /**
     * Set once in createBaselines and read by every test, so the tests depend on both baselines
     * existing.
     */
    private static TestApp app;

    /** A: the space as it was on 2024-05-15; B: Home and the pages below it at their latest versions. */
    @BeforeAll
    static void createBaselines() {
        app = TestApp.get();
        // The parameters are copied into a HashMap, so the map passed to create is mutable, unlike
        // Map.of.
        BaselineJobsTest.create(app, new HashMap<>(Map.of("spaceKey", "DOC", "baselineName", A,
                "creationType", "date-based", "baselineDate", "2024-05-15 00:00:00", "selectAllPages", "true")));
        // Selects Home by its page id with a "bsl_" prefix.
        BaselineJobsTest.create(app, new HashMap<>(Map.of("spaceKey", "DOC", "baselineName", B,
                "creationType", "version-based", "fullySelectedPages", "[{\"id\":\"bsl_" + pageId("Home") + "\"}]")));
    }

    private static String pageId(String title) {
        // Takes the first page in DOC whose title matches exactly; orElseThrow fails the caller if
        // there is none.
        return app.bean(PageManager.class).getPages(BaselineJobsTest.space(app, "DOC"), true).stream()
                .filter(page -> page.getTitle().equals(title)).findFirst().orElseThrow().getIdAsString();
    }

    /** The table row that holds the given text. */
    private static String row(String html, String text) {
        // Splitting on "<tr>" leaves any text before the first row as the first piece, so text
        // found there is returned as if it were a row.
        for (String row : html.split("<tr>")) {
            if (row.contains(text)) {
                return row;
            }
        }
        // Returns a message instead of throwing, so the caller's contains assertion fails and
        // shows this text with the whole HTML.
        return "no row holds " + text + " in " + html;
    }

    @Test
    void createOffersTheFormAndTheSpaceTree() {
        // (?s) lets . cross line breaks; the date field must be prefilled with a yyyy-MM-dd
        // HH:mm:ss value.
        assertTrue(app.get(S + "create?spaceKey=DOC", "alice").body.matches(
                "(?s).*name=\"baselineName\".*name=\"baselineDate\" value=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
        assertTrue(app.get("/rest/baselines/1.0/pageService/renderTreeComponent?spaceKey=DOC", "alice").body
                .contains("data-space-id=\"" + BaselineJobsTest.space(app, "DOC").getId() + "\""));
    }

    @Test
    void pageTreeListsTopLevelPagesThenTheChildrenOfAPageWithTheirVersionsNewestFirst() {
        String pages = "/rest/baselines/1.0/pageService/";
        JsonArray top = JsonParser.parseString(app.get(pages + "gettoplevelpagesforspace?spaceId="
                + BaselineJobsTest.space(app, "DOC").getId(), "alice").body).getAsJsonArray();
        // Each entry reads title, versions array and hasChildren; for example, Home has versions
        // 3, 2 and 1, newest first, and has children.
        assertEquals("Home [3,2,1] true, Release Notes [1] false", tree(top));
        // Home's id, taken from the first top-level entry, fetches its children.
        String home = top.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("Guide [2,1] true", tree(JsonParser.parseString(
                app.get(pages + "getsubpagesofpage?pageId=" + home, "alice").body).getAsJsonArray()));
    }

    private static String tree(JsonArray pages) {
        return StreamSupport.stream(pages.spliterator(), false).map(JsonElement::getAsJsonObject)
                .map(page -> page.get("title").getAsString() + " " + page.get("versions") + " " + page.get("hasChildren"))
                .collect(Collectors.joining(", "));
    }

    @Test
    void groupSearchFindsTheGroupsNamedByTheQueryLeavingOutTheSelectedOnes() {
        String reply = app.get("/rest/baselines/1.0/groupService/searchGroups?query=Baseline&page=1"
                + "&selectedGroups=baseline-viewers", "admin").body;
        // Both sides are parsed before comparing, so key order and spacing do not matter.
        assertEquals(JsonParser.parseString("{\"groups\":[{\"name\":\"baseline-editors\"}],\"more\":false}"),
                JsonParser.parseString(reply));
    }

    @Test
    void compareListsThePagesAtDifferentVersionsWithTheirDiffLinks() {
        String html = app.post(S + "compare", "alice", Map.of("space", "DOC", "selectedBaselines", List.of(A, B))).body;
        assertTrue(html.contains("at different versions: 2 pages"), html);
        // The trailing "&" keeps Install's id from matching as the prefix of a longer id.
        assertTrue(row(html, ">Install</a>").contains("diffpagesbyversion.action?pageId=" + pageId("Install") + "&"), html);
    }

    @Test
    void belongingBaselinesListEachBaselineWithThePageVersion() {
        String html = app.get("/rest/baselines/1.0/pageService/getBelongingBaselines?pageId=" + pageId("Install")
                + "&currentSpaceKey=DOC", "alice").body;
        // A, dated 2024-05-15, holds Install at v1, and B holds Install at v2, which is its
        // current version.
        assertTrue(row(html, ">" + A + "</button>").contains(">v1</a>"), html);
        assertTrue(row(html, ">" + B + "</button>").contains(">v2</a> (current)"), html);
    }

    @Test
    void spaceActionsLeadToTheBaselinesAndCreateScreensOfTheSpace() {
        assertTrue(app.get("/plugins/baselines/baselines.action?key=DOC", "alice").body
                .contains("src=\"/plugins/servlet/baselines/main?spaceKey=DOC\""));
        assertTrue(app.get("/plugins/baselines/createbaseline.action?key=DOC", "alice").body
                .contains("src=\"/plugins/servlet/baselines/create?spaceKey=DOC\""));
    }

    @Test
    void getStartedRedirectsToTheDocumentationOfTheInstalledVersion() {
        String version = app.bean(PluginAccessor.class).getPlugin("tr.com.privelia.plugin.confluence-baseline-plugin")
                .getPluginInformation().getVersion();
        TestApp.Reply reply = app.get(S + "get-started", "alice");
        // The target keeps the first three characters of the plugin version; for example, 1.4.2
        // gives v1.4.
        assertEquals(302, reply.status);
        assertEquals("https://documentation.example/baselines-for-confluence-data-center/v" + version.substring(0, 3),
                reply.header("Location"));
    }

    @Test
    void signedOutUsersGetTheNotAuthorisedPage() {
        // A null user makes the request signed out.
        assertTrue(app.get(S + "main?spaceKey=DOC", null).body.contains("Not authorised"));
        assertTrue(app.get(S + "create?spaceKey=DOC", null).body.contains("Not authorised"));
        assertTrue(app.post(S + "view", null, Map.of("space", "DOC", "baseline", A)).body.contains("Not authorised"));
    }

    @Test
    void configSavesAndResetsTheGroupsThatDecideWhoSeesAndDoesWhat() {
        String alices = app.get(S + "main?spaceKey=DOC", "alice").body;
        // Before any config, alice sees the create button and a delete action in A's row.
        assertTrue(alices.contains("class=\"bsl-create\"") && row(alices, ">" + A + "<").contains("bsl-delete"), alices);
        String reset;
        try {
            // Limits viewing to baseline-viewers and editing to baseline-editors, while delete and
            // export stay open to all groups.
            app.post(S + "config", "admin", Map.of("userGroupForView", List.of("baseline-viewers"),
                    "userGroupForEdit", List.of("baseline-editors"), "allUserGroupsForDelete", "true",
                    "allUserGroupsForExport", "true"));
            String html = app.get(S + "config?submitted=true", "admin").body;
            assertTrue(html.contains("The settings are saved."), html);
            assertTrue(html.contains("name=\"allUserGroupsForView\" value=\"true\"> All users"), html);
            assertTrue(html.contains("<option value=\"baseline-viewers\" selected>"), html);
            // The reset must be a form submit, never a link carrying deleteSettings=yes.
            assertTrue(html.contains("type=\"submit\" name=\"deleteSettings\" value=\"yes\">Reset to all users")
                    && !html.contains("?deleteSettings=yes"), html);

            // carol loses the space's Baselines link and main screen, while bob keeps both.
            assertFalse(app.get("/spaces/DOC", "carol").body.contains(">Baselines</a>"));
            assertTrue(app.get("/spaces/DOC", "bob").body.contains(">Baselines</a>"));
            assertTrue(app.get(S + "main?spaceKey=DOC", "carol").body.contains("Not authorised"));
            String bobs = app.get(S + "main?spaceKey=DOC", "bob").body;
            // bob sees A but not the create button: he may view but not edit.
            assertTrue(bobs.contains(">" + A + "<") && !bobs.contains("class=\"bsl-create\""), bobs);
            // a link or an embedded request (GET) resets nothing
            app.get(S + "config?deleteSettings=yes", "admin");
            assertFalse(app.get("/spaces/DOC", "carol").body.contains(">Baselines</a>"));
        } finally {
            // Posting the reset in finally restores the defaults for the other tests even when an
            // assertion above fails.
            app.post(S + "config", "admin", Map.of("deleteSettings", "yes"));
            reset = app.get(S + "config", "admin").body;
        }
        // After the reset, the all-users box for view is checked again and carol gets the
        // Baselines link back.
        assertTrue(reset.contains("name=\"allUserGroupsForView\" value=\"true\" checked"), reset);
        assertTrue(app.get("/spaces/DOC", "carol").body.contains(">Baselines</a>"));
    }
}
