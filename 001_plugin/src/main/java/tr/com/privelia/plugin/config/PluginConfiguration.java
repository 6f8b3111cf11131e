/*
 * Spring Java configuration that wires the plugin. It imports host Confluence, SAL, UPM and
 * plugin-framework services from OSGi, builds the app's own services on top of them, and exports
 * one listener back to OSGi. Because the class is a @Configuration, a call from one @Bean method
 * to another returns the container's single instance, so the imports are shared across factories.
 * Dependencies run from the imports through the info, database and date helpers up to the
 * baseline, PDF export and migration services. REST resources come in Jakarta and Javax pairs, and
 * the two conditions pick which member of each pair is created.
 */
package tr.com.privelia.plugin.config;

import static com.atlassian.plugins.osgi.javaconfig.ExportOptions.as;
import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.exportOsgiService;
import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.migration.app.listener.DiscoverableForgeListener;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.timezone.TimeZoneManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.BaselineServiceImpl;
import tr.com.privelia.plugin.condition.JakartaCondition;
import tr.com.privelia.plugin.condition.JavaxCondition;
import tr.com.privelia.plugin.database.BaselineBandanaDatabaseManager;
import tr.com.privelia.plugin.database.BaselineDatabaseManager;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.date.BaselineDateServiceImpl;
import tr.com.privelia.plugin.export.BaselineExportService;
import tr.com.privelia.plugin.export.BaselineExportServiceImpl;
import tr.com.privelia.plugin.extra.flyingpdf.ExportPermissionChecker;
import tr.com.privelia.plugin.extra.flyingpdf.FlyingSaucerXmlToPdfConverter;
import tr.com.privelia.plugin.extra.flyingpdf.InternalPdfExporterService;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportSemaphore;
import tr.com.privelia.plugin.extra.flyingpdf.PdfResourceManager;
import tr.com.privelia.plugin.extra.flyingpdf.config.DefaultPdfExportSettingsManager;
import tr.com.privelia.plugin.extra.flyingpdf.config.FontsDirectoryFontDao;
import tr.com.privelia.plugin.extra.flyingpdf.config.PdfExportFontManager;
import tr.com.privelia.plugin.extra.flyingpdf.html.ExportHtmlService;
import tr.com.privelia.plugin.extra.flyingpdf.html.ExportHtmlServiceImpl;
import tr.com.privelia.plugin.extra.flyingpdf.html.RenderedXhtmlBuilder;
import tr.com.privelia.plugin.extra.flyingpdf.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.extra.flyingpdf.util.ErrorMessages;
import tr.com.privelia.plugin.info.InfoService;
import tr.com.privelia.plugin.info.InfoServiceImpl;
import tr.com.privelia.plugin.migration.MigrationDataExportService;
import tr.com.privelia.plugin.migration.MigrationDataExportServiceImpl;
import tr.com.privelia.plugin.migration.MigrationListener;
import tr.com.privelia.plugin.rest.JakartaBaselineExportRestService;
import tr.com.privelia.plugin.rest.JakartaBaselineProgressRestService;
import tr.com.privelia.plugin.rest.JakartaBaselineRestService;
import tr.com.privelia.plugin.rest.JakartaGroupRestService;
import tr.com.privelia.plugin.rest.JakartaPagesService;
import tr.com.privelia.plugin.rest.JavaxBaselineExportRestService;
import tr.com.privelia.plugin.rest.JavaxBaselineProgressRestService;
import tr.com.privelia.plugin.rest.JavaxBaselineRestService;
import tr.com.privelia.plugin.rest.JavaxGroupRestService;
import tr.com.privelia.plugin.rest.JavaxPagesService;
import tr.com.privelia.plugin.services.PermissionServiceFactory;
import tr.com.privelia.plugin.utils.ConfigUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;

@Configuration
public class PluginConfiguration {
    private static final Logger log = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * Beans of this form construct nothing; each hands the container the host's OSGi service of
     * the named type, and the later factories reach it by calling the method.
     */
    @Bean
    public ApplicationProperties applicationProperties() {
        return importOsgiService(ApplicationProperties.class);
    }

    @Bean
    public TemplateRenderer templateRenderer() {
        return importOsgiService(TemplateRenderer.class);
    }

    @Bean
    public I18nResolver i18nResolver() {
        return importOsgiService(I18nResolver.class);
    }

    @Bean
    public UserManager userManager() {
        return importOsgiService(UserManager.class);
    }

    @Bean
    public LoginUriProvider loginUriProvider() {
        return importOsgiService(LoginUriProvider.class);
    }

