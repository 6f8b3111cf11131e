/*
 * Builds a baseline on a fresh app whose baseline content is split into uncompressed parts, then
 * checks that reading its contents, viewing it, comparing it and deleting it all still work across
 * the split. The page size of three makes the five stored documents span two parts.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import tr.com.privelia.plugin.baseline.BaselineService;

/**
 * The jobs with a baseline's content stored uncompressed in parts of three documents.
 */
class BaselinePartsTest {

    @Test
    void jobsWorkWithContentInSeveralUncompressedParts() {
        Properties properties = new Properties();
        properties.setProperty("baselines.persistence.content.pagesize", "3");
        properties.setProperty("baselines.persistence.content.compress", "false");
        // TestApp.fresh takes the properties, unlike the shared TestApp.get used by the other
        // tests, so the part size and compression set here shape this baseline's storage.
        TestApp app = TestApp.fresh(properties);
        // five documents: parts of three and two
        BaselineJobsTest.create(app, BaselineJobsTest.dateBased("June", "2024-06-15 00:00:00"));
        // Five entries make the two parts: Home, Guide, diagram.png, Install and setup.txt; each
        // page shows its version and, in brackets, its attachments with their versions.
        assertEquals("Home 3 [], Guide 2 [diagram.png 2], Install 1 [setup.txt 2]", BaselineJobsTest.contents(app, "DOC", "June"));
        TestApp.Reply view = app.post("/plugins/servlet/baselines/view", "alice",
                Map.of("space", "DOC", "baseline", "June", "documentTypeQuery", "attachment"));
        assertTrue(view.body.contains("setup.txt"), view.body);
        // Comparing a single baseline must still run to a percentageComplete of 100.
        assertEquals(100, BaselineJobsTest.post(app, "/plugins/servlet/baselines/compare",
                Map.of("space", "DOC", "selectedBaselines", "June")).get("percentageComplete").getAsInt());
        assertEquals(200, app.post("/plugins/servlet/baselines/delete", "alice", Map.of("space", "DOC", "baseline", "June")).status);
        // An empty name list after the 200 reply shows that the delete removed June.
        assertTrue(app.bean(BaselineService.class).getBaselineNames(BaselineJobsTest.space(app, "DOC")).isEmpty());
    }
}
