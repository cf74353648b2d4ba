/*
 * One query's pagination state: the full result set, the page size and the zero-based index of the
 * last record returned. BaseJBean reads and moves this state.
 */
package jfactory.jbean;

import java.io.Serializable;

import jfactory.exchange.InfoSetAccessorPlus;

public class PaginationCacheEntry implements Serializable, Cloneable {

	private InfoSetAccessorPlus infoSet;
	private int paginationSize;
	private int lastRegReturned;
	
	public InfoSetAccessorPlus getInfoSet() {
		return infoSet;
	}
	public void setInfoSet(InfoSetAccessorPlus infoSet) {
		this.infoSet = infoSet;
	}
	public int getPaginationSize() {
		return paginationSize;
	}
	public void setPaginationSize(int paginationSize) {
		this.paginationSize = paginationSize;
	}
	public int getLastRegReturned() {
		return lastRegReturned;
	}
	public void setLastRegReturned(int lastRegReturned) {
		this.lastRegReturned = lastRegReturned;
	}
	/**
	 * Builds a new entry with a clone of the result set and the same size and index. Later moves
	 * of the copy's cursor do not touch the original entry.
	 */
	public Object clone() {
		PaginationCacheEntry pce = new  PaginationCacheEntry ();
		pce.setInfoSet((InfoSetAccessorPlus)infoSet.clone());
		pce.setPaginationSize(paginationSize);
		pce.setLastRegReturned(lastRegReturned);
		return pce;
	}
	
}