    /**
     * PluginSettingsFactory feeds the database manager, the migration export, UserHasCondition and
     * every REST resource that takes constructor arguments.
     */
    @Bean
    public PluginSettingsFactory pluginSettingsFactory() {
        return importOsgiService(PluginSettingsFactory.class);
    }

    @Bean
    public PluginAccessor pluginAccessor() {
        return importOsgiService(PluginAccessor.class);
    }

    @Bean
    public PluginController pluginController(){return importOsgiService(PluginController.class);
    }

    @Bean
    public TransactionTemplate transactionTemplate(){
        return importOsgiService(TransactionTemplate.class);
    }

    /**
     * The license manager is passed only to the export and baseline REST resources.
     */
    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    public GateKeeper gateKeeper() {
        return importOsgiService(GateKeeper.class);
    }

    /**
     * Shared by baselineService and baselineExportService, so both submit work to the same task
     * manager.
     */
    @Bean
    public LongRunningTaskManager longRunningTaskManager() {
        return importOsgiService(LongRunningTaskManager.class);
    }

    /**
     * Three factories below build on this import: pdfExportSettingsManager,
     * baselineBandanaPersistenceManager and pdfExportFontManager.
     */
    @Bean
    public BandanaManager bandanaManager(){
        return importOsgiService(BandanaManager.class);
    }

    @Bean
    public SettingsManager settingsManager(){
        return importOsgiService(SettingsManager.class);
    }

    @Bean
    public DownloadResourceManager downloadResourceManager(){
        return importOsgiService(DownloadResourceManager.class);
    }
    
    /**
     * Used by configUtils, flyingPdfDocumentConverter, intermediateHtmlBuilder and
     * baselineExportService.
     */
    @Bean
    public BootstrapManager bootstrapManager(){
        return importOsgiService(BootstrapManager.class);
    }

    /**
     * The bean name comes from the method, so this Renderer is registered as xhtmlRenderer;
     * intermediateHtmlBuilder gets it by calling this method.
     */
    @Bean
    public Renderer xhtmlRenderer() {
        return importOsgiService(Renderer.class);
    }

    /**
     * Typed as ConfluenceWebResourceManager, the type PdfResourceManager's constructor takes.
     */
    @Bean
    public ConfluenceWebResourceManager webResourceManager() {
        return importOsgiService(ConfluenceWebResourceManager.class);
    }

    @Bean
    public ImportExportManager importExportManager() {
        return importOsgiService(ImportExportManager.class);
    }

    /**
     * Registered as apiSpaceService; this API-level SpaceService goes only to
     * internalPdfExporterService, while other beans use the SpaceManager import.
     */
    @Bean
    public SpaceService apiSpaceService() {
        return importOsgiService(SpaceService.class);
    }

    @Bean
    public PermissionManager permissionManager() {
        return importOsgiService(PermissionManager.class);
    }

    /**
     * Wraps the i18n resolver; pdfExportSemaphore gets its messages through this shared instance.
     */
    @Bean
    public ErrorMessages errorMessages() {
        return new ErrorMessages(i18nResolver());
    }

    @Bean
    public PageManager pageManager(){
        return importOsgiService(PageManager.class);
    }

    @Bean
    public SpaceManager spaceManager(){
        return importOsgiService(SpaceManager.class);
    }

    @Bean
    public UserAccessor userAccessor(){
        return importOsgiService(UserAccessor.class);
    }

    @Bean
    public FormatSettingsManager formatSettingsManager(){
        return importOsgiService(FormatSettingsManager.class);
    }

    @Bean
    public LocaleManager localeManager(){
        return importOsgiService(LocaleManager.class);
    }

    @Bean
    public TimeZoneManager timeZoneManager(){
        return importOsgiService(TimeZoneManager.class);
    }

    @Bean
    public AttachmentManager attachmentManager(){
        return importOsgiService(AttachmentManager.class);
    }

    @Bean
    public AccessModeService accessModeService(){
        return importOsgiService(AccessModeService.class);
    }

    /**
     * Built on the shared Bandana import and handed to RenderedXhtmlBuilder.
     */
    @Bean
    public DefaultPdfExportSettingsManager pdfExportSettingsManager() {
        return new DefaultPdfExportSettingsManager(bandanaManager());
    }

    /**
     * The app's own FontDao; pdfExportFontManager reads its fonts through this bean.
     */
    @Bean
    public FontsDirectoryFontDao pdfExportFontsDirectoryFontDao(){
        return new FontsDirectoryFontDao();
    }

    /**
     * Wraps the imported PermissionManager for internalPdfExporterService.
     */
    @Bean
    public ExportPermissionChecker exportPermissionChecker(){
        return new ExportPermissionChecker(permissionManager());
    }

    @Bean
    public ExportHtmlService exportHtmlService(){
        return new ExportHtmlServiceImpl(templateRenderer());
    }

