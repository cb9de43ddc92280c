/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core.request;

/** How many items to fetch and the field to sort them by, newest first. */
public class QBRequestGetBuilder {

	private Integer pagesLimit;
	private String sortDesc;

	public void setPagesLimit(int limit) {
		pagesLimit = limit;
	}

	/** Sorts by field, descending. */
	public void sortDesc(String field) {
		sortDesc = field;
	}

	public Integer getPagesLimit() {
		return pagesLimit;
	}

	public String getSortDesc() {
		return sortDesc;
	}
}
