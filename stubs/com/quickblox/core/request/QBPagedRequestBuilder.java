/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core.request;

/** The page (from 1) and page size of a list request. */
public class QBPagedRequestBuilder {

	private Integer page;
	private Integer perPage;

	public void setPage(int page) {
		this.page = page;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getPerPage() {
		return perPage;
	}
}
