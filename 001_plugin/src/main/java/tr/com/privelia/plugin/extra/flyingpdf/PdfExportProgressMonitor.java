package tr.com.privelia.plugin.extra.flyingpdf;

/**
 * Interface to specify operation state of PDF exporter so one can track per export process.
 *
 */
public interface PdfExportProgressMonitor
{
    /**
     * Each method reports one stage of a single export, which ends with completed (the download path)
     * or errored.
     */
    void started();

    void beginCalculationOfContentTree();

    void completedCalculationOfPdfPages(int numberOfPages);

    void completedCalculationOfContentTree(int count);

    void completedExportedHtmlConversionForPage(String pageTitle, String targetName);

    void beginHtmlToPdfConversion();

    void performingHtmlToPdfConversionForPage(String pageTitle);

    void completed(String downloadPath);

    void errored(String errorMessage);
}
