/*
 * Stand-in for the grapes utility library (not served by any registry): the pager that IxnoLiaSDF
 * calls.
 */
package grapes.page;

import java.util.List;

/**
 * One page of entries: its name, size, number (from 1) and results.
 */
public class Pager {

	private String pageName;
	private int pageSize = 20;
	private int pageNumber = 1;
	private int total;
	private List<?> results;

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = Math.max(pageSize, 1);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Pages count from 1; a lower number means the first page.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = Math.max(pageNumber, 1);
	}

	public int getPageCount() {
		return (total + pageSize - 1) / pageSize;
	}

	public List<?> getResults() {
		return results;
	}

	/**
	 * Keeps this page's share of all the entries.
	 */
	public void setResults(List<?> all) {
		total = all.size();
		int from = Math.min((pageNumber - 1) * pageSize, total);
		results = all.subList(from, Math.min(from + pageSize, total));
	}
}
