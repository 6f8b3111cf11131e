/*
 * Drives the app end to end through posts and gets on one TestApp. Each job form is posted as
 * alice with a fresh operationId, and the progress resource is then polled until it reports 100 or
 * failure. Stored baselines are read back through BaselineService and flattened into strings that
 * the tests compare. The tests cover creation, refused input, failed jobs, listing and viewing
 * with per-user filtering, search, comparison, delete and the migration JSON. Baselines stay in
 * the app across tests, so every test creates baselines under names of its own.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Registry;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.parameter.BaselineCompareParameterBuilder;
import tr.com.privelia.plugin.database.BaselineBandanaDatabaseManager;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.CommonBaselineDocumentPair;
import tr.com.privelia.plugin.dto.CompareResult;

/**
 * The baseline jobs through the app on the stand-in host: create, its progress and refusals, list,
 * view, search, compare, delete, and the app data handed over on migration.
 */
class BaselineJobsTest {

    /**
     * Every test creates, reads and deletes through this one app instance.
     */
    private final TestApp app = TestApp.get();

    @Test
    void dateBasedBaselineHoldsEachVersionOfThatDate() {
        // At midnight on 2024-05-15, each page appears at the version it had then, with the
        // attachment versions of that moment. For example, Guide is at 2 while diagram.png is
        // still at 1.
        create(app, dateBased("Mid May", "2024-05-15 00:00:00"));
        assertEquals("Home 2 [], Guide 2 [diagram.png 1], Install 1 [setup.txt 2]", contents(app, "DOC", "Mid May"));
        // with a keyword only a version whose comment holds it counts, with its attachments of then
        Map<String, Object> keyword = dateBased("Release", "2024-12-31 00:00:00");
        keyword.put("baselineKeyword", "RELEASE");
        create(app, keyword);
        assertEquals("Install 2 [setup.txt 2]", contents(app, "DOC", "Release"));
    }

    @Test
    void fullySelectedPagesBringTheirDescendants() {
        Map<String, Object> fully = dateBased("Fully", "2024-12-31 00:00:00");
        // Turning selectAllPages off makes the job use only the explicit selection lists.
        fully.put("selectAllPages", "false");
        // A selected id is "bsl_" followed by the page id. Selecting Guide fully also brings
        // Install, while the partial selection below keeps Guide alone.
        fully.put("fullySelectedPages", "[{\"id\":\"bsl_" + pageId("Guide") + "\"}]");
        create(app, fully);
        assertEquals("Guide 2 [diagram.png 2], Install 2 [setup.txt 2]", contents(app, "DOC", "Fully"));
        Map<String, Object> partially = dateBased("Partially", "2024-12-31 00:00:00");
        partially.put("selectAllPages", "false");
        partially.put("partiallySelectedPages", "[{\"id\":\"bsl_" + pageId("Guide") + "\"}]");
        create(app, partially);
        assertEquals("Guide 2 [diagram.png 2]", contents(app, "DOC", "Partially"));
    }

    @Test
    void versionBasedBaselineHoldsTheChosenVersionsAndCanBeViewed() {
        // Guide is pinned to version 2, which comes with diagram.png 1. Install is asked for as
        // "latest", which resolves to 2.
        create(app, versionBased("Chosen"));
        assertEquals("Guide 2 [diagram.png 1], Install 2 [setup.txt 2]", contents(app, "DOC", "Chosen"));
        TestApp.Reply view = app.post("/plugins/servlet/baselines/view", "alice", Map.of("space", "DOC", "baseline", "Chosen"));
        assertEquals(200, view.status);
        assertTrue(view.body.contains("Install"));
    }

