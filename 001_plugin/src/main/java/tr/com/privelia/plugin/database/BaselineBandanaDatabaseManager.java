/*
 * Stores and reads document baselines for Confluence spaces in SAL plugin settings scoped by space
 * key, using Gson for the stored form. Each baseline has three kinds of entry: a metadata entry, a
 * create-request entry, and numbered content parts that hold slices of its document list. Every
 * key written is also appended to a per-space all-keys JSON list, which is the source for listing
 * names and for finding parts to delete. Reads first try a direct cast, then fall back to
 * reflection or JSON parsing, and map the stored objects to DTOs, paging through content parts for
 * the newer format. Bandana keys for a space are merged into the all-keys list until a re-read
 * confirms the merge, tracked in an in-memory set.
 */
package tr.com.privelia.plugin.database;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.dto.impl.BaselineAttachmentImpl;
import tr.com.privelia.plugin.dto.impl.BaselineImpl;
import tr.com.privelia.plugin.dto.impl.BaselinePageImpl;
import tr.com.privelia.plugin.dto.impl.BaselineSummaryImpl;
import tr.com.privelia.plugin.info.InfoService;
import tr.com.privelia.plugin.pojo.AttachmentPOJO;
import tr.com.privelia.plugin.pojo.BaseLinePOJO;
import tr.com.privelia.plugin.pojo.DateTypeAdapter;
import tr.com.privelia.plugin.pojo.Document;
import tr.com.privelia.plugin.pojo.PagePOJO;
import tr.com.privelia.plugin.pojo.v2.AttachmentPOJOv2;
import tr.com.privelia.plugin.pojo.v2.BaseLinePOJOv2;
import tr.com.privelia.plugin.pojo.v2.DocumentV2;
import tr.com.privelia.plugin.pojo.v2.DocumentV2Adapter;
import tr.com.privelia.plugin.pojo.v2.PagePOJOv2;
import tr.com.privelia.plugin.utils.CompressUtils;
import tr.com.privelia.plugin.utils.ListUtils;

/**
 * Instances share state only through plugin settings and the migratedSpaces set. The synchronized
 * key-list helpers lock on the instance, so two separate instances would not serialize their list
 * updates against each other.
 */
