// Stands in for Confluence's plugin system and web server: it loads the app as Confluence would and serves it on localhost.
package standin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceStatus;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.migration.app.PaginatedMapping;
import com.atlassian.migration.app.gateway.AppCloudForgeMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.atlassian.migration.app.listener.DiscoverableForgeListener;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.user.Group;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.module.ModuleDescriptor.Version;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConfigurablePropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the stand-in host on localhost and loads the app from its atlassian-plugin.xml: the Spring
 * context from META-INF/spring, the servlets, REST resources, actions and web-items declared for this
 * Confluence version, the downloads that GateKeeper admitted, and an app migration for the exported
 * listener. Users sign in with HTTP Basic; no credentials is anonymous.
 */
public final class Start {
    private static final Logger log = LoggerFactory.getLogger(Start.class);

    private final Host host;
    private final ConfigurableApplicationContext context;
    private final Server server;
    private final List<WebItem> webItems = new ArrayList<>();

    /** A web-item of the space page; condition null for none. */
    private record WebItem(String labelKey, String link, BaseConfluenceCondition condition) {
    }

    /** One request handler of the host. */
    private interface Handler {
        void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        int port = 8090;
        File data = null;
        File home = new File("target/standin-home");
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); break;
                case "--data": data = new File(value); break;
                case "--home": home = new File(value); break;
                default: throw new IllegalArgumentException("Options: --port N, --data FILE, --home DIR; not " + args[i]);
            }
        }
        Host host;
        if (data == null) {
            host = Host.loadSample(home);
        } else {
            try (InputStream in = new FileInputStream(data)) {
                host = Host.load(in, home);
            }
        }
        start(port, host).server.join();
    }

    /**
     * Loads the app into the given host and serves it on localhost; port 0 takes a free port.
     */
    public static Start start(int port, Host host) {
        try {
            return new Start(port, host);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in Confluence could not start", e);
        }
    }

    private Start(int port, Host host) throws Exception {
        this.host = host;
        ClassLoader loader = Start.class.getClassLoader();
        Element plugin;
        try (InputStream in = loader.getResourceAsStream("atlassian-plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("No atlassian-plugin.xml on the class path");
            }
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        String version = GeneralUtil.getVersionNumber();
        log.info("Confluence {}: loading app {}", version, plugin.getAttribute("key"));
        host.installPlugin(plugin.getAttribute("key"), all(plugin, "version").get(0).getTextContent().trim());
        for (Element resource : all(plugin, "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                host.addI18nResource(resource.getAttribute("location"));
            }
        }
        context = new ClassPathXmlApplicationContext("classpath*:META-INF/spring/*.xml");

        ServletContextHandler web = new ServletContextHandler(ServletContextHandler.SESSIONS);
        web.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            ConfluenceUser user = signIn((HttpServletRequest) request, (HttpServletResponse) response);
            if (user == null && ((HttpServletResponse) response).getStatus() == 401) {
                return;
            }
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));

        for (Element module : all(plugin, "servlet")) {
            String className = module.getAttribute("class");
            if (!applies(module)) {
                continue;
            }
            try {
                Class<?> type = Class.forName(className, true, loader);
                if (!Servlet.class.isAssignableFrom(type)) {
                    log.info("Servlet {} chosen for Confluence {}; Jetty 9.4 serves javax servlets only, so it is not served", className, version);
                    continue;
                }
                Servlet servlet = (Servlet) create(type);
                for (Element pattern : all(module, "url-pattern")) {
                    String at = "/plugins/servlet" + pattern.getTextContent().trim();
                    web.addServlet(new ServletHolder(servlet), at);
                    log.info("Servlet {} at {}", className, at);
                }
            } catch (Exception | LinkageError e) {
                log.error("Servlet {} not loaded: {}", className, e.toString());
            }
        }

        for (Element module : all(plugin, "rest")) {
            if (!applies(module)) {
                continue;
            }
            String at = "/rest" + module.getAttribute("path") + "/" + module.getAttribute("version");
            ResourceConfig resources = new ResourceConfig().property(ServerProperties.WADL_FEATURE_DISABLE, true);
            // Every @Path bean of the app's context is served under each REST module, rather than
            // only the resources that module declares, so two modules would serve the same beans.
            for (Object bean : context.getBeansWithAnnotation(Path.class).values()) {
                resources.registerInstances(bean);
                log.info("REST resource {} at {}{}", bean.getClass().getName(), at, bean.getClass().getAnnotation(Path.class).value());
            }
            web.addServlet(new ServletHolder(new ServletContainer(resources)), at + "/*");
            for (String name : context.getBeanDefinitionNames()) {
                Class<?> type = context.getType(name);
                if (type != null && Arrays.stream(type.getAnnotations()).anyMatch(a -> a.annotationType().getName().equals("jakarta.ws.rs.Path"))) {
                    log.info("REST resource {} chosen for Confluence {}; Jersey 2 serves javax resources only, so it is not served", type.getName(), version);
                }
            }
        }

        List<Element> actionModules = all(plugin, "xwork");
        actionModules.addAll(all(plugin, "struts"));
        for (Element module : actionModules) {
            if (!applies(module)) {
                continue;
            }
            for (Element pack : all(module, "package")) {
                for (Element action : all(pack, "action")) {
                    String at = pack.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action";
                    try {
                        Class<?> type = Class.forName(action.getAttribute("class"), true, loader);
                        Method method = type.getMethod(action.getAttribute("method"));
                        Map<String, String> results = new HashMap<>();
                        for (Element result : all(action, "result")) {
                            results.put(result.getAttribute("name"), result.getTextContent().trim());
                        }
                        web.addServlet(holder((req, resp) -> runAction(type, method, results, req, resp)), at);
                        log.info("Action {}.{} at {}", type.getName(), method.getName(), at);
                    } catch (Exception | LinkageError e) {
                        log.error("Action {} not loaded: {}", at, e.toString());
                    }
                }
            }
        }

        for (Element item : all(plugin, "web-item")) {
            if (!applies(item)) {
                continue;
            }
            List<Element> conditions = all(item, "condition");
            try {
                BaseConfluenceCondition condition = conditions.isEmpty() ? null : (BaseConfluenceCondition)
                        create(Class.forName(conditions.get(0).getAttribute("class"), true, loader));
                webItems.add(new WebItem(all(item, "label").get(0).getAttribute("key"),
                        all(item, "link").get(0).getTextContent().trim(), condition));
                log.info("Web-item {} on the space page", item.getAttribute("key"));
            } catch (Exception | LinkageError e) {
                log.error("Web-item {} not loaded: {}", item.getAttribute("key"), e.toString());
            }
        }

        web.addServlet(holder(this::spacePage), "/spaces/*");
        web.addServlet(holder(this::download), "/download/*");
        web.addServlet(holder(this::migrate), "/admin/migrate");
        web.addServlet(holder(Start::login), "/login.action");

        // Binding to localhost keeps the server unreachable from other machines.
        server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(web);
        server.start();
        Registry.get(SettingsManager.class).getGlobalSettings().setBaseUrl("http://localhost:" + port());
        log.info("Confluence stand-in at http://localhost:{}", port());
    }

    public int port() {
        return ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The app's Spring context. */
    public ApplicationContext context() {
        return context;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            log.warn("Stopping the server failed", e);
        }
        context.close();
    }

    /**
     * The user of HTTP Basic credentials; null for none. Wrong credentials are answered with 401.
     */
    private ConfluenceUser signIn(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String auth = req.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        // Each request signs in from its own Basic header alone; unlike Confluence, there is no
        // login form and no signed-in session is kept between requests.
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        ConfluenceUser user = pair.length == 2 ? host.authenticate(pair[0], pair[1]) : null;
        if (user == null) {
            askForSignIn(resp);
        }
        return user;
    }

    private static void askForSignIn(HttpServletResponse resp) throws IOException {
        resp.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
        resp.setStatus(401);
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write("<html><body><p>Sign in with your user name and password.</p></body></html>");
    }

    private static void login(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String destination = req.getParameter("os_destination");
        // This login.action shows no form and checks no password itself: it relies on the Basic
        // sign-in the filter already did, and otherwise answers 401.
        if (AuthenticatedUserThreadLocal.get() == null) {
            askForSignIn(resp);
        } else if (destination != null) {
            resp.sendRedirect(destination);
        } else {
            resp.setContentType("text/html;charset=UTF-8");
            resp.getWriter().write("<html><body><p>Signed in as " + HtmlEscaper.escapeAll(AuthenticatedUserThreadLocal.getUsername(), false) + ".</p></body></html>");
        }
    }

    /**
     * Runs an action: sets the space key, calls the method and renders the template of its result.
     */
    private void runAction(Class<?> type, Method method, Map<String, String> results,
                           HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Object action = type.getConstructor().newInstance();
        String key = req.getParameter("key");
        // Only the key request parameter reaches the action, as key or spaceKey; unlike Struts in
        // Confluence, no other parameters are bound, no interceptors run and RequireSecurityToken
        // is not checked.
        setSpaceKey(action, key);
        String template = results.get((String) method.invoke(action));
        if (template == null) {
            resp.sendError(500, "No result template for this action's result");
            return;
        }
        Map<String, Object> velocity = new HashMap<>();
        velocity.put("action", action);
        Space space = key == null ? null : Registry.get(SpaceManager.class).getSpace(key);
        if (space != null) {
            velocity.put("space", space);
        }
        resp.setContentType("text/html;charset=UTF-8");
        Registry.get(TemplateRenderer.class).render(template, velocity, resp.getWriter());
    }

    private static void setSpaceKey(Object action, String key) {
        for (ConfigurablePropertyAccessor access : List.of(PropertyAccessorFactory.forBeanPropertyAccess(action),
                PropertyAccessorFactory.forDirectFieldAccess(action))) {
            for (String name : List.of("key", "spaceKey")) {
                if (access.isWritableProperty(name)) {
                    access.setPropertyValue(name, key);
                    return;
                }
            }
        }
    }

    /**
     * /spaces/KEY: the space's pages and the web-items whose conditions pass for the user.
     */
    private void spacePage(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String key = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        Space space = Registry.get(SpaceManager.class).getSpace(key);
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (space == null || !Registry.get(PermissionManager.class).hasPermission(user, Permission.VIEW, space)) {
            if (user == null) {
                askForSignIn(resp);
            } else {
                resp.sendError(404, "No such space, or you may not view it");
            }
            return;
        }
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.printf("<html><body><h1>%s</h1><ul>%n", HtmlEscaper.escapeAll(space.getName(), false));
        for (Page page : Registry.get(PageManager.class).getPages(space, true)) {
            out.printf("<li>%s</li>%n", HtmlEscaper.escapeAll(page.getTitle(), false));
        }
        out.println("</ul><ul>");
        for (WebItem item : webItems) {
            if (item.condition() == null || item.condition().isShownTo(user)) {
                // Only the text $space.key is replaced in the link, where Confluence renders the
                // whole link as a template with its context.
                String link = req.getContextPath() + item.link().replace("$space.key", space.getKey());
                out.printf("<li><a href=\"%s\">%s</a></li>%n", HtmlEscaper.escapeAll(link, false),
                        HtmlEscaper.escapeAll(Registry.get(I18nResolver.class).getText(item.labelKey()), false));
            }
        }
        out.println("</ul></body></html>");
    }

    /**
     * /download/export/X is X in the temp folder, other /download/Y is Y in the home; only for the
     * users that GateKeeper admitted.
     */
    private void download(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String rest = req.getPathInfo() == null ? "/" : req.getPathInfo();
        File file = rest.startsWith("/export/") ? new File(host.tempDir(), rest.substring(8))
                : new File(host.homeDir(), rest.substring(1));
        if (!host.mayDownload("/download" + rest, AuthenticatedUserThreadLocal.get()) || !file.isFile()) {
            resp.sendError(404);
            return;
        }
        String type = req.getServletContext().getMimeType(file.getName());
        resp.setContentType(type == null ? "application/octet-stream" : type);
        Files.copy(file.toPath(), resp.getOutputStream());
    }

    /**
     * POST /admin/migrate (system administrators): runs the exported migration listener against a
     * gateway that writes the app data to home/migration/ID.json when its stream closes, and answers
     * with that file; the export counts as complete only if the file was there when it was signalled.
     */
    private void migrate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        UserManager users = Registry.get(UserManager.class);
        if (!"POST".equals(req.getMethod())) {
            resp.sendError(405, "POST starts an app migration");
            return;
        }
        if (!users.isSystemAdmin(users.getRemoteUserKey())) {
            resp.sendError(403, "System administrators only");
            return;
        }
        DiscoverableForgeListener listener = Registry.get(DiscoverableForgeListener.class);
        if (listener == null) {
            resp.sendError(404, "No migration listener is exported");
            return;
        }
        String migrationId = UUID.randomUUID().toString();
        File file = new File(host.homeDir(), "migration/" + migrationId + ".json");
        boolean[] completed = {false};
        AppCloudForgeMigrationGateway gateway = new AppCloudForgeMigrationGateway() {
            @Override
            public OutputStream createAppData(String id) throws IOException {
                Files.createDirectories(file.getParentFile().toPath());
                return new ByteArrayOutputStream() {
                    private boolean closed;

                    /** Hands the data over once; closing again has no effect, as Closeable says. */
                    @Override
                    public void close() throws IOException {
                        if (!closed) {
                            closed = true;
                            Files.write(file.toPath(), toByteArray());
                        }
                    }
                };
            }

            @Override
            public void completeExport() {
                // Only records whether the file exists; the export is not sent anywhere.
                completed[0] = file.exists();
            }

            @Override
            public PaginatedMapping getPaginatedMapping(String namespace, int pageSize) {
                return mapping(namespace, pageSize);
            }
        };
        log.info("App migration {} started for {}", migrationId, listener.getServerAppKey());
        listener.onStartAppMigration(gateway, new MigrationDetailsV1(migrationId));
        log.info("App migration {}: {}", migrationId, completed[0] ? "export completed" : "export not completed");
        resp.setStatus(completed[0] ? 200 : 500);
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().write(file.getPath());
    }

    /**
     * The host's own ids of a namespace, each mapped to a cloud id, in pages of pageSize entries.
     */
    private static PaginatedMapping mapping(String namespace, int pageSize) {
        SpaceManager spaces = Registry.get(SpaceManager.class);
        PageManager pages = Registry.get(PageManager.class);
        List<String> ids = new ArrayList<>();
        // Only identity:group, confluence:space, confluence:page and confluence:attachment yield
        // entries; any other namespace gives a mapping with no entries.
        if ("identity:group".equals(namespace)) {
            for (Group group : Registry.get(UserAccessor.class).getGroupsAsList()) {
                ids.add("identity:group:name/" + group.getName());
            }
        }
        for (String key : spaces.getAllSpaceKeys(SpaceStatus.CURRENT)) {
            Space space = spaces.getSpace(key);
            if ("confluence:space".equals(namespace)) {
                ids.add(String.valueOf(space.getId()));
            }
            for (Page page : pages.getPages(space, true)) {
                if ("confluence:page".equals(namespace)) {
                    for (int v = 1; v <= page.getVersion(); v++) {
                        AbstractPage version = pages.getOtherVersion(page, v);
                        if (version != null) {
                            ids.add(version.getIdAsString());
                        }
                    }
                } else if ("confluence:attachment".equals(namespace)) {
                    for (Attachment attachment : page.getAttachments()) {
                        for (Attachment version : Registry.get(AttachmentManager.class).getAllVersions(attachment)) {
                            ids.add(version.getIdAsString());
                        }
                    }
                }
            }
        }
        return new PaginatedMapping() {
            private int next;
            private Map<String, String> page = Map.of();

            @Override
            public boolean next() {
                page = new LinkedHashMap<>();
                for (String id : ids.subList(Math.min(next, ids.size()), Math.min(next + pageSize, ids.size()))) {
                    // Cloud ids are name-based UUIDs of the namespace and id, so the same id maps
                    // to the same cloud id on every run, e.g. confluence:space/1 always gives one
                    // fixed UUID.
                    page.put(id, UUID.nameUUIDFromBytes((namespace + "/" + id).getBytes(StandardCharsets.UTF_8)).toString());
                }
                next += pageSize;
                return !page.isEmpty();
            }

            @Override
            public Map<String, String> getMapping() {
                return page;
            }
        };
    }

    /** Creates a class by constructor injection from the app's context. */
    private Object create(Class<?> type) {
        return context.getAutowireCapableBeanFactory().createBean(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    private static ServletHolder holder(Handler handler) {
        return new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
                try {
                    handler.handle(req, resp);
                } catch (IOException | ServletException | RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ServletException(e);
                }
            }
        });
    }

    /** Whether a module's restrict element admits this Confluence version, e.g. [7.0,10.0). */
    private static boolean applies(Element module) {
        for (Element restrict : all(module, "restrict")) {
            String range = restrict.getAttribute("version");
            if ("confluence".equals(restrict.getAttribute("application")) && !range.isEmpty()) {
                String[] ends = range.substring(1, range.length() - 1).split(",", -1);
                Version version = Version.parse(GeneralUtil.getVersionNumber());
                int low = ends[0].isBlank() ? 1 : version.compareTo(Version.parse(ends[0].trim()));
                int high = ends[1].isBlank() ? -1 : version.compareTo(Version.parse(ends[1].trim()));
                if (!(range.startsWith("[") ? low >= 0 : low > 0) || !(range.endsWith("]") ? high <= 0 : high < 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<Element> all(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