    @Test
    void creationRefusesBadInputWithTheAppsMessages() {
        create(app, dateBased("Taken", "2024-05-15 00:00:00"));
        // Each key is the message expected in the 400 reply, and each value is a flat list of
        // field and value pairs written over a valid form. Ninety characters is over the name
        // limit. The version-based case blanks baselineDate but leaves selectAllPages at "true",
        // and that combination is what gets refused.
        Map<String, String[]> cases = Map.of(
                "baselineName parameter is required", new String[]{"baselineName", " "},
                "baseline name already exists", new String[]{"baselineName", "Taken"},
                "baseline name is too long", new String[]{"baselineName", "x".repeat(90)},
                "invalid date", new String[]{"baselineDate", "2024-13-01 00:00:00"},
                "selectAllPages parameter can only be used when creationType = date-based",
                new String[]{"creationType", "version-based", "baselineDate", ""},
                "You must select at least one page.", new String[]{"selectAllPages", "false"});
        cases.forEach((message, change) -> {
            // A fresh form for each case, so one case's changes never carry into the next.
            Map<String, Object> form = dateBased("Refused", "2024-05-15 00:00:00");
            for (int i = 0; i < change.length; i += 2) {
                form.put(change[i], change[i + 1]);
            }
            TestApp.Reply reply = app.post("/plugins/servlet/baselines/create", "alice", form);
            assertEquals(400, reply.status, message);
            // The reply body is given as the failure message, so a failing case shows what the app
            // actually said.
            assertTrue(reply.body.contains(message), reply.body);
        });
    }

    @Test
    void creationThatFailsShowsFailedProgress() {
        Map<String, Object> form = dateBased("Broken", "2024-05-15 00:00:00");
        form.put("selectAllPages", "false");
        // An id of only "bsl_" names no page. The post is still accepted, but the job's progress
        // ends as failed and no baseline is stored.
        form.put("partiallySelectedPages", "[{\"id\":\"bsl_\"}]");
        assertTrue(post(app, "/plugins/servlet/baselines/create", form).get("isFailed").getAsBoolean());
        assertFalse(app.bean(BaselineService.class).getBaselineNames(space(app, "DOC")).contains("Broken"));
    }

    @Test
    void listViewAndSearchShowOnlyWhatTheUserMayView() {
        create(app, dateBased("Listed", "2024-12-31 00:00:00"));
        assertTrue(app.get("/plugins/servlet/baselines/main?spaceKey=DOC", "bob").body.contains("Listed"));
        // restarted on the same data, the app lists the same baselines: the space's list of keys is none
        Space doc = space(app, "DOC");
        // Compared as sets, so only which names are present matters, not their order.
        assertEquals(new HashSet<>(app.bean(BaselineService.class).getBaselineNames(doc)), new HashSet<>(new BaselineBandanaDatabaseManager(
                Registry.get(PluginSettingsFactory.class), Registry.get(BandanaManager.class), null, null).getAllBaselineNames(doc)));
        // documentTypeQuery narrows the view by kind: asking for attachments lists setup.txt, and
        // asking for pages leaves it out.
        assertTrue(view("alice", "DOC", "Listed", "documentTypeQuery", "attachment").contains("setup.txt"));
        assertFalse(view("alice", "DOC", "Listed", "documentTypeQuery", "page").contains("setup.txt"));
        // The search term "diagram" must match diagram.png and nothing else among the documents,
        // so setup.txt must be absent.
        String found = view("alice", "DOC", "Listed", "searchQuery", "diagram");
        assertTrue(found.contains("diagram.png") && !found.contains("setup.txt"), found);
        Map<String, Object> ops = dateBased("Ops", "2024-12-31 00:00:00");
        ops.put("spaceKey", "OPS");
        create(app, ops);
        // The same OPS baseline shows Runbook to bob but not to carol, so the view leaves out
        // pages that the user may not see.
        assertTrue(view("bob", "OPS", "Ops", "pageNumber", "1").contains("Runbook"));
        assertFalse(view("carol", "OPS", "Ops", "pageNumber", "1").contains("Runbook"));
    }

    /**
     * Posts a view request with one extra parameter, requires a 200 and returns the page body.
     */
    private String view(String user, String space, String baseline, String parameter, String value) {
        TestApp.Reply reply = app.post("/plugins/servlet/baselines/view", user,
                Map.of("space", space, "baseline", baseline, parameter, value));
        assertEquals(200, reply.status);
        return reply.body;
    }

