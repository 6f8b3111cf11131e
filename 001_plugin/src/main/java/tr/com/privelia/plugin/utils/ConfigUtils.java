/*
 * Reads settings from a baselines.properties file, looking first in the Confluence local home and
 * then in the shared home. The file is loaded on the first read and kept in cachedProperties for
 * the life of the instance, so later edits to it are not seen. If neither home holds the file, an
 * empty set is cached and every lookup yields the caller's default. The typed readers all go
 * through readPropertyValue and fall back to their default when a key is absent or the file cannot
 * be read.
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.confluence.setup.BootstrapManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtils {

    private static final Logger logger = LoggerFactory.getLogger(ConfigUtils.class);

    private static final String PROPERTIES_FILENAME = "baselines.properties";

    private BootstrapManager bootstrapManager;

    /**
     * Stays null until a load succeeds. If loading throws IOException, nothing is cached, so the
     * next read tries the file again.
     */
    private Properties cachedProperties;

    public ConfigUtils(BootstrapManager bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    private Optional<String> getPropertiesFilePath() {
        // The local home takes precedence, so when both homes hold the file the shared copy is
        // ignored.
        String propertiesFile = Paths.get(bootstrapManager.getLocalHome().getPath(), PROPERTIES_FILENAME).toString();
        if (FileUtils.fileExists(propertiesFile)) {
            logger.debug("File found in: {}", propertiesFile);
            return Optional.of(propertiesFile);
        } else {
            propertiesFile = Paths.get(bootstrapManager.getSharedHome().getPath(), PROPERTIES_FILENAME).toString();
            if (FileUtils.fileExists(propertiesFile)) {
                logger.debug("File found in: {}", propertiesFile);
                return Optional.of(propertiesFile);
            }
        }
        return Optional.empty();
    }

    private Properties getProperties() throws IOException {

        if(cachedProperties == null) {
            Properties properties = new Properties();
            Optional<String> propertiesFilePath = getPropertiesFilePath();
            if(propertiesFilePath.isPresent()) {
                try (InputStream in = FileUtils.getFileInputStream(propertiesFilePath.get())) {
                    properties.load(in);
                }
            }
            cachedProperties = properties;
        }
        return cachedProperties;
    }

    public Optional<String> readPropertyValue(String propertyName) {

        try {
            Properties properties = getProperties();
            // ofNullable turns a missing key into an empty Optional, which the typed readers
            // replace with their default.
            return Optional.ofNullable(properties.getProperty(propertyName));
        } catch (IOException e) {
            logger.warn("Unexpected exception while opening properties file", e);
        }
        return Optional.empty();
    }

    public String readStringPropertyValue(String propertyName, String defaultValue) {

        return readPropertyValue(propertyName).orElse(defaultValue);
    }

    public int readIntPropertyValue(String propertyName, int defaultValue) {

        // "30" yields 30, while "30s" logs a warning and yields defaultValue.
        return readPropertyValue(propertyName).map(v -> {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException exception) {
                logger.warn("Provided property for property {} must be an integer value: {}", propertyName, v);
                return defaultValue;
            }
        }).orElse(defaultValue);
    }

    public boolean readBooleanPropertyValue(String propertyName, boolean defaultValue) {
        // Any present value other than "false", in any letter case, counts as true: "FALSE" gives
        // false, but "no" or "0" give true. defaultValue applies only when the key is missing.
        return readPropertyValue(propertyName).map(v -> !"false".equalsIgnoreCase(v)).orElse(defaultValue);
    }
}
