package tr.com.privelia.plugin.extra.flyingpdf;

import java.util.concurrent.Semaphore;

import tr.com.privelia.plugin.extra.flyingpdf.util.ErrorMessages;

/**
 * Limits the exports that run at once to the number of processors. The work runs on the caller's
 * thread; when no slot is free it is refused at once.
 */
public class PdfExportSemaphore {

    private final Semaphore semaphore = new Semaphore(Runtime.getRuntime().availableProcessors());
    private final ErrorMessages errorMessages;

    public PdfExportSemaphore(ErrorMessages errorMessages) {
        this.errorMessages = errorMessages;
    }

    public void run(Runnable runnable) {
        if (!semaphore.tryAcquire()) {
            throw new RuntimeException(errorMessages.tooManyConcurrentExports());
        }
        try {
            runnable.run();
        } finally {
            semaphore.release();
        }
    }
}
