/*
 * Holds the fields that every baseline document shares, namely the id, title, path, version, URL
 * and creation date, as plain mutable state behind the BaselineDocument getters and setters. The
 * protected constructor sets all six values at once. The setters may replace any of them later,
 * and nothing is validated, so null or empty values are stored and returned exactly as given.
 */
package tr.com.privelia.plugin.dto.impl;

import java.util.Date;

import tr.com.privelia.plugin.dto.BaselineDocument;

/**
 * The fields shared by baseline pages and attachments. Subclasses give the type.
 */
public abstract class BaselineDocumentImpl implements BaselineDocument {

    private String id;
    private String title;
    private String path;
    private String version;
    private String url;
    /**
     * The Date reference is stored and returned without a copy, so a caller that mutates a Date it
     * passed in or got back changes this document's creation date as well.
     */
    private Date creationDate;

    protected BaselineDocumentImpl(String id, String title, String path, String version, String url, Date creationDate) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.version = version;
        this.url = url;
        this.creationDate = creationDate;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public void setCreationDate(Date creationDate) {
        // This keeps the caller's own Date object too, so later changes to that object show up
        // here.
        this.creationDate = creationDate;
    }
}
