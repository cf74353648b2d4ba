/*
 * Presents a Hashtable whose overridden operations all forward to a private HashMap, so these
 * calls take no lock. The inherited Hashtable storage is created as small as possible and never
 * filled. Enumerations, views, clone, equality and text all come from the HashMap.
 */
package jfactory.util.fast;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Hashtable without synchronized methods: the entries are kept in an unsynchronized HashMap.
 */
public class FastHashtable extends Hashtable {

	/**
	 * Holds every entry stored through put, putAll or the constructors; the inherited table stays
	 * empty.
	 */
	private HashMap map;

	public FastHashtable (int initialCapacity, float loadFactor) {
		// Capacity 1 keeps the unused superclass table minimal; the caller's capacity and load
		// factor go to the HashMap instead.
		super(1);
		map = new HashMap(initialCapacity, loadFactor);
	}

	public FastHashtable (int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public FastHashtable () {
		this(11);
	}

	public int size () {
		return map.size();
	}

	public boolean isEmpty () {
		return map.isEmpty();
	}

	public Object get (Object key) {
		return map.get(key);
	}

	public boolean containsKey (Object key) {
		return map.containsKey(key);
	}

	public boolean contains (Object value) {
		return map.containsValue(value);
	}

	public boolean containsValue (Object value) {
		return map.containsValue(value);
	}

	public Object put (Object key, Object value) {
		// Keeps Hashtable's rule: a null key or value throws NullPointerException before the map
		// is changed.
		if (key == null || value == null)
			throw new NullPointerException();
		return map.put(key, value);
	}

	public void putAll (Map t) {
		map.putAll(t);
	}

	public Object remove (Object key) {
		return map.remove(key);
	}

	public void clear () {
		map.clear();
	}

	public Enumeration keys () {
		// Wraps the HashMap iterator, so the enumeration reads the live map rather than a copy.
		return new IteratorEnumeration(map.keySet().iterator());
	}

	public Enumeration elements () {
		return new IteratorEnumeration(map.values().iterator());
	}

	public java.util.Set keySet () {
		return map.keySet();
	}

	public java.util.Collection values () {
		return map.values();
	}

	public java.util.Set entrySet () {
		return map.entrySet();
	}

	public Object clone () {
		// super.clone alone would leave both tables sharing one HashMap; replacing it with a clone
		// gives the copy its own entries, while keys and values are still shared.
		FastHashtable copy = (FastHashtable) super.clone();
		copy.map = (HashMap) map.clone();
		return copy;
	}

	public boolean equals (Object o) {
		// Any Map with the same entries is equal, matching HashMap's contract and the hashCode
		// below.
		return (o instanceof Map) && map.equals(o);
	}

	public int hashCode () {
		return map.hashCode();
	}

	public String toString () {
		return map.toString();
	}

	private static final class IteratorEnumeration implements Enumeration {
		private final Iterator it;

		IteratorEnumeration (Iterator it) {
			this.it = it;
		}

		public boolean hasMoreElements () {
			return it.hasNext();
		}

		public Object nextElement () {
			return it.next();
		}
	}
}
