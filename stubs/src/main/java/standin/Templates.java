// Stands in for Confluence's template renderer and i18n resolver so the app can run here.
package standin;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.templaterenderer.RenderingException;
import com.atlassian.templaterenderer.TemplateRenderer;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders Velocity templates from the class path, and reads texts from the app's i18n properties.
 */
class Templates implements TemplateRenderer, I18nResolver {

    private static final Logger log = LoggerFactory.getLogger(Templates.class);

    private final VelocityEngine engine = new VelocityEngine();
    private final List<Properties> texts = new CopyOnWriteArrayList<>();

    Templates() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        engine.init();
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        try {
            Template template = engine.getTemplate(templateName, "UTF-8");
            template.merge(new VelocityContext(new HashMap<>(context)), writer);
            writer.flush();
        } catch (VelocityException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new RenderingException("Could not render " + templateName + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void render(String templateName, Writer writer) throws IOException {
        render(templateName, new HashMap<>(), writer);
    }

    /**
     * Reads location + ".properties" from the class path, e.g. i18n/baselines.
     */
    void addResource(String location) {
        String name = location.replace('.', '/') + ".properties";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : Templates.class.getClassLoader()).getResourceAsStream(name)) {
            if (in == null) {
                log.warn("No i18n resource {} on the class path.", name);
                return;
            }
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            texts.add(properties);
        } catch (IOException e) {
            log.warn("Could not read i18n resource {}.", name, e);
        }
    }

    /**
     * Texts come only from the base .properties files added here, first match in the order they
     * were added, with no locale lookup, unlike SAL's resolver, which picks texts for the current
     * user's locale.
     */
    @Override
    public String getText(String key) {
        for (Properties properties : texts) {
            String text = properties.getProperty(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }
}
