/*
 * Holds one baseline for migration as string fields that are set one by one; the JSON written from
 * it uses the field names as keys, so renaming a field changes the output. Each page or attachment
 * of the baseline becomes one nested BaselineContent in contents.
 */
package tr.com.privelia.plugin.migration.export;

import java.util.List;

/**
 * One baseline as exported for migration, with cloud ids and ISO-8601 dates. Written to JSON by
 * its field names.
 */
public class BaselineExport {
    private String id;
    private String name;
    private String spaceId;
    /**
     * A version-based baseline has no date of its own, and the migration test expects
     * "1970-01-01T00:00:00Z" here, the epoch that DateTypeAdapter uses for "no date".
     */
    private String baselineDate;
    private String createdAt;
    /**
     * Stays null until setContents is called. getContents returns this same list, so changes made
     * to it show up in the export.
     */
    private List<BaselineContent> contents;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setBaselineDate(String baselineDate) {
        this.baselineDate = baselineDate;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public List<BaselineContent> getContents() {
        return contents;
    }

    public void setContents(List<BaselineContent> contents) {
        this.contents = contents;
    }

    /**
     * One page ("page") or attachment ("attachment") of the exported baseline.
     */
    public static class BaselineContent {
        private String id;
        private String title;
        private String path;
        private String version;
        private String url;
        private String versionCreatedAt;
        /**
         * Decides whether the entry is read as a page or as an attachment.
         */
        private String type;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersionCreatedAt(String versionCreatedAt) {
            this.versionCreatedAt = versionCreatedAt;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
