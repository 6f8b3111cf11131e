/*
 * Picks a gatekeeper for the running Confluence version: a Confluence9GateKeeper on 9.x and 10.x,
 * a Confluence7And8GateKeeper on 7.x and 8.x, otherwise null.
 */
package tr.com.privelia.plugin.extra.flyingpdf.gatekeeper;

import com.atlassian.confluence.util.GeneralUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.Confluence7And8GateKeeper;
import tr.com.privelia.plugin.Confluence9GateKeeper;
import tr.com.privelia.plugin.VersionSpecificGateKeeper;

public class VersionSpecificGateKeeperFactory {
    private static final Logger logger = LoggerFactory.getLogger(VersionSpecificGateKeeperFactory.class);

    /**
     * Provides the version specific gatekeeper based on the running Confluence version.
     * The provided version is only checked for null and logged.
     * Supported Confluence versions are Confluence 7, 8, 9, 10
     */
    public static VersionSpecificGateKeeper getGateKeeper(String confluenceVersion){
        logger.debug("Detected Confluence version: {}", confluenceVersion);

        if(confluenceVersion == null) {
            logger.error("Cannot determine Confluence version. Confluence Version is null");
            return null;
        } else if(GeneralUtil.getVersionNumber().startsWith("9") || GeneralUtil.getVersionNumber().startsWith("10")){
            logger.debug("Using Confluence9GateKeeper()");
            return new Confluence9GateKeeper();
        } else if(GeneralUtil.getVersionNumber().startsWith("7") || GeneralUtil.getVersionNumber().startsWith("8")){
            logger.debug("Using Confluence7And8GateKeeper()");
            return new Confluence7And8GateKeeper();
        }

        // Any other leading version, such as "6.15", falls through here, so callers must handle a
        // null gatekeeper.
        return null;
    }

}
