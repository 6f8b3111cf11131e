/*
 * Drives the app through its HTTP entry points. A user without view permission on OPS gets the
 * rendered not-authorised template from the screen servlet and status 400 from the REST tree call,
 * while bob gets another page and 200. A baseline created through the create servlet finishes at
 * 100 percent and records alice as its creator.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.gson.JsonObject;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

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
        // Renders the template directly with an empty model, so the servlet's answer can be
        // compared with it as plain text.
        Registry.get(TemplateRenderer.class).render("/templates/baselineNotAuth.vm", new HashMap<>(), notAuth);
        String main = "/plugins/servlet/baselines/main?spaceKey=OPS";
        assertEquals(notAuth.toString(), app.get(main, "carol").body);
        assertNotEquals(notAuth.toString(), app.get(main, "bob").body);
        String tree = REST + "/pageService/renderTreeComponent?spaceKey=OPS";
        // REST refuses this user with 400, not 403.
        assertEquals(400, app.get(tree, "carol").status);
        assertEquals(200, app.get(tree, "bob").status);
    }

    @Test
    void backgroundTasksRunAsTheSignedInUserWithReadableProgress() {
        // A date-based baseline of every DOC page as of 2024-06-15; the servlet answers with the
        // task's progress as JSON.
        Map<String, String> form = Map.of("spaceKey", "DOC", "baselineName", "Tasks", "creationType", "date-based",
                "baselineDate", "2024-06-15 00:00:00", "selectAllPages", "true");
        JsonObject progress = BaselineJobsTest.post(app, "/plugins/servlet/baselines/create", form);
        assertFalse(progress.get("isFailed").getAsBoolean());
        assertEquals(100, progress.get("percentageComplete").getAsInt());
        // Looked up by space, name and any document type; the creator shows that the task ran as
        // the signed-in user.
        assertEquals("alice", app.bean(BaselineService.class).getBaseline(Registry.get(SpaceManager.class).getSpace("DOC"),
                "Tasks", BaselineDocumentTypeQuery.ANY_DOCUMENT).getCreator());
    }
}