    @Test
    void compareShowsWhatDiffersBetweenBaselinesAndWithTheSpace() throws Exception {
        create(app, dateBased("April", "2024-04-15 00:00:00"));
        create(app, dateBased("Late May", "2024-05-20 00:00:00"));
        assertEquals(100, post(app, "/plugins/servlet/baselines/compare",
                Map.of("space", "DOC", "selectedBaselines", List.of("April", "Late May"))).get("percentageComplete").getAsInt());
        // Between April and Late May, no document exists on only one side. Guide and setup.txt
        // changed, and 2 pages and 1 attachment kept their versions.
        assertEquals("only [] [] changed [Guide, setup.txt] same 2 1", compare("April", "Late May"));
        // the space as it is now stands first
        assertEquals("only [Release Notes] [] changed [Home, diagram.png, Install] same 1 1", compare("Late May"));
    }

    private String compare(String... baselines) throws Exception {
        // compareBaselines reads the current user from the thread. alice is set for the call and
        // cleared in finally, so later work on this test thread runs with no user.
        AuthenticatedUserThreadLocal.set(app.host().user("alice"));
        try {
            // When only one baseline name is given, the comparison is against the space as it is
            // now.
            CompareResult result = app.bean(BaselineService.class).compareBaselines(
                    new BaselineCompareParameterBuilder(null, "DOC", baselines).build());
            // The result reads as left-only titles, right-only titles, "changed" titles, then the
            // same-version counts for pages and then for attachments.
            return "only " + titles(result.getLeftJoinedDocuments()) + " " + titles(result.getRightJoinedDocuments())
                    + " changed " + result.getCommonDocumentsWithDifferentVersions().stream()
                    .map(CommonBaselineDocumentPair::getTitle).collect(Collectors.toList())
                    + " same " + result.getCommonPagesWithSameVersionsCount() + " " + result.getCommonAttachmentsWithSameVersionsCount();
        } finally {
            AuthenticatedUserThreadLocal.set(null);
        }
    }

    private static List<String> titles(List<BaselineDocument> documents) {
        return documents.stream().map(BaselineDocument::getTitle).collect(Collectors.toList());
    }

    @Test
    void deleteRemovesTheBaseline() {
        create(app, dateBased("Gone", "2024-05-15 00:00:00"));
        assertEquals(200, app.post("/plugins/servlet/baselines/delete", "alice", Map.of("space", "DOC", "baseline", "Gone")).status);
        assertFalse(app.bean(BaselineService.class).getBaselineNames(space(app, "DOC")).contains("Gone"));
    }

