/*
 * Sends the same request two ways and requires the same answer from both. The Javax twin is
 * reached over HTTP through the app. The Jakarta class is built by create, run under the chosen
 * user by as, and given a Mockito request from request and a mocked response whose status, body,
 * redirect and errors are captured. Servlets are compared on redirect target, error status, or
 * status plus body. REST resources are compared on status and entity text. Each call to as sets
 * the thread's authenticated user before the call and clears it afterwards, so calls need no set
 * order.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import standin.Registry;
import tr.com.privelia.plugin.rest.JakartaBaselineExportRestService;
import tr.com.privelia.plugin.rest.JakartaBaselineProgressRestService;
import tr.com.privelia.plugin.rest.JakartaBaselineRestService;
import tr.com.privelia.plugin.rest.JakartaGroupRestService;
import tr.com.privelia.plugin.rest.JakartaPagesService;
import tr.com.privelia.plugin.servlet.JakartaBaseLineCompareServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineConditionServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineCreateServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineDeleteServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineExportProgressServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineMainServlet;
import tr.com.privelia.plugin.servlet.JakartaBaseLineViewerServlet;
import tr.com.privelia.plugin.servlet.JakartaGetStartedServlet;

/**
 * Each Jakarta servlet and REST resource, given a Jakarta request through its adapters, answers as
 * its Javax twin does on the stand-in host (which serves Javax only, so Jakarta requests are mocks).
 */
class JakartaTwinsTest {
    /**
     * One shared app serves every case, so baselines and settings made by other tests are visible
     * here too.
     */
    private static final TestApp app = TestApp.get();
    private static final String REST = "/rest/baselines/1.0";

    /**
     * Each row gives the Jakarta servlet class, the HTTP method, the path under
     * /plugins/servlet/baselines/, the user, and the request parameters.
     */
    static Stream<Arguments> servlets() {
        return Stream.of(
                Arguments.of(JakartaBaseLineMainServlet.class, "GET", "main", "alice", Map.of("spaceKey", "DOC")),
                Arguments.of(JakartaBaseLineCreateServlet.class, "POST", "create", "alice", Map.of("spaceKey", "DOC")),
                Arguments.of(JakartaBaseLineViewerServlet.class, "POST", "view", "alice", Map.of("space", "DOC", "baseline", "none")),
                Arguments.of(JakartaBaseLineCompareServlet.class, "POST", "compare", "alice",
                        Map.of("space", "DOC", "selectedBaselines", "none")),
                Arguments.of(JakartaBaseLineDeleteServlet.class, "POST", "delete", "alice", Map.of("space", "DOC", "baseline", "none")),
                Arguments.of(JakartaBaseLineConditionServlet.class, "GET", "config", "admin", Map.of()),
                Arguments.of(JakartaBaseLineExportProgressServlet.class, "GET", "export-progress", "alice",
                        Map.of("exportId", UUID.randomUUID().toString())),
                Arguments.of(JakartaGetStartedServlet.class, "GET", "get-started", "alice", Map.of()));
    }

    @ParameterizedTest
    @MethodSource("servlets")
    void servletAnswersAsItsJavaxTwin(Class<? extends HttpServlet> type, String method, String path, String user,
                                      Map<String, String> params) throws Exception {
        String url = "/plugins/servlet/baselines/" + path;
        // A GET twin carries the parameters as a query string and a POST twin carries them as a
        // form, so both sides receive the same values.
        TestApp.Reply twin = "GET".equals(method) ? app.get(url + query(params), user) : app.post(url, user, params);

        // One-element arrays act as holders that the Mockito answers can write into. The status
        // starts at 200 because a servlet that never calls setStatus answers 200.
        int[] status = {200};
        String[] redirect = {null};
        StringWriter body = new StringWriter();
        HttpServletResponse resp = mock(HttpServletResponse.class);
        when(resp.getWriter()).thenReturn(new PrintWriter(body, true));
        doAnswer(i -> status[0] = i.getArgument(0)).when(resp).setStatus(anyInt());
        boolean[] error = {false};
        // Both sendError overloads set the flag, so an error is seen whichever one the servlet
        // calls.
        doAnswer(i -> error[0] = true).when(resp).sendError(anyInt(), anyString());
        doAnswer(i -> error[0] = true).when(resp).sendError(anyInt());
        doAnswer(i -> redirect[0] = i.getArgument(0)).when(resp).sendRedirect(anyString());
        as(user, () -> {
            create(type).service(request(method, params), resp);
            return null;
        });

        // Exactly one outcome is compared, in this order: redirect first, then error, then a
        // normal answer.
        if (redirect[0] != null) {
            assertEquals(twin.header("Location"), redirect[0]);
        } else if (error[0]) {
            // Requires the one-argument sendError with the twin's status code; for example, a twin
            // answering 403 must be matched by sendError(403).
            verify(resp).sendError(twin.status);
        } else {
            // For a normal answer the twin must not have redirected either, and status and body
            // must match exactly.
            assertNull(twin.header("Location"));
            assertEquals(twin.status, status[0]);
            assertEquals(twin.body, body.toString());
        }
    }

