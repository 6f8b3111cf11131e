/*
 * Holds a baseline's name and its two dates. All three are set once in the constructor, and no
 * setters exist.
 */
package tr.com.privelia.plugin.dto.impl;

import java.util.Date;

import tr.com.privelia.plugin.dto.BaselineSummary;

public class BaselineSummaryImpl implements BaselineSummary {

    private String name;
    private Date baselineDate;
    private Date creationDate;

    /**
     * Parameter order is name, baselineDate, creationDate, so callers must keep the two Date
     * arguments in this order.
     */
    public BaselineSummaryImpl(String name, Date baselineDate, Date creationDate) {
        this.name = name;
        this.baselineDate = baselineDate;
        this.creationDate = creationDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Date getBaselineDate() {
        return baselineDate;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

}
