/*
 * Picks a page collector for a baseline from the creation type in the request parameters, and
 * passes each collector only the parameters it reads.
 */
package tr.com.privelia.plugin.collector.factory;

import org.springframework.stereotype.Component;

import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.collector.page.DateBasedPageCollector;
import tr.com.privelia.plugin.collector.page.PageCollector;
import tr.com.privelia.plugin.collector.page.VersionBasedPageCollector;
import tr.com.privelia.plugin.exception.InvalidBaselineCreationTypeParameterException;

@Component
public class PageCollectorFactory {

    /**
     * Version-based collectors get the space and the two selection lists. Date-based ones also get
     * the date, the keyword and the select-all flag.
     */
    public static PageCollector getPageCollector(BaselineCreateParameters parameters) throws InvalidBaselineCreationTypeParameterException {
        switch (parameters.getCreationType()) {
            case VERSION_BASED:
                return new VersionBasedPageCollector(parameters.getSpace(), parameters.getPartiallySelectedPages(),
                        parameters.getFullySelectedPages());
            case DATE_BASED:
                return new DateBasedPageCollector(parameters.getSpace(), parameters.getBaselineDate(), parameters.getBaselineKeyword(),
                        parameters.getSelectAllPages(), parameters.getPartiallySelectedPages(), parameters.getFullySelectedPages());
        }

        // Reached when the creation type matches neither case, because each case returns directly.
        throw new InvalidBaselineCreationTypeParameterException();
    }

}