    @Test
    void restResourcesAnswerAsTheirJavaxTwins() throws Exception {
        // The same fresh random id goes to both sides.
        String operationId = UUID.randomUUID().toString();
        assertTwin(app.get(REST + "/progressService/getProgress?operationId=" + operationId, "alice"),
                as("alice", () -> create(JakartaBaselineProgressRestService.class).getProgress(operationId)));
        assertTwin(app.get(REST + "/groupService/searchGroups?query=conf&page=1", "admin"),
                as("admin", () -> create(JakartaGroupRestService.class).searchGroups("conf", 1, List.of())));
        assertTwin(app.postJson(REST + "/baselineService/createBaseline", "alice", "{}"),
                as("alice", () -> create(JakartaBaselineRestService.class).createBaseline("{}")));
        assertTwin(app.get(REST + "/exportService/createPdfForBaseline?baselineName=none&spaceKey=DOC", "bob"),
                as("bob", () -> create(JakartaBaselineExportRestService.class)
                        .createPdfForBaseline("none", "DOC", request("GET", Map.of()))));
        assertTwin(app.get(REST + "/pageService/renderTreeComponent?spaceKey=DOC", "alice"),
                as("alice", () -> create(JakartaPagesService.class).renderTreeComponent(request("GET", Map.of("spaceKey", "DOC")))));
    }

    private static void assertTwin(TestApp.Reply twin, Response response) {
        assertEquals(twin.status, response.getStatus());
        // Objects.toString turns a null entity into an empty string, so it matches an empty HTTP
        // body.
        assertEquals(twin.body, Objects.toString(response.getEntity(), ""));
    }

    /** Creates the resource by constructor injection: host services from the host, the app's own from its context. */
    private static <T> T create(Class<T> type) throws Exception {
        // Takes the first public constructor and fills each parameter by its type: types under
        // com.atlassian. come from Registry, and every other type comes from the app's bean of
        // that type.
        Constructor<?> constructor = type.getConstructors()[0];
        return type.cast(constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                .map(t -> t.getName().startsWith("com.atlassian.") ? Registry.get(t) : app.bean(t)).toArray()));
    }

    private static <T> T as(String user, Callable<T> call) throws Exception {
        // The user is cleared in finally, so a throwing call leaves no signed-in user on the
        // thread for the next case.
        AuthenticatedUserThreadLocal.set(app.host().user(user));
        try {
            return call.call();
        } finally {
            AuthenticatedUserThreadLocal.set(null);
        }
    }

    /**
     * Builds a request mock whose lookups all read the same parameters: getParameter returns the
     * single value, and getParameterValues and getParameterMap wrap each value in a one-element
     * array. Context path, URI and URL are fixed. Unstubbed methods return Mockito defaults, so
     * the session mock answers null for any attribute.
     */
    private static HttpServletRequest request(String method, Map<String, String> params) {
        Map<String, String[]> map = new HashMap<>();
        params.forEach((k, v) -> map.put(k, new String[]{v}));
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getMethod()).thenReturn(method);
        when(req.getParameter(anyString())).thenAnswer(i -> params.get(i.<String>getArgument(0)));
        when(req.getParameterValues(anyString())).thenAnswer(i -> map.get(i.<String>getArgument(0)));
        when(req.getParameterMap()).thenReturn(map);
        when(req.getContextPath()).thenReturn("");
        when(req.getRequestURI()).thenReturn("/plugins/servlet/baselines");
        when(req.getRequestURL()).thenAnswer(i -> new StringBuffer("http://localhost/plugins/servlet/baselines"));
        HttpSession session = mock(HttpSession.class);
        when(req.getSession()).thenReturn(session);
        return req;
    }

    private static String query(Map<String, String> params) {
        // An empty map gives an empty string, so no bare "?" is added. Otherwise only the values
        // are URL-encoded; for example, {spaceKey=DOC} becomes "?spaceKey=DOC".
        return params.isEmpty() ? "" : params.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&", "?", ""));
    }
}
