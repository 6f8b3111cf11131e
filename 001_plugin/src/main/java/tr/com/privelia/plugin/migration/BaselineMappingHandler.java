/*
 * Converts one server-side Baseline into a BaselineExport for cloud migration, replacing the
 * server space, page and attachment ids with the cloud ids from the lookup maps passed at
 * construction. Each lookup returns a MigrationMappingResult that holds either the cloud value or,
 * on a miss, the server value plus an error. handle collects those errors and logs one warning per
 * miss instead of failing. A handler is bound to one space and can be reused for every baseline of
 * that space.
 */
package tr.com.privelia.plugin.migration;

import com.atlassian.confluence.spaces.Space;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.migration.export.BaselineExport;

public class BaselineMappingHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineMappingHandler.class);

    private final Space space;
    /**
     * Keys are server ids as strings and values are cloud ids; this class only reads the maps.
     */
    private final Map<String, String> spaceMappings;
    private final Map<String, String> pageMappings;
    private final Map<String, String> attachmentMappings;

    public BaselineMappingHandler(Space space, Map<String, String> spaceMappings, Map<String, String> pageMappings, Map<String, String> attachmentMappings) {
        this.space = space;
        this.spaceMappings = spaceMappings;
        this.pageMappings = pageMappings;
        this.attachmentMappings = attachmentMappings;
    }

    /**
     * Builds the export field by field and keeps the document order of getAllDocuments; a missing
     * mapping does not stop the export.
     */
    public BaselineExport handle(Baseline source) {
        BaselineExport export = new BaselineExport();

        List<MigrationMappingResult.Error> errors = new ArrayList<>();

        export.setName(source.getName());
        // The id depends only on the name, so exporting the same baseline twice gives the same id.
        export.setId(generateBaselineId(source.getName()));

        MigrationMappingResult<String> spaceIdMapping = mapSpaceId();
        export.setSpaceId(spaceIdMapping.getMappedValue());
        if (!spaceIdMapping.getErrors().isEmpty()) {
            errors.addAll(spaceIdMapping.getErrors());
        }

        // Instant.toString writes the moment as ISO-8601 in UTC with a trailing Z, whatever the
        // server's time zone.
        export.setBaselineDate(source.getBaselineDate()
                .toInstant()
                .toString());

        export.setCreatedAt(source.getCreationDate()
                .toInstant()
                .toString());

        export.setContents(new ArrayList<>());

        for (BaselineDocument doc : source.getAllDocuments()) {
            BaselineExport.BaselineContent content = new BaselineExport.BaselineContent();
            // Throws UnsupportedOperationException for a type other than PAGE or ATTACHMENT,
            // including null, which aborts the whole baseline.
            MigrationMappingResult<String> documentIdMapping = mapDocumentId(doc.getId(), doc.getType());
            content.setId(documentIdMapping.getMappedValue());
            errors.addAll(documentIdMapping.getErrors());

            content.setTitle(doc.getTitle());
            content.setPath(doc.getPath());
            content.setVersion(doc.getVersion());

            MigrationMappingResult<String> urlMapping = mapDocumentUrl(doc.getId(), doc.getUrl(), doc.getType());
            content.setUrl(urlMapping.getMappedValue());
            errors.addAll(urlMapping.getErrors());

            content.setVersionCreatedAt(doc.getCreationDate()
                    .toInstant()
                    .toString());

            // Only PAGE and ATTACHMENT reach this line, because mapDocumentId above throws for any
            // other type.
            content.setType(doc.getType() == BaselineDocumentType.PAGE ? "page" : "attachment");

            export.getContents()
                    .add(content);
        }

        for (MigrationMappingResult.Error error : errors) {
            LOGGER.warn("Baseline '{}' of space {}: no cloud mapping for {} {}, the server value is exported.",
                    source.getName(), space.getKey(), error.getFieldName(), error.getFieldValue());
        }
        return export;
    }

    /**
     * The numeric server id is turned into a string to match the map keys; for example, id 98304
     * is looked up as "98304".
     */
    private MigrationMappingResult<String> mapSpaceId() {
        String spaceIdAtServer = String.valueOf(this.space.getId());

        if (spaceMappings.containsKey(spaceIdAtServer)) {
            return new MigrationMappingResult<>(spaceMappings.get(spaceIdAtServer));
        } else {
            return new MigrationMappingResult<>(spaceIdAtServer, new MigrationMappingResult.Error("projectKey", spaceIdAtServer));
        }
    }

    private MigrationMappingResult<String> mapDocumentId(String documentId, BaselineDocumentType type) {
        if (type == BaselineDocumentType.PAGE) {
            if (pageMappings.containsKey(documentId)) {
                return new MigrationMappingResult<>(pageMappings.get(documentId));
            } else {
                return new MigrationMappingResult<>(documentId, new MigrationMappingResult.Error("pageId", documentId));
            }
        } else if (type == BaselineDocumentType.ATTACHMENT) {
            if (attachmentMappings.containsKey(documentId)) {
                return new MigrationMappingResult<>(attachmentMappings.get(documentId));
            } else {
                return new MigrationMappingResult<>(documentId, new MigrationMappingResult.Error("attachmentId", documentId));
            }
        } else {
            throw new UnsupportedOperationException("Unknown document type: " + type);
        }
    }

    /**
     * A null URL maps to null with no error. Otherwise every occurrence of the server id inside
     * the URL is replaced by the cloud id: ".../pages/12345" with 12345 mapped to 678 becomes
     * ".../pages/678". Without a mapping, the URL is kept unchanged and an error is recorded.
     */
    private MigrationMappingResult<String> mapDocumentUrl(String documentIdOnServer, String documentUrl, BaselineDocumentType type) {
        if (documentUrl == null)
            return new MigrationMappingResult<>(null);

        String documentIdOnCloud = type == BaselineDocumentType.PAGE ?
                pageMappings.getOrDefault(documentIdOnServer, null) :
                attachmentMappings.getOrDefault(documentIdOnServer, null);

        if (documentIdOnCloud == null) {
            return new MigrationMappingResult<>(documentUrl, new MigrationMappingResult.Error("url", documentUrl));
        } else {
            String mappedUrl = documentUrl.replace(documentIdOnServer, documentIdOnCloud);
            return new MigrationMappingResult<>(mappedUrl);
        }
    }

    /**
     * MD5 of the UTF-8 name gives 16 bytes, which URL-safe Base64 without padding turns into a
     * 22-character id made of letters, digits, '-' and '_'. Equal names in different spaces
     * therefore get equal ids.
     */
    private String generateBaselineId(String baselineName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashBytes = md.digest(baselineName.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException("MD5 algorithm not available", e);
        }
    }
}
