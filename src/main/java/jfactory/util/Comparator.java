package jfactory.util;

/**
 * Funcion generica de comparacion
 *
 */
public interface Comparator
{
	/**
	 * Within jfactory.util this type hides java.util.Comparator unless imported by name.
	 */
	public int compare(Object o1, Object o2);

	public boolean equals(Object o);
}
