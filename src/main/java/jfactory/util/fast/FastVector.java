/*
 * Keeps objects in a growable array plus a separate count of used slots, in the style of Vector
 * but with no synchronized methods. Every path that can exceed capacity (addElement,
 * insertElementAt, setSize, ensureCapacity) goes through grow, which enlarges by capacityIncrement
 * or by doubling, and never below the size needed. Removals shift later elements left and null the
 * freed slot so the array holds no stale references past elementCount. The array, count and
 * increment are public fields, so outside code can read or change them directly, and elements()
 * hands this vector to an enumeration class from another package.
 */
package jfactory.util.fast;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import ralvoria.FastVectorEnumeration;

/**
 * Growable array of objects without synchronized methods
 */
public class FastVector implements Serializable {

	public FastVector (int initialCapacity, int capacityIncrement) {
		super();
		elementData = new Object[initialCapacity];
		this.capacityIncrement = capacityIncrement;
	}

	public FastVector (int initialCapacity) {
		this(initialCapacity, 0);
	}

	public FastVector () {
		this(10);
	}

	/**
	 * Copies the first elementCount elements, walking from the last index down to 0; anArray must
	 * have at least size() slots.
	 */
	public final void copyInto (Object anArray[]) {
		int i = elementCount;
		while (i-- > 0) {
			anArray[i] = elementData[i];
		}
	}

	/**
	 * Shrinks the array to exactly elementCount, so the next add always triggers grow.
	 */
	public final void trimToSize () {
		int oldCapacity = elementData.length;
		if (elementCount < oldCapacity) {
			Object oldData[] = elementData;
			elementData = new Object[elementCount];
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	public final void ensureCapacity (int minCapacity) {
		if (minCapacity > elementData.length)
			grow(minCapacity);
	}

	/**
	 * Example: capacity 10 with increment 0 needing 11 becomes 20; with increment 5 it becomes 15.
	 * An empty array doubles to 0, so minCapacity wins and the result is the minimum, e.g. 1.
	 */
	private void grow (int minCapacity) {
		int oldCapacity = elementData.length;
		Object oldData[] = elementData;
		int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);
		if (newCapacity < minCapacity) {
			newCapacity = minCapacity;
		}
		elementData = new Object[newCapacity];
		System.arraycopy(oldData, 0, elementData, 0, elementCount);
	}

	/**
	 * Grows only when newSize exceeds both the count and the capacity; when shrinking, slots from
	 * newSize up to the old count are nulled so they can be collected.
	 */
	public final void setSize (int newSize) {
		if ((newSize > elementCount) && (newSize > elementData.length))
			grow(newSize);
		else
			for (int i = newSize; i < elementCount; i++) {
				elementData[i] = null;
			}
		elementCount = newSize;
	}

	public final int capacity () {
		return elementData.length;
	}

	public final int size () {
		return elementCount;
	}

	public final boolean isEmpty () {
		return (elementCount == 0);
	}

	public final Enumeration elements () {
		return new FastVectorEnumeration(this);
	}

	public final boolean contains (Object elem) {
		return indexOf(elem, 0) >= 0;
	}

	public final int indexOf (Object elem) {
		return indexOf(elem, 0);
	}

	/**
	 * Calls equals on elem, so elem must be non-null whenever there is at least one element to
	 * check.
	 */
	public final int indexOf (Object elem, int index) {
		for (int i = index; i < elementCount; i++)
			if (elem.equals(elementData[i]))
				return i;
		return -1;
	}

	/**
	 * On an empty vector this passes -1, the loop never runs and -1 is returned.
	 */
	public final int lastIndexOf (Object elem) {
		return lastIndexOf(elem, elementCount - 1);
	}

	public final int lastIndexOf (Object elem, int index) {
		for (int i = index; i >= 0; i--)
			if (elem.equals(elementData[i]))
				return i;
		return -1;
	}

	/**
	 * The upper bound is checked explicitly; a negative index reaches the array, and its exception
	 * is rethrown with a "< 0" message.
	 */
	public final Object elementAt (int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}
		try {
			return elementData[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(index + " < 0");
		}
	}

	public final Object firstElement () {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return elementData[0];
	}

	public final Object lastElement () {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return elementData[elementCount - 1];
	}

	public final void setElementAt (Object obj, int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}
		elementData[index] = obj;
	}

	/**
	 * j counts the elements after index; e.g. count 5, remove index 2 gives j = 2, so indices 3
	 * and 4 move to 2 and 3, the count becomes 4 and slot 4 is nulled.
	 */
	public final void removeElementAt (int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		} else if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		int j = elementCount - index - 1;
		if (j > 0) {
			System.arraycopy(elementData, index + 1, elementData, index, j);
		}
		elementCount--;
		elementData[elementCount] = null; /* to let gc do its work */
	}

	/**
	 * index may equal elementCount, which appends; e.g. count 3, insert at 1 moves two elements
	 * from 1 to 2 before storing obj at 1.
	 */
	public final void insertElementAt (Object obj, int index) {
		if (index >= (elementCount + 1))
			throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
		if (elementCount + 1 > elementData.length)
			grow(elementCount + 1);
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}

	public final void addElement (Object obj) {
		if (elementCount + 1 > elementData.length)
			grow(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	/**
	 * Removes only the first element equal to obj.
	 */
	public final boolean removeElement (Object obj) {
		int i = indexOf(obj);
		if (i >= 0) {
			removeElementAt(i);
			return true;
		}
		return false;
	}

	public final void removeAllElements () {
		for (int i = 0; i < elementCount; i++) {
			elementData[i] = null;
		}
		elementCount = 0;
	}

	/** Returns the elements as a bracketed, comma-separated list */
	public final String toString () {
		// max is the last index, and the separator is added only before it, so an empty vector
		// gives "[]" and two elements give "[a, b]".
		int max = size() - 1;
		StringBuffer buffer = new StringBuffer();
		Enumeration elements = elements();
		buffer.append("[");
		for (int i = 0; i <= max; i++) {
			buffer.append(elements.nextElement().toString());
			if (i < max)
				buffer.append(", ");
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * The array buffer into which the components of the vector are stored.
	 * The capacity of the vector is the length of this array buffer.
	 */
	public Object[] elementData;

	/**
	 * The number of valid components in the vector.
	 */
	public int elementCount;

	/**
	 * The amount by which the capacity of the vector is automatically
	 * incremented when its size becomes greater than its capacity.  If
	 * the capacity increment is less than or equal to zero, the capacity
	 * of the vector is doubled each time it needs to grow.
	 */
	public int capacityIncrement;

}
