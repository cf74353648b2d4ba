/*
 * Holds the paging state of a query result in nullable wrapper fields: sort order and column,
 * whether next or previous results exist, the selected page, and the page and result counts. Each
 * field has two accessor pairs over the same storage. The primitive pair's getters turn an unset
 * field into false or 0, while the Object pair reads and writes null as it stands.
 */
package jfactory.exchange;

public class PaginationInfo extends InfoAccessor {

	/**
	 * Four string constants, each equal to its own name; nothing in this class reads them.
	 */
	public static final String INIT = "INIT";
	public static final String PREVIOUS = "PREVIOUS";
	public static final String NEXT = "NEXT";
	public static final String FINAL = "FINAL";

	/**
	 * Every field starts as null, so until a setter runs the primitive getters below report false
	 * or 0 and the Object getters return null.
	 */
	private String order;
	private String column;
	private Boolean nextResults;
    private Boolean previousResults;
	private Integer pageSelected;
	private Integer numberOfPages;
	private Long    numberOfResults;


	// Métodos Get/Set
	public void setOrder(String order){this.order = order;}
	public String getOrder(){return this.order;}

	public void setColumn(String column){this.column = column;}
	public String getColumn(){return this.column;}

	/**
	 * The setter stores the shared Boolean constants rather than new instances. Because the getter
	 * maps null to false, an unset flag and an explicit false read the same through this pair.
	 */
	public void setNextResults(boolean nextResults){this.nextResults = (nextResults)?Boolean.TRUE:Boolean.FALSE;}
	public boolean getNextResults(){return (nextResults == null)?false:this.nextResults.booleanValue();}

	public void setPreviousResults(boolean previousResults){this.previousResults = (previousResults)?Boolean.TRUE:Boolean.FALSE;}
	public boolean getPreviousResults(){return (previousResults == null)?false:this.previousResults.booleanValue();}

	public void setPageSelected(int pageSelected){this.pageSelected = new Integer(pageSelected);}
	public int  getPageSelected(){return (pageSelected == null)?0:this.pageSelected.intValue();}

	public void setNumberOfPages(int numberOfPages){this.numberOfPages = new Integer(numberOfPages);}
	public int  getNumberOfPages(){return (numberOfPages == null)?0:this.numberOfPages.intValue();}

	public void setNumberOfResults(long numberOfResults){this.numberOfResults = new Long(numberOfResults);}
	public long getNumberOfResults(){return (numberOfResults == null)?0:this.numberOfResults.longValue();}

	/**
	 * These Object accessors write the same fields as the primitive ones above. Passing null here
	 * clears a field, after which getPageSelected, for example, returns 0 again.
	 */
	public void setOrderObject(String order){this.order = order;}
	public String getOrderObject(){return this.order;}

	public void setColumnObject(String column){this.column = column;}
	public String getColumnObject(){return this.column;}

	public void setNextResultsObject(Boolean nextResults){this.nextResults = nextResults;}
	public Boolean getNextResultsObject(){return this.nextResults;}

	public void setPreviousResultsObject(Boolean previousResults){this.previousResults = previousResults;}
	public Boolean getPreviousResultsObject(){return this.previousResults;}

	public void setPageSelectedObject(Integer pageSelected){this.pageSelected = pageSelected;}
	public Integer getPageSelectedObject(){return this.pageSelected;}

	public void setNumberOfPagesObject(Integer numberOfPages){this.numberOfPages = numberOfPages;}
	public Integer getNumberOfPagesObject(){return this.numberOfPages;}

	public void setNumberOfResultsObject(Long numberOfResults){this.numberOfResults = numberOfResults;}
	public Long getNumberOfResultsObject(){return this.numberOfResults;}

}
