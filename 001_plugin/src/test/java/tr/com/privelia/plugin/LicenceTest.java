/*
 * Runs every screen and REST entry point on an unlicensed app as admin, so permissions cannot
 * explain a refusal. GET screens must show the licence text. POST screens may show it or answer
 * 403. The two REST calls must answer 403.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Without a licence every screen shows the licence page and the REST calls refuse.
 */
class LicenceTest {

    /**
     * Text that appears only on the licence page, used to recognise it inside any rendered screen.
     */
    private static final String LICENCE_PAGE = "no valid licence";

    @Test
    void everyScreenShowsTheLicencePageAndRestRefuses() {
        TestApp app = TestApp.unlicensed();
        String servlet = "/plugins/servlet/baselines";
        for (String screen : new String[] {"/main?spaceKey=DOC", "/create?spaceKey=DOC", "/config"}) {
            assertTrue(app.get(servlet + screen, "admin").body.contains(LICENCE_PAGE), screen);
        }
        Map<String, String> form = Map.of("space", "DOC", "baseline", "B", "selectedBaselines", "B");
        for (String screen : new String[] {"/view", "/compare", "/delete"}) {
            TestApp.Reply reply = app.post(servlet + screen, "admin", form);
            // A POST screen passes either way, and the reply is included in the failure message to
            // show which it got.
            assertTrue(reply.body.contains(LICENCE_PAGE) || reply.status == 403, screen + ": " + reply);
        }
        assertEquals(403, app.postJson("/rest/baselines/1.0/baselineService/createBaseline", "admin", "{}").status);
        assertEquals(403, app.get("/rest/baselines/1.0/exportService/createPdfForBaseline?baselineName=B&spaceKey=DOC", "admin").status);
    }
}
