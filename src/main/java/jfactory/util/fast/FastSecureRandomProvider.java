/*
 * Registers a security provider whose SecureRandom algorithm named "efficient" is served by the
 * class jfactory.util.fast.FastSecureRandomSpi.
 */
package jfactory.util.fast;

import java.security.Provider;

public final class FastSecureRandomProvider extends Provider {

	public FastSecureRandomProvider () {
		super("TBSRandomProvider", 1.0, "Provides a fast SecureRandom implementation");		
		setProperty("SecureRandom.efficient", "jfactory.util.fast.FastSecureRandomSpi");
	}
}