public class BaselineBandanaDatabaseManager implements BaselineDatabaseManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineBandanaDatabaseManager.class);

    /**
     * Only isBaselineNameTooLong checks against this limit; the write paths do not check it, so a
     * name must pass that check before persistBaseline for the limit to hold.
     */
    private static final int MAX_BANDANA_KEY_LENGTH = 100;

    /**
     * Also prefixes the all-keys list key, which is why getAllBaselineNames excludes that key by
     * exact match.
     */
    private static final String BASELINE_KEY_PREFIX = "baseline-";

    /**
     * A content key is this prefix, the encoded name, a dash and a zero-padded part number, e.g.
     * bslcontent-Q1!,.,!plan-03 for part 3 of 12.
     */
    private static final String CONTENT_KEY_PREFIX = "bslcontent-";

    private static final String CREATE_REQUEST_KEY_PREFIX = "bslrequest-";

    private static final String BASELINE_KEY_DELIMITER = "!,.,!"; // replaces spaces of baseline names in keys

    private final PluginSettingsFactory pluginSettingsFactory;

    private final BandanaManager bandanaManager;

    private final TransactionTemplate transactionTemplate;

    private final InfoService infoService;

    /**
     * Space keys whose Bandana keys have been merged and verified. It is held in memory only, so
     * it starts empty on each construction and the merge check runs again for every space after
     * that.
     */
    private final Set<String> migratedSpaces;

    /**
     * One instance serves both toJsonString and fromJsonString, so the DocumentV2 and Date
     * adapters apply alike to what is written and what is read back.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DocumentV2.class, new DocumentV2Adapter())
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();

    public BaselineBandanaDatabaseManager(PluginSettingsFactory pluginSettingsFactory,
                                          BandanaManager bandanaManager,
                                          TransactionTemplate transactionTemplate,
                                          InfoService infoService) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.bandanaManager = bandanaManager;
        this.transactionTemplate = transactionTemplate;
        this.infoService = infoService;
        // A concurrent set because getAllBaselineNames reads it and adds to it without holding the
        // instance lock.
        this.migratedSpaces = ConcurrentHashMap.newKeySet();
    }

    /**
     * Attempts to get the names of all baselines saved in the database for a space by checking the space's all-keys list
     * stored in the plugin settings component. If the locally stored list does not match with what's in Bandana, it tries
     * to sync both of them.
     *
     * @param space the space that baselines are sought
     * @return the names of all baselines in the database for the space
     */
    @Nonnull
    @Override
    public List<String> getAllBaselineNames(@Nonnull Space space) {
        // These settings are only passed on to the migration step; the key list itself is read
        // through getKeysForSpace.
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        List<String> keysForSpace = this.getKeysForSpace(space);
        // A space whose merge wrote keys but did not read back as the same set is not marked, so
        // the merge is tried again on the next call.
        if (!migratedSpaces.contains(space.getKey())) {
            final List<String> intendedKeysToSave = migrateKeysIfNeeded(space, settings, keysForSpace);
            // A null result means Bandana has no keys or none are missing, so there is nothing to
            // verify and the space is marked at once.
            if (intendedKeysToSave != null) {
                // The merged list is used right away, so names found only in Bandana are returned
                // even when the re-read differed.
                keysForSpace = intendedKeysToSave;
                if (verifyMigration(space, intendedKeysToSave)) {
                    migratedSpaces.add(space.getKey());
                }
            } else {
                migratedSpaces.add(space.getKey());
            }
        }
        // Only keys with the baseline prefix name baselines. Content and create-request keys are
        // dropped here, and so is the all-keys list, whose key has the same prefix.
        return keysForSpace.stream().filter(key -> key.startsWith(BASELINE_KEY_PREFIX) && !key.equals(prepareKeyForSpaceAllKeys(space))).map(this::convertToBaselineName).collect(Collectors.toList());
    }

    /**
     * Merges the space's Bandana keys into the all-keys list. Example: listed [baseline-A] and
     * Bandana [baseline-A, baseline-B] give keysToMigrate [baseline-B], and both keys are written.
     * The written list comes from a HashSet, so its order is not the earlier order. Returns null
     * when nothing is written. It is synchronized so it cannot interleave with the key-list sync
     * helpers on this instance.
     */
    private synchronized List<String> migrateKeysIfNeeded(Space space, PluginSettings settings, List<String> keysForSpace) {
        // Throws ClassCastException if the keys object returned for this context is not a List.
        final List<String> bandanaKeys = (List<String>) bandanaManager.getKeys(getContext(space));
        if (CollectionUtils.isEmpty(bandanaKeys)) {
            return null;
        }
        final Set<String> existingKeysInPluginSettings = CollectionUtils.isEmpty(keysForSpace) ? new HashSet<>() : new HashSet<>(keysForSpace);
        // Only keys absent from the stored list count; Bandana keys already listed cause no write.
        final List<String> keysToMigrate = bandanaKeys.stream().filter(key -> !existingKeysInPluginSettings.contains(key)).collect(Collectors.toList());
        if (keysToMigrate.isEmpty()) {
            return null;
        }
        // Adding to the set drops duplicates, so a key listed twice before the merge is written
        // once.
        existingKeysInPluginSettings.addAll(keysToMigrate);
        final List<String> intendedKeysToSave = new ArrayList<>(existingKeysInPluginSettings);
        settings.put(prepareKeyForSpaceAllKeys(space), toJsonString(intendedKeysToSave));
        return intendedKeysToSave;
    }

    /**
     * Re-reads the stored list and compares both as sets, so ordering and duplicates do not
     * matter; a null or empty re-read counts as the empty set.
     */
    private boolean verifyMigration(Space space, List<String> intendedKeysToSave) {
        final List<String> actualSavedKeys = this.getKeysForSpace(space);
        final Set<String> intendedSet = new HashSet<>(intendedKeysToSave);
        final Set<String> actualSet = CollectionUtils.isEmpty(actualSavedKeys) ? new HashSet<>() : new HashSet<>(actualSavedKeys);
        return intendedSet.equals(actualSet);
    }

    /**
     * Gets the specified amount of DocumentV2 POJOs belonging to the baseline and maps them into Baseline DTO.
     *
     * @param space a space
     * @param baselineName the name of the baseline
     * @param pageNumber the index of the DocumentV2s in the database, starting from zero
     * @param pageSize the amount of DocumentV2s to be mapped to the output
     * @param documentType the type of Documents to be included
     *
     * @return the Baseline DTO
     */
    @Nullable
    @Override
    public Baseline getBaseline(@Nonnull Space space, @Nonnull String baselineName, int pageNumber, int pageSize,
                                @Nonnull BaselineDocumentTypeQuery documentType) {
        // false loads the full object, including the size and per-part counts that v2 paging
        // needs.
        BaseLinePOJO baseLinePOJO = getBaselinePOJO(space, baselineName, false);
        if (baseLinePOJO == null) {
            return null;
        }
        // Objects parsed from JSON strings on the fallback path are built as BaseLinePOJOv2, so v2
        // data reaches this branch however it was read.
        if (baseLinePOJO instanceof BaseLinePOJOv2) {
            List<DocumentV2> documentPOJOs = getDocumentPojoV2List(space, (BaseLinePOJOv2) baseLinePOJO,
                    pageNumber, pageSize, documentType);
            return pojoV2ToDto((BaseLinePOJOv2) baseLinePOJO, documentPOJOs);
        } else {
            // v1 baselines keep all pages inline, so pageNumber, pageSize and documentType are not
            // applied here and the whole baseline is returned.
            return pojoV1ToDto(baseLinePOJO);
        }
    }

    /**
     * Returns all baseline dates and names belonging to the specified space.
     *
     * @param space a Confluence space
     * @return a list of BaselineSummarys
     */
    @Nonnull
    @Override
    public List<BaselineSummary> getBaselineSummaries(@Nonnull Space space) {
        // Goes through getAllBaselineNames, so listing summaries can also trigger the Bandana key
        // merge.
        final List<String> allBaselineNames = getAllBaselineNames(space);
        final List<BaselineSummary> baselineSummaries = new ArrayList<>();
        for (String baselineName : allBaselineNames) {
            // A name whose entry is missing or unreadable yields null and is left out, so the
            // result can be shorter than the name list.
            BaseLinePOJO baseLinePOJO = getBaselinePOJO(space, baselineName, true);
            if (baseLinePOJO != null) {
                BaselineSummary baselineSummary = new BaselineSummaryImpl(baseLinePOJO.getName(), baseLinePOJO.getBaselineDate(), baseLinePOJO.getCreateDate());
                baselineSummaries.add(baselineSummary);
            }
        }
        return baselineSummaries;
    }

    /**
     * Reads one baseline entry. With justSummary, only the name and both dates are copied into a
     * fresh plain BaseLinePOJO, so summaries never carry v2 part data.
     */
    private BaseLinePOJO getBaselinePOJO(Space space, String baselineName, boolean justSummary) {
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        // The name is encoded the same way as when it was written; a null value means there is no
        // baseline of that name in this space.
        final Object baselineAsObject = settings.get(generateBaselineBandanaKey(baselineName));
        if (baselineAsObject == null) {
            return null;
        }
        BaseLinePOJO baseLinePOJO = null;
        try {
            if (justSummary) {
                // persistBaseline writes a JSON string here, and a String can never be cast to
                // BaseLinePOJO, so entries written by it always take the catch path below.
                BaseLinePOJO fullBaselinePojo = (BaseLinePOJO) baselineAsObject;
                baseLinePOJO = new BaseLinePOJO();
                baseLinePOJO.setName(fullBaselinePojo.getName());
                baseLinePOJO.setBaselineDate(fullBaselinePojo.getBaselineDate());
                baseLinePOJO.setCreateDate(fullBaselinePojo.getCreateDate());
            } else {
                baseLinePOJO = (BaseLinePOJO) baselineAsObject;
            }
        } catch (ClassCastException e) {
            // Happens due to class loading problems after attempting a restart of the plugin without restarting Confluence.
            LOGGER.warn("Baseline could not be retrieved from database via the regular method. " +
                    "Trying secondary method. Please restart your Confluence system in order to solve this problem.");
            // Returns null if reflection fails, which callers treat as a missing baseline.
            baseLinePOJO = getBaselinePojoViaReflection(baselineAsObject, justSummary);
        }
        if (baseLinePOJO != null) { // fall back to the requested name when the stored name is blank
            if (baseLinePOJO.getName() == null || "".equals(baseLinePOJO.getName().trim())) {
                baseLinePOJO.setName(baselineName);
            }
        }
        return baseLinePOJO;
    }

    /**
     * Rebuilds a baseline from an object whose class may come from another class loader, by
     * calling its getters by name. A String is first parsed as BaseLinePOJOv2. Any reflective or
     * cast failure is logged and gives null.
     */
    private BaseLinePOJO getBaselinePojoViaReflection(Object baselineAsObject, boolean justSummary) {
        try {
            if (baselineAsObject instanceof String) {
                baselineAsObject = fromJsonString((String) baselineAsObject, new TypeToken<BaseLinePOJOv2>() {});
            }
            // Comparing class names rather than using instanceof still recognizes a v2 object
            // whose class came from another loader.
            boolean isV2 = BaseLinePOJOv2.class.getName().equals(baselineAsObject.getClass().getName());
            BaseLinePOJO baseLinePOJO = isV2 ? new BaseLinePOJOv2() : new BaseLinePOJO();
            final Class<?> baselineObjectClass = baselineAsObject.getClass();
            baseLinePOJO.setName((String) baselineObjectClass.getMethod("getName").invoke(baselineAsObject));
            baseLinePOJO.setBaselineDate((Date) baselineObjectClass.getMethod("getBaselineDate").invoke(baselineAsObject));
            baseLinePOJO.setCreateDate((Date) baselineObjectClass.getMethod("getCreateDate").invoke(baselineAsObject));
            // Summaries stop after the three shared fields.
            if (justSummary) {
                return baseLinePOJO;
            }
            baseLinePOJO.setCreator((String) baselineObjectClass.getMethod("getCreator").invoke(baselineAsObject));
            baseLinePOJO.setBaselineKey((String) baselineObjectClass.getMethod("getBaselineKey").invoke(baselineAsObject));
            baseLinePOJO.setSpace((String) baselineObjectClass.getMethod("getSpace").invoke(baselineAsObject));
            // v2 content lives in separate parts, so only the sizes and per-part counts are copied
            // and no pages are read.
            if (isV2) {
                ((BaseLinePOJOv2) baseLinePOJO).setTotalContentParts((Integer) baselineObjectClass.getMethod("getTotalContentParts").invoke(baselineAsObject));
                ((BaseLinePOJOv2) baseLinePOJO).setContentPageSize((Integer) baselineObjectClass.getMethod("getContentPageSize").invoke(baselineAsObject));
                ((BaseLinePOJOv2) baseLinePOJO).setPageCount((Integer) baselineObjectClass.getMethod("getPageCount").invoke(baselineAsObject));
                ((BaseLinePOJOv2) baseLinePOJO).setAttachmentCount((Integer) baselineObjectClass.getMethod("getAttachmentCount").invoke(baselineAsObject));
                ((BaseLinePOJOv2) baseLinePOJO).setPagesPerPart((int[]) baselineObjectClass.getMethod("getPagesPerPart").invoke(baselineAsObject));
                ((BaseLinePOJOv2) baseLinePOJO).setAttachmentsPerPart((int[]) baselineObjectClass.getMethod("getAttachmentsPerPart").invoke(baselineAsObject));
                return baseLinePOJO;
            }
            // v1 baselines carry their pages inline; a null list leaves the pages unset.
            List<Object> pageObjects = (List<Object>) baselineObjectClass.getMethod("getPages").invoke(baselineAsObject);
            if (pageObjects == null) {
                return baseLinePOJO;
            }
            final List<PagePOJO> baselinePages = new ArrayList<>();
            for (final Object pageAsObject : pageObjects) {
                final PagePOJO pagePOJO = new PagePOJO();
                final Class<?> pageObjectClass = pageAsObject.getClass();
                pagePOJO.setVersion((String) pageObjectClass.getMethod("getVersion").invoke(pageAsObject));
                pagePOJO.setUrl((String) pageObjectClass.getMethod("getUrl").invoke(pageAsObject));
                pagePOJO.setType((String) pageObjectClass.getMethod("getType").invoke(pageAsObject));
                pagePOJO.setTitle((String) pageObjectClass.getMethod("getTitle").invoke(pageAsObject));
                pagePOJO.setPagePath((String) pageObjectClass.getMethod("getPagePath").invoke(pageAsObject));
                pagePOJO.setPageId((String) pageObjectClass.getMethod("getPageId").invoke(pageAsObject));
                pagePOJO.setCreationDate((Date) pageObjectClass.getMethod("getCreationDate").invoke(pageAsObject));

                // A page class without getAttachments yields null, and the page then keeps no
                // attachment list.
                final List<Object> attachmentObjects = getAttachmentObjectsViaReflection(pageObjectClass, pageAsObject, pagePOJO.getPageId());

                if (attachmentObjects != null) {
                    final List<AttachmentPOJO> baselineAttachments = new ArrayList<>();
                    for (final Object attachmentAsObject : attachmentObjects) {
                        final AttachmentPOJO attachmentPOJO = new AttachmentPOJO();
                        final Class<?> attachmentObjectClass = attachmentAsObject.getClass();
                        attachmentPOJO.setVersion((String) attachmentObjectClass.getMethod("getVersion").invoke(attachmentAsObject));
                        attachmentPOJO.setUrl((String) attachmentObjectClass.getMethod("getUrl").invoke(attachmentAsObject));
                        attachmentPOJO.setType((String) attachmentObjectClass.getMethod("getType").invoke(attachmentAsObject));
                        attachmentPOJO.setTitle((String) attachmentObjectClass.getMethod("getTitle").invoke(attachmentAsObject));
                        attachmentPOJO.setPagePath((String) attachmentObjectClass.getMethod("getPagePath").invoke(attachmentAsObject));
                        attachmentPOJO.setId((String) attachmentObjectClass.getMethod("getId").invoke(attachmentAsObject));
                        attachmentPOJO.setCreationDate((Date) attachmentObjectClass.getMethod("getCreationDate").invoke(attachmentAsObject));
                        // Links back to the copied page so pojoV1ToDto can read the parent page
                        // id.
                        attachmentPOJO.setParentPage(pagePOJO);
                        baselineAttachments.add(attachmentPOJO);
                    }
                    pagePOJO.setAttachments(baselineAttachments);
                }
                baselinePages.add(pagePOJO);
            }
            baseLinePOJO.setPages(baselinePages);
            return baseLinePOJO;
        } catch (Exception e) {
            LOGGER.error("Could not retrieve baseline using reflection.", e);
            return null;
        }
    }

    /**
     * NoSuchMethodException is treated as a page stored without attachments and logged at debug
     * level; other failures are logged as errors. Both return null, so the page itself is still
     * kept.
     */
    private List<Object> getAttachmentObjectsViaReflection(Class<?> pageObjectClass, Object pageAsObject, String pageId) {
        List<Object> attachments = null;
        try {
            attachments = (List<Object>) pageObjectClass.getMethod("getAttachments").invoke(pageAsObject);
        } catch (NoSuchMethodException e) {
            LOGGER.debug("No attachments for page id: " + pageId + " found in baseline.", e); // normal
        } catch (Exception e) {
            LOGGER.error("An error other than NoSuchMethodException was thrown.", e);
        }
        return attachments;
    }


    /**
     * Fetches the required DocumentV2 items between a range specified by pageNumber and pageSize
     *
     * @param space a space
     * @param baseline POJOv2 of a baseline
     * @param pageNumber the index of the DocumentV2s in the database, starting from zero
     * @param pageSize the amount of DocumentV2s to be mapped to the output
     * @param documentType the type of Documents to be included
     *
     * @return a list of DocumentV2 POJOs
     */
    List<DocumentV2> getDocumentPojoV2List(Space space, BaseLinePOJOv2 baseline, int pageNumber, int pageSize,
                                           BaselineDocumentTypeQuery documentType) {
        // StoragePaging receives the per-part page and attachment counts stored with the baseline
        // and yields the part numbers to load. It also gives a start index within the first
        // fetched part and an inclusive end index within the last.
        StoragePaging paging = new StoragePaging(pageNumber, pageSize, documentType,
                baseline.getPagesPerPart(), baseline.getAttachmentsPerPart(), baseline.getContentPageSize());
        List<DocumentV2> documents = new ArrayList<>();
        List<Integer> partsToFetch = paging.getPartsToFetch();
        for (int i = 0; i < partsToFetch.size(); i++) {
            int partNo = partsToFetch.get(i);
            List<DocumentV2> contentPart = getContentPart(space, baseline, partNo);
            // Filtering happens before slicing, so the paging indices are applied to the filtered
            // list, counting only documents of the requested type within a part.
            if (documentType == BaselineDocumentTypeQuery.PAGE) {
                contentPart = contentPart.stream()
                        .filter(doc -> "page".equals(doc.getType())).collect(Collectors.toList());
            } else if (documentType == BaselineDocumentTypeQuery.ATTACHMENT) {
                contentPart = contentPart.stream()
                        .filter(doc -> "attachment".equals(doc.getType())).collect(Collectors.toList());
            }
            // Middle parts are taken whole; the first part starts at the paging offset, and the
            // last part ends at its end index. Example: parts [2,3], start 4 and end 1 take
            // documents 4 to the end of part 2, then documents 0 and 1 of part 3. With a single
            // part, both bounds apply to it.
            int startIndex = i == 0 ? paging.getStartIndexInFirstPart() : 0;
            // Adding 1 turns the inclusive end index into subList's exclusive bound; subList
            // throws if a bound exceeds the part's size.
            int endIndex = (i == (partsToFetch.size() - 1)) ? paging.getEndIndexInLastPart() + 1 : contentPart.size();
            documents.addAll(contentPart.subList(startIndex, endIndex));
        }
        return documents;
    }

    /**
     * Loads one content part; a missing entry gives an empty list rather than an error.
     */
    private List<DocumentV2> getContentPart(Space space, BaseLinePOJOv2 baseline, int partNo) {
        // totalContentParts fixes the zero padding, so the key matches the one persistBaseline
        // wrote for the same part.
        String key = generateContentBandanaKey(baseline.getName(), partNo, baseline.getTotalContentParts());
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        final Object contentPartAsObject = settings.get(key);
        if (contentPartAsObject == null) {
            return new ArrayList<>();
        }
        String contentJsonString;
        // Three stored forms are accepted: raw compressed bytes, a Base64 string of compressed
        // bytes as persistBaseline writes when compression is on, or plain JSON.
        if (contentPartAsObject instanceof byte[]) {
            contentJsonString = CompressUtils.decompress((byte[]) contentPartAsObject);
        } else if (CompressUtils.isBase64Encoded((String) contentPartAsObject)) {
            contentJsonString = CompressUtils.decompress(Base64.getDecoder().decode((String) contentPartAsObject));
        } else {
            contentJsonString = (String) contentPartAsObject;
        }
        // The DocumentV2 adapter on the shared Gson decides how each element is built; a parse
        // failure surfaces as a RuntimeException from fromJsonString.
        return fromJsonString(contentJsonString, new TypeToken<List<DocumentV2>>(){});
    }

    /**
     * Flattens v1 pages into one document list in which each page is followed by its own
     * attachments; a null attachment list on a page is treated as empty.
     */
    private Baseline pojoV1ToDto(BaseLinePOJO baseLinePOJO) {
        final List<BaselineDocument> baselineDocuments = new ArrayList<>();
        for (PagePOJO pagePOJO : baseLinePOJO.getPages()) {
            final List<BaselineAttachment> baselineAttachments = new ArrayList<>();
            List<AttachmentPOJO> pagePojoAttachments = pagePOJO.getAttachments();
            pagePojoAttachments = pagePojoAttachments == null ? new ArrayList<>() : pagePojoAttachments;
            for (AttachmentPOJO attachmentPOJO : pagePojoAttachments) {
                BaselineAttachment baselineAttachment = new BaselineAttachmentImpl(
                        attachmentPOJO.getId(),
                        attachmentPOJO.getTitle(),
                        attachmentPOJO.getPagePath(),
                        attachmentPOJO.getVersion(),
                        attachmentPOJO.getUrl(),
                        attachmentPOJO.getCreationDate(),
                        attachmentPOJO.getParentPage().getPageId()
                );
                baselineAttachments.add(baselineAttachment);
            }
            BaselinePage baselinePage = new BaselinePageImpl(
                    pagePOJO.getPageId(),
                    pagePOJO.getTitle(),
                    pagePOJO.getPagePath(),
                    pagePOJO.getVersion(),
                    pagePOJO.getUrl(),
                    pagePOJO.getCreationDate(),
                    baselineAttachments
            );
            baselineDocuments.add(baselinePage);
            // The attachments appear twice in the result: inside their page and again as
            // standalone documents after it.
            baselineDocuments.addAll(baselineAttachments);
        }
        return new BaselineImpl(
                baseLinePOJO.getName(),
                baseLinePOJO.getCreateDate(),
                baseLinePOJO.getBaselineDate(),
                baseLinePOJO.getSpace(),
                baseLinePOJO.getCreator(),
                baseLinePOJO.getBaselineKey(),
                baselineDocuments
        );
    }

    /**
     * Rebuilds the page-attachment grouping from the flat v2 list. Each attachment is added to the
     * list of the last page seen before it. An attachment that comes before any page, as when a
     * fetched slice starts mid-page, goes into the initial list that no page holds, yet it still
     * appears in the flat result.
     */
    private Baseline pojoV2ToDto(BaseLinePOJOv2 baseLinePOJO, List<DocumentV2> documentPOJOs) {
        final List<BaselineDocument> baselineDocuments = new ArrayList<>();
        List<BaselineAttachment> currentPageAttachments = new ArrayList<>();
        for (DocumentV2 document : documentPOJOs) {
            // Any document that is not a PagePOJOv2 is cast to AttachmentPOJOv2.
            if (document instanceof PagePOJOv2) {
                PagePOJOv2 pagePOJO = (PagePOJOv2) document;
                // A fresh list per page; the page DTO keeps this list, so attachments added later
                // still show up in it.
                currentPageAttachments = new ArrayList<>();
                baselineDocuments.add(new BaselinePageImpl(
                        pagePOJO.getId(),
                        pagePOJO.getTitle(),
                        pagePOJO.getPagePath(),
                        pagePOJO.getVersion(),
                        pagePOJO.getUrl(),
                        pagePOJO.getCreationDate(),
                        currentPageAttachments
                ));
            } else {
                AttachmentPOJOv2 attachmentPOJO = (AttachmentPOJOv2) document;
                BaselineAttachment attachment = new BaselineAttachmentImpl(
                        attachmentPOJO.getId(),
                        attachmentPOJO.getTitle(),
                        attachmentPOJO.getPagePath(),
                        attachmentPOJO.getVersion(),
                        attachmentPOJO.getUrl(),
                        attachmentPOJO.getCreationDate(),
                        attachmentPOJO.getPageId()
                );
                currentPageAttachments.add(attachment);
                baselineDocuments.add(attachment);
            }
        }
        // The page and attachment totals come from the stored metadata, not from the slice, so
        // they describe the whole baseline.
        return new BaselineImpl(
                baseLinePOJO.getName(),
                baseLinePOJO.getCreateDate(),
                baseLinePOJO.getBaselineDate(),
                baseLinePOJO.getSpace(),
                baseLinePOJO.getCreator(),
                baseLinePOJO.getBaselineKey(),
                baseLinePOJO.getPageCount(),
                baseLinePOJO.getAttachmentCount(),
                baselineDocuments
        );
    }

    /**
     * Deletes all items belonging to a space and baseline from the database by using the plugin settings component.
     * A removed key should be removed from the space's all-keys list which is stored locally in plugin settings storage.
     *
     * @param space the context
     * @param baselineName the name of the baseline to be deleted
     */
    @Override
    public void deleteBaseline(@Nonnull Space space, @Nonnull String baselineName) {
        // All removals run in one transaction, and the all-keys list is updated after each
        // removal.
        transactionTemplate.execute(() -> {
            final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
            settings.remove(generateBaselineBandanaKey(baselineName));
            syncKeysAfterBaselineDelete(space, generateBaselineBandanaKey(baselineName));
            settings.remove(generateCreateRequestBandanaKey(baselineName));
            syncKeysAfterBaselineDelete(space, generateCreateRequestBandanaKey(baselineName));
            // The list is read after the two removals above; content parts are found only through
            // this list, not by counting parts.
            final List<String> bandanaKeys = getKeysForSpace(space);
            final String prefix = generateContentBandanaKeyWithoutPartNo(baselineName);
            for (String bandanaKey : bandanaKeys) {
                // only "<prefix>-<part number>" belongs to this baseline, not other baselines sharing the prefix
                if (bandanaKey.startsWith(prefix) && bandanaKey.substring(prefix.length()).matches("-\\d+")) {
                    settings.remove(bandanaKey);
                    // Each removal rewrites the whole list, so there is one read and one write per
                    // part.
                    syncKeysAfterBaselineDelete(space, bandanaKey);
                }
            }
            return null;
        });
    }

    /**
     * Persists the baseline and create request to the database. The documents are partitioned in a certain size set
     * in the plugin's configuration. The keys of each part are saved in the space's all-keys list which is stored locally
     * in plugin settings storage. The contents can be compressed if the user has set so in plugin configuration.
     *
     * @param space the context
     * @param baseline the baseline to save
     * @param createRequest the create request pertaining to the baseline
     */
    @Override
    public void persistBaseline(@Nonnull Space space, @Nonnull Baseline baseline,
                                @Nonnull BaselineCreateRequest createRequest) {
        // Only metadata goes into the baseline entry; the documents are stored separately in
        // parts.
        final BaseLinePOJOv2 baselinePOJO = dtoToPojo(baseline);
        final int contentPageSize = infoService.getBaselineContentPageSize();
        // contentParts.size() becomes totalContentParts, which also fixes the padding width of
        // every part number.
        final List<List<Document>> contentParts = ListUtils.partition(dtoToDocumentPojoV2List(baseline), contentPageSize);
        final int totalContentParts = contentParts.size();
        baselinePOJO.setTotalContentParts(totalContentParts);
        baselinePOJO.setContentPageSize(contentPageSize);
        baselinePOJO.setPageCount(baseline.getTotalPageCount());
        baselinePOJO.setAttachmentCount(baseline.getTotalAttachmentCount());
        // The per-part counts by type are stored for StoragePaging on the read side. Example: a
        // part [page, attachment, attachment, page] gives 2 pages and 2 attachments. Documents
        // whose type is neither page nor attachment are counted in neither array.
        int[] pagesPerPart = new int[totalContentParts];
        int[] attachmentsPerPart = new int[totalContentParts];
        for (int i = 0; i < totalContentParts; i++) {
            List<Document> part = contentParts.get(i);
            pagesPerPart[i] = (int) part.stream().filter(doc -> "page".equals(doc.getType())).count();
            attachmentsPerPart[i] = (int) part.stream().filter(doc -> "attachment".equals(doc.getType())).count();
        }
        baselinePOJO.setPagesPerPart(pagesPerPart);
        baselinePOJO.setAttachmentsPerPart(attachmentsPerPart);
        // Read once, before the transaction, so every part of this baseline uses the same setting.
        final boolean compressContent = infoService.compressBaselineContent();
        transactionTemplate.execute(() -> {
            final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
            // Metadata is stored as a JSON string, which getBaselinePOJO reads through its
            // fallback path.
            settings.put(generateBaselineBandanaKey(baselinePOJO.getName()), toJsonString(baselinePOJO));
            // Each key is appended to the all-keys list right after its value is written, with no
            // presence check, so the list holds one entry per write of a key.
            syncKeysAfterBaselinePersist(space, generateBaselineBandanaKey(baselinePOJO.getName()));
            settings.put(generateCreateRequestBandanaKey(baselinePOJO.getName()), toJsonString(createRequest));
            syncKeysAfterBaselinePersist(space, generateCreateRequestBandanaKey(baselinePOJO.getName()));
            // Part numbers are 1-based: partNo is incremented before use, so the keys run from 1
            // to totalContentParts while the list index partNo - 1 runs from 0.
            int partNo = 0;
            while (partNo < totalContentParts) {
                partNo++;
                final String contentJsonString = toJsonString(contentParts.get(partNo - 1));
                // Compressed bytes are Base64-encoded so the stored value is a String;
                // getContentPart recognizes the Base64 form and decodes it before decompressing.
                final String content = compressContent ? Base64.getEncoder().encodeToString(CompressUtils.compress(contentJsonString)): contentJsonString;
                settings.put(generateContentBandanaKey(baselinePOJO.getName(), partNo, totalContentParts), content);
                syncKeysAfterBaselinePersist(space, generateContentBandanaKey(baselinePOJO.getName(), partNo, totalContentParts));
            }
            return null;
        });
    }

    /**
     * Checks if a baseline name is too long so that any of the three kinds of keys generated for a baseline
     * exceed the maximum key length in Bandana (100 characters)
     *
     * @param baselineName the name of the checkable baseline
     * @return true if the baseline name is too long, false otherwise
     */
    @Override
    public boolean isBaselineNameTooLong(@Nonnull String baselineName) {
        final String baselineKey = generateBaselineBandanaKey(baselineName);
        // 9999 forces a four-digit part number, the longest form this check allows for. Example: a
        // name of 84 characters with no spaces gives a content key of 11 + 84 + 1 + 4 = 100 and is
        // accepted, while 85 characters give 101 and are too long. Each space counts as five
        // characters once replaced by the delimiter.
        final String contentKey = generateContentBandanaKey(baselineName, 1, 9999);
        final String requestKey = generateCreateRequestBandanaKey(baselineName);
        return baselineKey.length() > MAX_BANDANA_KEY_LENGTH || contentKey.length() > MAX_BANDANA_KEY_LENGTH ||
                requestKey.length() > MAX_BANDANA_KEY_LENGTH;
    }

    /**
     * Bandana context for the space, used only to list keys during migration.
     */
    private static BandanaContext getContext(final Space space)
    {
        return new ConfluenceBandanaContext(space);
    }

    /**
     * Spaces become the delimiter, so the key contains no spaces; all other characters are kept as
     * they are.
     */
    private static String generateBaselineBandanaKey(String baselineName) {
        return BASELINE_KEY_PREFIX + baselineName.replace(" ", BASELINE_KEY_DELIMITER);
    }

    private static String generateContentBandanaKeyWithoutPartNo(String baselineName) {
        return CONTENT_KEY_PREFIX + baselineName.replace(" ", BASELINE_KEY_DELIMITER);
    }

    /**
     * The part number is padded to the digit count of totalParts, so reading and writing must pass
     * the same total.
     */
    private static String generateContentBandanaKey(String baselineName, int partNo, int totalParts) {
        return generateContentBandanaKeyWithoutPartNo(baselineName) + "-" + generatePartNumber(partNo, totalParts);
    }

    private static String generateCreateRequestBandanaKey(String baselineName) {
        return CREATE_REQUEST_KEY_PREFIX + baselineName.replace(" ", BASELINE_KEY_DELIMITER);
    }

    /**
     * Inverse of generateBaselineBandanaKey: drops the prefix and turns each delimiter back into a
     * space. replaceFirst takes a regex, but the prefix has no characters with special meaning
     * there. Example: baseline-Q1!,.,!plan becomes Q1 plan.
     */
    private String convertToBaselineName(String bandanaKey) {
        return bandanaKey.replaceFirst(BASELINE_KEY_PREFIX, "").replace(BASELINE_KEY_DELIMITER, " ");
    }

    /**
     * Example: space DOC gives baseline-DOC-all; because this shares the baseline prefix,
     * getAllBaselineNames must exclude it by equality.
     */
    private String prepareKeyForSpaceAllKeys(Space space) {
        return BASELINE_KEY_PREFIX + space.getKey() + "-all";
    }

    /**
     * Each call parses a fresh list from the stored JSON, or returns a new empty list when none is
     * stored, so callers may change the result freely. Gson yields null for a stored JSON null,
     * which syncKeysAfterBaselinePersist guards against.
     */
    private List<String> getKeysForSpace(Space space) {
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        // The cast holds because every writer here stores the list as a JSON string.
        final String allKeysJson = (String) settings.get(prepareKeyForSpaceAllKeys(space));
        return allKeysJson != null ? fromJsonString(allKeysJson, new TypeToken<List<String>>(){}) : new ArrayList<>();
    }

    /**
     * Read-modify-write of the list, synchronized on this instance so that concurrent calls here
     * do not lose each other's updates. List.remove drops only the first occurrence of the key. A
     * missing or empty list is left untouched.
     */
    private synchronized void syncKeysAfterBaselineDelete(Space space, String key) {
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        final List<String> keys = getKeysForSpace(space);
        if (!CollectionUtils.isEmpty(keys)) {
            keys.remove(key);
            settings.put(prepareKeyForSpaceAllKeys(space), toJsonString(keys));
        }
    }

    /**
     * Appends the key and rewrites the whole list under the same instance lock. When no list is
     * stored, getKeysForSpace returns a new empty one, so the first persist in a space creates the
     * list.
     */
    private synchronized void syncKeysAfterBaselinePersist(Space space, String key) {
        final PluginSettings settings = pluginSettingsFactory.createSettingsForKey(space.getKey());
        final List<String> keys = getKeysForSpace(space);
        if (keys != null) {
            keys.add(key);
            settings.put(prepareKeyForSpaceAllKeys(space), toJsonString(keys));
        }
    }

    /**
     * Copies only the metadata fields; the size and per-part fields are set afterwards by
     * persistBaseline.
     */
    private static BaseLinePOJOv2 dtoToPojo(Baseline baseline) {
        BaseLinePOJOv2 baseLinePOJO = new BaseLinePOJOv2();
        baseLinePOJO.setCreateDate(baseline.getCreationDate());
        baseLinePOJO.setBaselineDate(baseline.getBaselineDate());
        baseLinePOJO.setSpace(baseline.getSpaceKey());
        baseLinePOJO.setCreator(baseline.getCreator());
        baseLinePOJO.setName(baseline.getName());
        baseLinePOJO.setBaselineKey(baseline.getKeyword());
        return baseLinePOJO;
    }

    /**
     * Keeps the DTO order, so pages and attachments land in parts in the same sequence that
     * pojoV2ToDto uses to regroup attachments under the preceding page.
     */
    private static List<Document> dtoToDocumentPojoV2List(Baseline baseline) {
        List<BaselineDocument> baselineDocuments = baseline.getAllDocuments();
        final List<Document> documents = new ArrayList<>();
        for (BaselineDocument baselineDocument : baselineDocuments) {
            // Anything not typed PAGE is cast to BaselineAttachment.
            if (baselineDocument.getType() == BaselineDocumentType.PAGE) {
                BaselinePage baselinePage = (BaselinePage) baselineDocument;
                PagePOJOv2 pagePOJOv2 = new PagePOJOv2(
                        baselinePage.getTitle(), baselinePage.getPath(),
                        baselinePage.getVersion(), baselinePage.getUrl(),
                        baselinePage.getCreationDate(), baselinePage.getId()
                );
                documents.add(pagePOJOv2);
            } else {
                BaselineAttachment baselineAttachment = (BaselineAttachment) baselineDocument;
                AttachmentPOJOv2 attachmentPOJOv2 = new AttachmentPOJOv2(
                        baselineAttachment.getTitle(), baselineAttachment.getPath(),
                        baselineAttachment.getVersion(), baselineAttachment.getUrl(),
                        baselineAttachment.getCreationDate(), baselineAttachment.getId(),
                        baselineAttachment.getPageId()
                );
                documents.add(attachmentPOJOv2);
            }
        }
        return documents;
    }

    /**
     * Pads every part number to the digit count of the total, so all keys of one baseline share a
     * width. Example: totalParts 12 gives format %02d, and part 3 becomes 03; totalParts 9 gives
     * 3.
     */
    private static String generatePartNumber(int part, int totalParts) {
        int totalDigits = String.valueOf(totalParts).length();
        String format = "%0" + totalDigits + "d";
        return String.format(format, part);
    }

    /**
     * Serializes any object to JSON with the configured Gson instance.
     *
     * @param object any Object to convert to String
     * @return the object in String format
     */
    private String toJsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Public parse helper using the shared Gson. Any parse failure is rethrown wrapped in an
     * unchecked RuntimeException, so malformed stored JSON reaches callers as an exception rather
     * than as null.
     */
    public <T> T fromJsonString(String jsonString, TypeToken<T> typeToken) {
        try {
            final Type type = typeToken.getType();
            return gson.fromJson(jsonString, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
