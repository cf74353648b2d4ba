/*
 * Checked exception carrying only a message, thrown by TimeThread when its task misses the
 * time-out.
 */
package jfactory.util;

public class TimeoutException extends Exception {
	public TimeoutException(String str) {
		super(str);
	}
}
