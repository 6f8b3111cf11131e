/*
 * Pairs a mapped value with the errors met while mapping it. On a miss the value is the unmapped
 * input, so callers can still use it and check the errors to learn whether it was translated.
 */
package tr.com.privelia.plugin.migration;

import java.util.ArrayList;
import java.util.List;

public class MigrationMappingResult<T> {
    private final T mappedValue;
    private final List<Error> errors;

    /**
     * The given list is stored and returned as is, so later additions through either reference
     * change this result.
     */
    public MigrationMappingResult(T mappedValue, List<Error> errors) {
        this.mappedValue = mappedValue;
        this.errors = errors;
    }

    public MigrationMappingResult(T mappedValue) {
        this(mappedValue, new ArrayList<>());
    }

    /**
     * Starts from the fresh list made by the one-argument constructor, so adding the error works
     * although no list was passed.
     */
    public MigrationMappingResult(T mappedValue, Error error) {
        this(mappedValue);
        this.errors.add(error);
    }

    public static class Error {
        private final String fieldName;
        private final String fieldValue;

        public Error(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }
    }

    public T getMappedValue() {
        return mappedValue;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
