/*
 * Maps each baseline creation mode to the text key "date-based" or "version-based".
 */
package tr.com.privelia.plugin.dto;

import tr.com.privelia.plugin.exception.InvalidBaselineCreationTypeParameterException;

public enum BaselineCreationType {

    DATE_BASED("date-based"),
    VERSION_BASED("version-based");

    private final String creationType;

    BaselineCreationType(String creationType) {
        this.creationType = creationType;
    }

    public String getCreationType() {
        return creationType;
    }

    /**
     * Scans every constant and compares its key with equals. Matching is case-sensitive, and a
     * null argument matches nothing, so it ends in InvalidBaselineCreationTypeParameterException
     * instead of a NullPointerException.
     */
    public static BaselineCreationType getValue(String creationType) throws InvalidBaselineCreationTypeParameterException {
        for (BaselineCreationType value : BaselineCreationType.values()) {
            if(value.getCreationType().equals(creationType)) {
                return value;
            }
        }
        throw new InvalidBaselineCreationTypeParameterException();
    }
}