    /**
     * Central service used by serviceAccessor, the migration export, the export service and the
     * baseline and pages REST resources. Its persistence bean is declared further down;
     * declaration order does not matter, because the call resolves through the container.
     */
    @Bean
    public BaselineService baselineService() {
        return new BaselineServiceImpl(pageManager(), baselineBandanaPersistenceManager(), permissionManager(), longRunningTaskManager());
    }

    /**
     * Registered as baselineBandanaPersistenceManager but typed as BaselineDatabaseManager.
     * Building it pulls in infoService, which pulls in configUtils and bootstrapManager.
     */
    @Bean
    public BaselineDatabaseManager baselineBandanaPersistenceManager(){
        return new BaselineBandanaDatabaseManager(pluginSettingsFactory(), bandanaManager(), transactionTemplate(), infoService());
    }

    /**
     * Shared by the database manager, the migration listener and the export service.
     */
    @Bean
    public InfoService infoService() {
        return new InfoServiceImpl(configUtils(),pluginAccessor());
    }

    @Bean
    public ConfigUtils configUtils(){
        return new ConfigUtils(bootstrapManager());
    }

    @Bean
    public BaselineDateService baselineDateService() {
        return new BaselineDateServiceImpl(userAccessor(), formatSettingsManager(), localeManager(), timeZoneManager());
    }
    /**
     * The imported PermissionManager first passes through PermissionManagerFactory. That result,
     * with SpaceManager, goes to PermissionServiceFactory, and the service it returns is what the
     * export REST resources receive.
     */
    @Bean
    public VersionSpecificPermissionService permissionService(){
        return PermissionServiceFactory.getVersionSpecificPermissionService(spaceManager(),
                PermissionManagerFactory.getPermissionManager(permissionManager()));
    }

    /**
     * Bundles six of the beans above into one object; no other factory in this class consumes it.
     */
    @Bean
    public ServiceAccessor serviceAccessor(){
        return new ServiceAccessor(pageManager(),spaceManager(),attachmentManager(),permissionManager(),baselineService(),baselineDateService());
    }

    /**
     * Built from plugin settings and the user accessor; no other factory here takes it.
     */
    @Bean
    public UserHasCondition userHasCondition(){
        return new UserHasCondition(pluginSettingsFactory(),userAccessor());
    }

    /**
     * Reads fonts through the app's own FontsDirectoryFontDao bean, not a host service, and feeds
     * flyingPdfDocumentConverter.
     */
    @Bean
    public PdfExportFontManager pdfExportFontManager() {
        return new PdfExportFontManager(pdfExportFontsDirectoryFontDao(), bandanaManager());
    }

    /**
     * Registered under the name flyingPdfDocumentConverter. It is the last stage of the PDF
     * pipeline that internalPdfExporterService assembles.
     */
    @Bean
    public FlyingSaucerXmlToPdfConverter flyingPdfDocumentConverter() {
        return new FlyingSaucerXmlToPdfConverter(settingsManager(), downloadResourceManager(),
                pdfExportFontManager(), bootstrapManager());
    }

    /**
     * Gathers plugin settings, spaces and baselines for the migration listener.
     */
    @Bean
    public MigrationDataExportService migrationDataExportService() {
        return new MigrationDataExportServiceImpl(pluginSettingsFactory(), spaceManager(),
                baselineService());
    }

    /**
     * Declared as DiscoverableForgeListener rather than MigrationListener, so the export bean
     * below can receive it by that type.
     */
    @Bean
    public DiscoverableForgeListener migrationListener() {
        return new MigrationListener(infoService(), migrationDataExportService());
    }

    /**
     * Spring injects the migrationListener bean as the parameter. The returned FactoryBean
     * publishes that same instance in OSGi under the DiscoverableForgeListener interface, so other
     * bundles can look it up by that interface.
     */
    @Bean
    public FactoryBean migrationListenerOsgi(DiscoverableForgeListener migrationListener){
        return exportOsgiService(migrationListener,as(DiscoverableForgeListener.class));
    }

    /**
     * Collects the renderer, settings, resource, HTML and i18n beans, producing the intermediate
     * HTML that the PDF converter consumes. pdfResourceManager is declared later and resolves
     * through the container like any other call.
     */
    @Bean
    public RenderedXhtmlBuilder intermediateHtmlBuilder(){
        return new RenderedXhtmlBuilder(xhtmlRenderer(), bootstrapManager(), settingsManager(), pdfExportSettingsManager(), pdfResourceManager(), exportHtmlService(), i18nResolver());
    }

