/*
 * Represents a page chosen by id, with a version string that defaults to "latest", plus a list
 * type holding such pages. Jackson can read JSON into it and skips unknown properties.
 * getListCollectionType supplies the type needed to read a JSON array straight into SelectedPages.
 * Equality uses both id and version, while SelectedPages can match by id alone or by id and exact
 * version.
 */
package tr.com.privelia.plugin.dto;

import java.util.ArrayList;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.TypeFactory;

import tr.com.privelia.plugin.utils.Utils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedPage {
    private String id;
    /**
     * A page built with no version, including through the one-argument constructor, keeps this
     * "latest" marker, which isLatestVersion tests for.
     */
    private String version = "latest";

    public SelectedPage() {
        // do nothing
    }

    public SelectedPage(String id) {
        this.id = id;
    }

    public SelectedPage(String id, String version) {
        this.id = id;
        this.version = version;
    }

    /**
     * Stores the number as text, so version 3 becomes "3" and is compared as a string from then
     * on.
     */
    public SelectedPage(String id, Integer version) {
        this.id = id;
        this.version = String.valueOf(version);
    }

    public static CollectionType getListCollectionType() {
        final TypeFactory typeFactory = TypeFactory.defaultInstance();
        return typeFactory.constructCollectionType(SelectedPages.class, SelectedPage.class);
    }

    public String getNonPrefixId() {
        return Utils.removePagePrefix(getId());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isLatestVersion() {
        return "latest".equals(version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SelectedPage that = (SelectedPage) o;
        return Objects.equals(id, that.id) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {

        return Objects.hash(id, version);
    }

    public static class SelectedPages extends ArrayList<SelectedPage> {
        public boolean containsWithId(SelectedPage selectedPage) {
            for (SelectedPage s : this) {
                // Matches on id only, so a stored page at version "2" counts as present for a
                // query at "latest"; every stored id must be non-null.
                if (s.getId().equals(selectedPage.getId())) {
                    return true;
                }
            }
            return false;
        }

        public boolean containsWithIdAndVersion(SelectedPage selectedPage) {
            for (SelectedPage s : this) {
                // Versions compare as exact text, so "latest" and "5" never match.
                if (s.getId().equals(selectedPage.getId()) && s.getVersion().equals(selectedPage.getVersion())) {
                    return true;
                }
            }
            return false;
        }
    }
}
