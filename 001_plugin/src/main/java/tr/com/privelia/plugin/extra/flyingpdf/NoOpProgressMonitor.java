/*
 * Supplies a PdfExportProgressMonitor whose shown callbacks return at once and keep no state, so
 * one instance can be reused wherever a monitor is required.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

/**
 * No Operation Progress Monitor. Implements all the methods of {@link PdfExportProgressMonitor} with empty method bodies.
 *
 */
public class NoOpProgressMonitor implements PdfExportProgressMonitor {

  @Override
  public void beginCalculationOfContentTree() {

  }

  /**
   * Any page count, including zero or negative, is ignored.
   */
  @Override
  public void completedCalculationOfPdfPages(final int numberOfPages) {

  }

  @Override
  public void beginHtmlToPdfConversion() {

  }

  /**
   * A null or empty download path is accepted and dropped.
   */
  @Override
  public void completed(final String downloadPath) {

  }

  @Override
  public void completedCalculationOfContentTree(final int numberOfPages) {

  }

  @Override
  public void completedExportedHtmlConversionForPage(final String pageTitle,
                                                     final String targetName) {

  }

  @Override
  public void performingHtmlToPdfConversionForPage(final String pageTitle) {

  }

  /**
   * Error messages are discarded, so this monitor keeps no record of failures.
   */
  @Override
  public void errored(final String message) {

  }

  @Override
  public void started() {

  }

}