    /**
     * Assembles the PDF pipeline: intermediateHtmlBuilder produces the HTML,
     * flyingPdfDocumentConverter turns it into PDF, and exportPermissionChecker and the space
     * service are used alongside.
     */
    @Bean
    public InternalPdfExporterService internalPdfExporterService(){
        return new InternalPdfExporterService(importExportManager(), intermediateHtmlBuilder(), flyingPdfDocumentConverter(), apiSpaceService(),i18nResolver(), exportPermissionChecker());
    }

    @Bean
    public PdfResourceManager pdfResourceManager(){
        return new PdfResourceManager(webResourceManager());
    }

    /**
     * The semaphore gets the shared ErrorMessages, so its failure messages are resolved through
     * the same i18n resolver.
     */
    @Bean
    public PdfExportSemaphore pdfExportSemaphore(){
        return new PdfExportSemaphore(errorMessages());
    }

    /**
     * Top of the export chain with eleven dependencies, including the PDF pipeline, the semaphore
     * and infoService. Each is the same singleton the other beans receive.
     */
    @Bean
    public BaselineExportService baselineExportService() {
        return new BaselineExportServiceImpl(internalPdfExporterService(),bootstrapManager(),pageManager(),baselineService()
                ,spaceManager(),longRunningTaskManager(),transactionTemplate(),pdfExportSemaphore(),importExportManager(),permissionManager(),infoService());
    }

        /**
         * Each REST resource below is declared twice with identical arguments. The conditions are
         * checked when bean definitions are registered, so which variant exists follows
         * JakartaMigrationSelector's answer for the running version. If reading or checking the
         * version throws, both conditions are false and neither variant of the pair is registered.
         */
        @Bean
        @Conditional(JakartaCondition.class)
        public JakartaBaselineExportRestService jakartaBaselineExportRestService() {
            return new JakartaBaselineExportRestService(baselineExportService(),pluginSettingsFactory(), pluginLicenseManager(), permissionService(), userAccessor());
        }

        /**
         * Javax twin of the export resource, with the same five dependencies.
         */
        @Bean
        @Conditional(JavaxCondition.class)
        public JavaxBaselineExportRestService javaxBaselineExportRestService() {
            return new JavaxBaselineExportRestService(baselineExportService(),pluginSettingsFactory(), pluginLicenseManager(), permissionService(), userAccessor());
        }

        /**
         * The progress resources take no constructor dependencies, so only the condition
         * distinguishes the pair.
         */
        @Bean
        @Conditional(JakartaCondition.class)
        public JakartaBaselineProgressRestService jakartaBaselineProgressRestService() {
            return new JakartaBaselineProgressRestService();
        }

        @Bean
        @Conditional(JavaxCondition.class)
        public JavaxBaselineProgressRestService javaxBaselineProgressRestService() {
            return new JavaxBaselineProgressRestService();
        }

        /**
         * this.userAccessor() goes through the same proxied call as userAccessor() elsewhere and
         * returns the shared import.
         */
        @Bean
        @Conditional(JakartaCondition.class)
        public JakartaBaselineRestService jakartaBaselineRestService() {
            return new JakartaBaselineRestService(pluginSettingsFactory(), pluginLicenseManager(), baselineService(), accessModeService(), this.userAccessor());
        }

        @Bean
        @Conditional(JavaxCondition.class)
        public JavaxBaselineRestService javaxBaselineRestService() {
            return new JavaxBaselineRestService(pluginSettingsFactory(), pluginLicenseManager(), baselineService(), accessModeService(), this.userAccessor());
        }

        /**
         * The group resources are likewise created with no dependencies.
         */
        @Bean
        @Conditional(JakartaCondition.class)
        public JakartaGroupRestService jakartaGroupRestService() {
            return new JakartaGroupRestService();
        }

        @Bean
        @Conditional(JavaxCondition.class)
        public JavaxGroupRestService javaxGroupRestService() {
            return new JavaxGroupRestService();
        }

        /**
         * The only REST pair that receives templateRenderer and baselineDateService, alongside
         * spaces, pages, baselines and permissions.
         */
        @Bean
        @Conditional(JakartaCondition.class)
        public JakartaPagesService jakartaPagesService() {
            return new JakartaPagesService(spaceManager(), pageManager(), templateRenderer(), pluginSettingsFactory(), baselineDateService(), baselineService(), permissionManager(), userAccessor());
        }

        /**
         * Javax twin of the pages resource, taking the same eight arguments in the same order.
         */
        @Bean
        @Conditional(JavaxCondition.class)
        public JavaxPagesService javaxPagesService() {
            return new JavaxPagesService(spaceManager(), pageManager(), templateRenderer(), pluginSettingsFactory(), baselineDateService(), baselineService(), permissionManager(), userAccessor());
        }

}
