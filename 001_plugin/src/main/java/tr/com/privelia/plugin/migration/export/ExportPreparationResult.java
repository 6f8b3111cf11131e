/*
 * Wraps a prepared value of type T with error and warning lists, which start empty and are created
 * anew for each instance.
 */
package tr.com.privelia.plugin.migration.export;

import java.util.ArrayList;
import java.util.List;

public class ExportPreparationResult<T> {
  private final T data;
  private final List<String> errors;
  private final List<String> warnings;

  public ExportPreparationResult(T data) {
    this.data = data;
    this.errors = new ArrayList<>();
    this.warnings = new ArrayList<>();
  }
}
