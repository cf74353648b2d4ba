/*
 * Maps search query strings to PaginationCacheEntry objects in a Hashtable, whose methods are
 * synchronized and reject null keys or values. duplicate copies one entry to a new key.
 */
package jfactory.jbean;

import java.io.Serializable;
import java.util.Hashtable;

public class PaginationCache implements Serializable {

	private Hashtable entries = new Hashtable ();
	
	public PaginationCache () {
		
	}
	
	public Object put (String key, PaginationCacheEntry entry) {
		return entries.put (key, entry);
	}
	
	public PaginationCacheEntry get (String key) {
		return ((PaginationCacheEntry)entries.get (key));
	}
	
	public boolean containsKey (Object key ) {
		return entries.containsKey( key );
	}
	
	/**
	 * Return codes: -1 when both keys are equal, -3 when the child already has an entry (never
	 * overwritten), -2 when the parent has none, 1 after storing a clone of the parent's entry.
	 */
	public int duplicate (String searchQueryParent, String searchQueryChild ) {
		
		if (searchQueryParent.equals(searchQueryChild)) return -1;
		
		if (entries.get (searchQueryChild) == null) {

			PaginationCacheEntry paginationCacheEntry = (PaginationCacheEntry)entries.get (searchQueryParent);
			
			if (paginationCacheEntry != null ) {
				entries.put (searchQueryChild, paginationCacheEntry.clone());
				return 1;
			} else {
				return -2;
			}
			
		} else {
		
			return -3;
			
		}
		
	}
	
}
