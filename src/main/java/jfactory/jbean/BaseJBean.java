/*
 * Pages through result sets stored in a PaginationCache, one PaginationCacheEntry per search query
 * string. The entry holds the full set, the page size and lastRegReturned, the zero-based index of
 * the last record of the page last handed out. Each navigation method reads that index, picks a
 * subset, and writes the moved index back. The has*, count and page-number methods only read it.
 * When the page size is zero or less, or the set is empty, the navigation methods return the whole
 * set and leave the entry untouched. Every method dereferences the entry directly, so one must
 * already be stored under the query.
 */
package jfactory.jbean;

import java.io.Serializable;
import java.util.ArrayList;

import jfactory.ejb.PortableContext;
import jfactory.exchange.InfoSetAccessorPlus;
import jfactory.util.Log;
import jfactory.util.Propiedades;

public abstract class BaseJBean implements Serializable  {

	/**
	 * One cache per bean; keys are search query strings.
	 */
	public PaginationCache paginationCache = new PaginationCache();

	/**
	 * previousSet is the first index of the current page. Example: size 10, last 19 gives
	 * previousSet 10, so records 0..9 are returned and last becomes 9. A previousSet of 0 or less
	 * means the first page is current, and an empty set is returned.
	 */
	public InfoSetAccessorPlus getPreviousResults (String searchQuery) {

		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();

		int sizeOfInfoSet = infoSet.getArrayList().size();
		int previousSet = entry.getLastRegReturned() - entry.getPaginationSize() + 1;

		if ( (entry.getPaginationSize() > 0) && (sizeOfInfoSet > 0) ) {
			
			if (previousSet <= 0) {
				
				infoSet = new InfoSetAccessorPlus (new ArrayList());
				
			} else {
	
				infoSet = infoSet.subset (previousSet - entry.getPaginationSize(), 
						previousSet - 1);
				entry.setLastRegReturned (previousSet - 1);
				paginationCache.put (searchQuery, entry);
				
			}
		} 
		
		return infoSet;
		
	}
	
	/**
	 * Re-returns the page ending at lastRegReturned. Example: size 10, last 19, 15 records gives
	 * currentSet 10 and records 10..14. The end is capped at the set's last index, but last is
	 * written back as 19, not 14.
	 */
	public InfoSetAccessorPlus getCurrentResults (String searchQuery) {

		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();
		
		int sizeOfInfoSet = infoSet.getArrayList().size();
		int currentSet = entry.getLastRegReturned() - entry.getPaginationSize() + 1;

		if ((entry.getPaginationSize() > 0) && (sizeOfInfoSet > 0) ) {

			if (currentSet < 0) {
				
				infoSet = new InfoSetAccessorPlus (new ArrayList());
				
			} else {
					
				infoSet = infoSet.subset (currentSet, Math.min (currentSet + entry.getPaginationSize() - 1, sizeOfInfoSet - 1) );
				entry.setLastRegReturned (currentSet + entry.getPaginationSize() - 1);
				paginationCache.put (searchQuery, entry);
				
			}
		}
		
		return infoSet;
	}

	/**
	 * nextSet counts the records after lastRegReturned. Example: 25 records, size 10, last 19
	 * gives nextSet 5, under a full page, so records 20..24 are returned. last still moves by a
	 * whole page, to 29, so hasNextResults then answers false.
	 */
	public InfoSetAccessorPlus getNextResults (String searchQuery) {

		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();
		
		int sizeOfInfoSet = infoSet.getArrayList().size();
		int nextSet = sizeOfInfoSet - (entry.getLastRegReturned() + 1);

		if ( (entry.getPaginationSize() > 0)   &&  (sizeOfInfoSet > 0) ) {

			if (entry.getLastRegReturned() >= sizeOfInfoSet - 1) {
				
				infoSet = new InfoSetAccessorPlus (new ArrayList());
				
			} else {
				
				if (nextSet < entry.getPaginationSize() ) {
					
					infoSet = infoSet.subset (entry.getLastRegReturned() + 1, sizeOfInfoSet - 1 );
					
				} else {
	
					infoSet = infoSet.subset (entry.getLastRegReturned() + 1, 
												 entry.getLastRegReturned() + entry.getPaginationSize() );
				}
				entry.setLastRegReturned (entry.getLastRegReturned() + entry.getPaginationSize());
				paginationCache.put (searchQuery, entry);

			}
			
		} 
		
		return infoSet;
		
	}
	
