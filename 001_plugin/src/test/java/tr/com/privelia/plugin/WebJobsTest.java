package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.Registry;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;

/**
 * Permission checks and background tasks, through the app as the stand-in host serves it.
 */
class WebJobsTest {
    private static final TestApp app = TestApp.get();
    private static final String REST = "/rest/baselines/1.0";

    @Test
    void userWithoutViewPermissionIsRefusedByScreensAndRest() throws Exception {
        StringWriter notAuth = new StringWriter();
        Registry.get(TemplateRenderer.class).render("/templates/baselineNotAuth.vm", new HashMap<>(), notAuth);
        String main = "/plugins/servlet/baselines/main?spaceKey=OPS";
        assertEquals(notAuth.toString(), app.get(main, "carol").body);
        assertNotEquals(notAuth.toString(), app.get(main, "bob").body);
        String tree = REST + "/pageService/renderTreeComponent?spaceKey=OPS";
        assertEquals(400, app.get(tree, "carol").status);
        assertEquals(200, app.get(tree, "bob").status);
    }

    @Test
    void backgroundTasksRunAsTheSignedInUserWithReadableProgress() throws Exception {
        String operationId = UUID.randomUUID().toString();
        Map<String, String> form = Map.of("spaceKey", "DOC", "baselineName", "Tasks", "creationType", "date-based",
                "baselineDate", "2024-06-15 00:00:00", "selectAllPages", "true", "operationId", operationId);
        assertEquals(200, app.post("/plugins/servlet/baselines/create", "alice", form).status);
        JSONObject progress = poll(() -> json(app.get(REST + "/progressService/getProgress?operationId=" + operationId, "alice").body),
                p -> p.getBoolean("isFailed") || p.getInt("percentageComplete") == 100);
        assertFalse(progress.getBoolean("isFailed"));
        assertEquals("alice", app.bean(BaselineService.class).getBaseline(Registry.get(SpaceManager.class).getSpace("DOC"),
                "Tasks", BaselineDocumentTypeQuery.ANY_DOCUMENT).getCreator());
    }

    private static JSONObject json(String body) {
        return new JSONObject(body);
    }

    private static JSONObject poll(Supplier<JSONObject> read, java.util.function.Predicate<JSONObject> done)
            throws InterruptedException {
        JSONObject last = read.get();
        for (int i = 0; i < 300 && !done.test(last); i++) {
            Thread.sleep(100);
            last = read.get();
        }
        return last;
    }
}
