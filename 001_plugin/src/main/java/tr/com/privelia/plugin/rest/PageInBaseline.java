/*
 * Pairs a baseline with one page in it; both are set only in the constructor and read through two
 * getters.
 */
package tr.com.privelia.plugin.rest;

import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselinePage;

public class PageInBaseline {
	private Baseline baseline;

	private BaselinePage page;

	public PageInBaseline(Baseline baseline, BaselinePage page) {
		this.baseline = baseline;
		this.page = page;
	}

	public Baseline getBaseline() {
		return baseline;
	}

	public BaselinePage getPage() {
		return page;
	}

}
