/*
 * Gives web search hits their own set type, with constructors and clone delegating to
 * InfoSetAccessorPlus.
 */
package jfactory.exchange;

import java.util.ArrayList;

public class WebSearchInfoSet extends InfoSetAccessorPlus {
	
	public WebSearchInfoSet() {
		super();
	}
	
	public WebSearchInfoSet(ArrayList arrayList) {
		super(arrayList);
	}

	public Object clone(){
		return super.clone();
	}
	
}