    @Test
    void migrationWritesEveryBaselineMappedToCloudIds() throws Exception {
        create(app, dateBased("Moved", "2024-05-15 00:00:00"));
        create(app, versionBased("Moved by version"));
        String config = "/plugins/servlet/baselines/config";
        // Sets the view group to "qa/leads" and opens edit, delete and export to all groups. The
        // finally block deletes these settings even if the migration fails, so later tests start
        // without them.
        app.post(config, "admin", Map.of("userGroupForView", List.of("qa/leads"), "allUserGroupsForEdit", "true",
                "allUserGroupsForDelete", "true", "allUserGroupsForExport", "true"));
        TestApp.Reply reply;
        try {
            // The reply body is the path of the JSON file that the migration wrote.
            reply = app.post("/admin/migrate", "admin", Map.of());
        } finally {
            app.post(config, "admin", Map.of("deleteSettings", "yes"));
        }
        assertEquals(200, reply.status, reply.body);
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(reply.body))).getAsJsonObject();
        // a group whose name holds a slash is mapped by its whole name
        assertEquals("[\"" + UUID.nameUUIDFromBytes("identity:group/identity:group:name/qa/leads".getBytes(StandardCharsets.UTF_8))
                + "\"]", data.getAsJsonObject("pluginSettingsExport").getAsJsonArray("groupNamesForView").toString());
        Map<String, JsonObject> baselines = new HashMap<>();
        data.getAsJsonArray("baselineExports").forEach(b -> baselines.put(b.getAsJsonObject().get("name").getAsString(), b.getAsJsonObject()));
        // The version-based baseline has no baseline date, so it is written as the epoch.
        assertEquals("1970-01-01T00:00:00Z", baselines.get("Moved by version").get("baselineDate").getAsString());
        JsonObject moved = baselines.get("Moved");
        String spaceId = String.valueOf(space(app, "DOC").getId());
        // The space id is the name-based UUID of "confluence:space/" followed by the space's
        // numeric id.
        assertEquals(UUID.nameUUIDFromBytes(("confluence:space/" + spaceId).getBytes(StandardCharsets.UTF_8)).toString(),
                moved.get("spaceId").getAsString());
        // Five contents: as of 2024-05-15, DOC gives three pages (Home, Guide, Install) and two
        // attachments (diagram.png, setup.txt).
        assertEquals(5, moved.getAsJsonArray("contents").size());
        for (JsonElement content : moved.getAsJsonArray("contents")) {
            // UUID.fromString throws unless the id is in UUID form, so this loop requires every
            // content id to be one.
            UUID.fromString(content.getAsJsonObject().get("id").getAsString());
        }
    }

    /** A date-based creation of the whole DOC space. */
    static Map<String, Object> dateBased(String name, String date) {
        // Copied into a HashMap because Map.of is immutable and tests add or overwrite fields.
        return new HashMap<>(Map.of("spaceKey", "DOC", "baselineName", name, "creationType", "date-based",
                "baselineDate", date, "selectAllPages", "true"));
    }

    /** Guide at version 2 and Install at its latest version. */
    private Map<String, Object> versionBased(String name) {
        return new HashMap<>(Map.of("spaceKey", "DOC", "baselineName", name, "creationType", "version-based",
                "partiallySelectedPages", "[{\"id\":\"bsl_" + pageId("Guide") + "\",\"version\":\"2\"},"
                        + "{\"id\":\"bsl_" + pageId("Install") + "\",\"version\":\"latest\"}]"));
    }

    /** Creates a baseline as alice and checks that its progress reaches 100. */
    static void create(TestApp app, Map<String, Object> form) {
        JsonObject progress = post(app, "/plugins/servlet/baselines/create", form);
        // On failure the message shows both the form and the last progress reply.
        assertEquals(100, progress.get("percentageComplete").getAsInt(), form + " " + progress);
    }

    /** Posts as alice with a new operation id and returns that operation's progress when it ends. */
    static JsonObject post(TestApp app, String path, Map<String, ?> form) {
        String operationId = UUID.randomUUID().toString();
        Map<String, Object> request = new HashMap<>(form);
        request.put("operationId", operationId);
        TestApp.Reply reply = app.post(path, "alice", request);
        assertEquals(200, reply.status, reply.body);
        JsonObject progress = null;
        // Polls at most 200 times, 50 ms apart, for about ten seconds in all. If neither condition
        // is reached, the last reply is returned anyway, and create's check for 100 then fails.
        for (int i = 0; i < 200; i++) {
            progress = JsonParser.parseString(app.get("/rest/baselines/1.0/progressService/getProgress?operationId=" + operationId, "alice").body).getAsJsonObject();
            if (progress.get("isFailed").getAsBoolean() || progress.get("percentageComplete").getAsInt() == 100) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes an unchecked exception, so the test fails instead
                // of polling on.
                throw new IllegalStateException(e);
            }
        }
        return progress;
    }

    /** The stored baseline's pages in order, each with its version and its attachments. */
    static String contents(TestApp app, String spaceKey, String name) {
        // Flattens the baseline as "title version [attachment version, ...]". For example, Guide
        // at 2 with one attachment gives "Guide 2 [diagram.png 1]", and a page with no attachments
        // gives "Home 2 []".
        return app.bean(BaselineService.class).getBaseline(space(app, spaceKey), name, BaselineDocumentTypeQuery.ANY_DOCUMENT)
                .getPages().stream().map(page -> page.getTitle() + " " + page.getVersion() + page.getAttachments().stream()
                        .map(attachment -> attachment.getTitle() + " " + attachment.getVersion()).collect(Collectors.joining(", ", " [", "]")))
                .collect(Collectors.joining(", "));
    }

    static Space space(TestApp app, String key) {
        return Registry.get(SpaceManager.class).getSpace(key);
    }

    private String pageId(String title) {
        // The first DOC page with exactly this title; orElseThrow fails the test when there is
        // none.
        return Registry.get(PageManager.class).getPages(space(app, "DOC"), true).stream()
                .filter(page -> page.getTitle().equals(title)).findFirst().orElseThrow().getIdAsString();
    }
}
