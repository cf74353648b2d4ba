/*
 * Holds one web search hit as three nullable strings: title, summary and url, all null until set.
 */
package jfactory.exchange;

public class WebSearchInfo extends InfoAccessor {


	private String title = null;
	private String summary = null;
	private String url = null;
	

	public void setTitle (String s) {
		title = s;
	}
	public String getTitle () {
		return title;
	}
	/**
	 * Each Object accessor reads and writes the same field as its plain counterpart, so either
	 * pair can be used to set or read the value.
	 */
	public void setTitleObject (String s) {
		title = s;
	}
	public String getTitleObject() {
		return title;
	}
	public void setSummary (String s) {
		summary = s;
	}
	public String getSummary () {
		return summary;
	}
	public void setSummaryObject (String s) {
		summary = s;
	}
	public String getSummaryObject() {
		return summary;
	}
	public void setUrl (String s) {
		url = s;
	}
	public String getUrl () {
		return url;
	}
	public void setUrlObject (String s) {
		url = s;
	}
	public String getUrlObject() {
		return url;
	}


}
