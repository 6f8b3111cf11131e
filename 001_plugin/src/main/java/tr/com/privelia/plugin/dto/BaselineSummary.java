/*
 * Smallest baseline view: name, baseline date and creation date.
 */
package tr.com.privelia.plugin.dto;

import java.util.Date;

public interface BaselineSummary {

    String getName();

    Date getBaselineDate();

    Date getCreationDate();
}