	/**
	 * startingRegion is the index just before the page's first record. Example: page 3, size 10
	 * gives 19, so records 20..29 are returned and last becomes 29. A page past the end returns an
	 * empty set.
	 */
	public InfoSetAccessorPlus getPage (String searchQuery, int numPage) {

		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();

		int startingRegion = ((numPage - 1) * entry.getPaginationSize() -1);
		int sizeOfInfoSet = infoSet.getArrayList().size();
		int nextSet = sizeOfInfoSet - (startingRegion + 1);

		if ( (entry.getPaginationSize() > 0) && (sizeOfInfoSet > 0)  ) {

			if (startingRegion >= sizeOfInfoSet - 1 ) {
				
				infoSet = new InfoSetAccessorPlus (new ArrayList());
				
			} else {
				
				if (nextSet < entry.getPaginationSize() ) {
					
					infoSet = infoSet.subset (startingRegion + 1,  sizeOfInfoSet - 1 );
					
				} else {
	
					infoSet = infoSet.subset (startingRegion + 1, startingRegion + entry.getPaginationSize() );
				}
				
				entry.setLastRegReturned (startingRegion + entry.getPaginationSize());
				paginationCache.put (searchQuery, entry);
	
			}
		} 
		
		return infoSet;
	}

	/**
	 * Uses the same previousSet test as getPreviousResults, so true exactly when that call would
	 * move back a page.
	 */
	public boolean hasPreviousResults (String searchQuery) {

		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();

		int sizeOfInfoSet = infoSet.getArrayList().size();
		int previousSet = entry.getLastRegReturned() - entry.getPaginationSize() + 1;

		if ( (entry.getPaginationSize() > 0) && (sizeOfInfoSet > 0) ) {
			
			if (previousSet <= 0) {
				
				return false;
				
			} 
				
			return true;
			
		} else {
			
			return false;
			
		}
		
	}

	/**
	 * Uses the same bound as getNextResults: false once lastRegReturned reaches the last index.
	 */
	public boolean hasNextResults (String searchQuery) {
	
		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();

		int sizeOfInfoSet = infoSet.getArrayList().size();

		if ( (entry.getPaginationSize() > 0)   &&  (sizeOfInfoSet > 0) ) {

			if (entry.getLastRegReturned() >= sizeOfInfoSet - 1) {
				
				return false;
				
			} 
				
			return true;
			
		} else {
			
			return false;
			
		}
		
	}

	
	/**
	 * Rounds up. Example: 25 records, size 10 gives 24/10+1 = 3. One page is reported when the set
	 * is empty or the size is not positive.
	 */
	public int getNumberOfPages (String searchQuery) {
		
		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();

		int sizeOfInfoSet = infoSet.getArrayList().size();

		if ( (entry.getPaginationSize() > 0)   &&  (sizeOfInfoSet > 0) ) {

			return ((sizeOfInfoSet - 1)/entry.getPaginationSize() + 1);

		} else {
			
			return 1;
			
		}
		
	}

	/**
	 * Derived from lastRegReturned. Example: last 19, size 10 gives 19/10+1 = 2; last 29 gives 3.
	 */
	public int getPageSelected (String searchQuery) {
		
		PaginationCacheEntry entry = paginationCache.get (searchQuery);
		InfoSetAccessorPlus infoSet = entry.getInfoSet();
		int sizeOfInfoSet = infoSet.getArrayList().size();
		
		if ( (entry.getPaginationSize() > 0)   &&  (sizeOfInfoSet > 0) ) {

			return (entry.getLastRegReturned()/entry.getPaginationSize() + 1);
			
		} else {

			return 1;
			
		}
		
	}
	
	/**
	 * Copies the parent query's entry under the child key, so the child pages on its own cursor.
	 * The result code from duplicate is ignored, so an existing child or a missing parent is left
	 * silently.
	 */
	public void newClientCreated (String searchQueryParent, String searchQueryChild) {
		paginationCache.duplicate (searchQueryParent, searchQueryChild );	
	}
		
	/**
	 * The three static accessors hand back the objects that PropApplication built in its static
	 * initializer, triggering that load on first use.
	 */
	public static PortableContext getContext() {
		return PropApplication.getContext();
	}
	public static Propiedades getPropiedades() {
		return PropApplication.getPropiedades();
	}
	public static Log getLog() {
		return PropApplication.getLog();
	}

}
