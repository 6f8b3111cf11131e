/*
 * Drives the export REST service. The tests cover a PDF of one page version, a baseline PDF polled
 * until it is done, a semicolon CSV of a baseline, refusal of outsiders and of too-large
 * baselines, and the export semaphore's slot limit. Each direct export call answers with a
 * download path. The baseline PDF call answers with an export id instead, and its process reports
 * the path in status. download() fetches that path as alice, and pdfText() reads the PDF back page
 * by page. Only the last test carries an @Order; the others keep the default order, which runs
 * them before it.
 */
package tr.com.privelia.plugin.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Registry;
import tr.com.privelia.plugin.TestApp;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportSemaphore;

/**
 * The PDF and CSV export jobs through the REST resource, signed in as alice (export groups, EXPORT
 * on DOC); each opens the file that the answered download path names.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportTest {

    /**
     * Ends in a slash, so each method name is appended directly.
     */
    private static final String EXPORT = "/rest/baselines/1.0/exportService/";

    /**
     * Every test instance gets the same shared app, so baselines created by one test stay visible
     * to later ones.
     */
    private final TestApp app = TestApp.get();

    @Test
    void pageVersionPdfHoldsThatVersionAndIsServedToItsUserOnly() throws Exception {
        // Guide is looked up among the current DOC pages only.
        Page guide = Registry.get(PageManager.class).getPages(Registry.get(SpaceManager.class).getSpace("DOC"), true)
                .stream().filter(p -> p.getTitle().equals("Guide")).findFirst().orElseThrow();
        // The reply body is the download path of the PDF for version 1.
        String path = app.get(EXPORT + "createPdf?pageId=" + guide.getId() + "&pageVersion=1&spaceKey=DOC", "alice").body;

        String text = pdfText(download(path));
        assertTrue(text.contains("Guide") && text.contains("Guide version 1"), text);
        assertFalse(text.contains("Guide version 2"), text);
        // The same path must not be served to another user.
        assertNotEquals(200, app.get(path, "bob").status);
    }

    /** The baseline's name holds the temp folder's name, which the download path must keep. */
    @Test
    void baselinePdfHoldsEveryBaselinedPageAndReportsItsPath() throws Exception {
        createBaseline(app, "Contemporary");
        // Baseline PDFs run in the background; the body here is an export id, not a path.
        String exportId = app.get(EXPORT + "createPdfForBaseline?baselineName=Contemporary&spaceKey=DOC", "alice").body;

        JsonObject process = null;
        // Polls at most 100 times, 100 ms apart (about 10 seconds), and stops once
        // percentageComplete reaches 100; process is null only before the first poll.
        for (int i = 0; i < 100 && (process == null || process.get("percentageComplete").getAsInt() < 100); i++) {
            Thread.sleep(100);
            process = JsonParser.parseString(app.get(EXPORT + "getProcess?exportId=" + exportId, "alice").body)
                    .getAsJsonObject();
        }
        assertTrue(process.get("isCompletedSuccessfully").getAsBoolean(), process.toString());
        // On success, status holds the download path.
        String text = pdfText(download(process.get("status").getAsString()));
        for (String body : List.of("Home version 2", "Guide version 2", "Install version 1")) {
            assertTrue(text.contains(body), text);
        }
        // The baseline holds only Home, Guide and Install, so this DOC page must be missing.
        assertFalse(text.contains("Release Notes"), text);
        assertTrue(app.get("/plugins/servlet/baselines/export-progress?exportId=" + exportId, "alice").body
                .contains("Contemporary"));
    }

    @Test
    void baselineCsvListsItsDocumentsQuoted() throws Exception {
        createBaseline(app, "Csv");
        String path = app.get(EXPORT + "createCsv?baselineName=Csv&spaceKey=DOC&separatorType=csv_semicolon", "alice").body;

        byte[] bytes = download(path);
        // 0xEF is the first byte of the UTF-8 byte order mark EF BB BF, which is why decoding
        // starts at offset 3.
        assertEquals(0xef, bytes[0] & 0xff);
        List<String> rows = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).lines().toList();
        assertEquals("\"title\";\"type\";\"location\";\"version\";\"date\";\"url\"", rows.get(0));
        // Six rows are the header plus five documents.
        assertEquals(6, rows.size(), rows.toString()); // Home, Guide, Install, diagram.png, setup.txt
        assertTrue(rows.stream().anyMatch(r -> r.startsWith("\"Install\";") && r.contains(";\"1\";")), rows.toString());
    }

    /** Last: a fresh app takes the host registry over from the shared one. */
    @Test
    @Order(Integer.MAX_VALUE)
    void refusesOutsidersTooLargeBaselinesAndAnswersUnknownIds() throws Exception {
        // These requests are refused for bob even though the Csv baseline exists.
        assertEquals(403, app.get(EXPORT + "createPdfForBaseline?baselineName=Csv&spaceKey=DOC", "bob").status);
        assertEquals(403, app.get(EXPORT + "createCsv?baselineName=Csv&spaceKey=DOC&separatorType=csv_semicolon", "bob").status);
        // An unknown export id, or no id at all, still answers 200 rather than an error status.
        TestApp.Reply unknown = app.get(EXPORT + "getProcess?exportId=" + UUID.randomUUID(), "alice");
        assertEquals(200, unknown.status);
        assertEquals(200, app.get(EXPORT + "getProcess", "alice").status);

        Properties properties = new Properties();
        // The limit is 2 and the baseline holds three pages, so the request is refused with 400
        // and a message naming the limit.
        properties.setProperty("baselines.export.pdf.maxpagecount", "2");
        TestApp small = TestApp.fresh(properties);
        createBaseline(small, "Large");
        TestApp.Reply refused = small.get(EXPORT + "createPdfForBaseline?baselineName=Large&spaceKey=DOC", "alice");
        assertEquals(400, refused.status);
        assertTrue(refused.body.contains("2"), refused.body);
    }

    @Test
    void semaphoreRefusesWhenEverySlotIsTaken() {
        PdfExportSemaphore semaphore = app.bean(PdfExportSemaphore.class);
        // The one-slot array lets the lambda refer to itself. Each run calls semaphore.run again
        // until no slot is left, and the refusal then unwinds out through every level.
        Runnable[] nested = new Runnable[1];
        nested[0] = () -> semaphore.run(nested[0]);

        RuntimeException refused = assertThrows(RuntimeException.class, () -> semaphore.run(nested[0]));
        assertTrue(refused.getMessage().startsWith("Too many exports are running"), refused.getMessage());
        // This only succeeds if every slot taken during the nesting was released as the exception
        // unwound.
        semaphore.run(() -> { }); // every slot is given back
    }

    /** A date-based baseline of all DOC pages on 2024-05-15: Home v2, Guide v2, Install v1. */
    private static void createBaseline(TestApp app, String name) {
        // The JSON key is selectallpages, in lower case.
        TestApp.Reply reply = app.postJson("/rest/baselines/1.0/baselineService/createBaseline", "alice",
                "{\"spaceKey\":\"DOC\",\"baselineName\":\"" + name + "\",\"creationType\":\"date-based\","
                        + "\"baselineDate\":\"2024-05-15 00:00:00\",\"selectallpages\":\"true\"}");
        assertEquals(200, reply.status, reply.body);
    }

    /** The file that the host serves to alice under the download path. */
    private byte[] download(String downloadPath) {
        TestApp.Reply reply = app.get(downloadPath, "alice");
        assertEquals(200, reply.status, downloadPath);
        return reply.bytes;
    }

    private static String pdfText(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs through getNumberOfPages() inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
