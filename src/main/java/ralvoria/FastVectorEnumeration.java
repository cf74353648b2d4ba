/*
 * Walks a FastVector's elementData directly, rereading elementCount on each call; count is the
 * index of the next element to return.
 */
package ralvoria;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import jfactory.util.fast.FastVector;

/**
 * Enumeration of the elements of a FastVector.
 */
public final class FastVectorEnumeration implements Enumeration {

	private final FastVector vector;
	private int count = 0;

	public FastVectorEnumeration (FastVector vector) {
		this.vector = vector;
	}

	public boolean hasMoreElements () {
		return count < vector.elementCount;
	}

	public Object nextElement () {
		if (count < vector.elementCount) {
			return vector.elementData[count++];
		}
		throw new NoSuchElementException("FastVectorEnumeration");
	}
}
