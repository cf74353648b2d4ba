package jfactory.util.fast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SecureRandom rapido de FastSecureRandomProvider ("efficient"): sin la autosemilla lenta.
 * El estado se siembra con una semilla del sistema (SecureRandom.getSeed) al crearse y mezcla las semillas recibidas; los bytes
 * son digests SHA-1 del estado y de un contador.
 */
public final class FastSecureRandomSpi extends SecureRandomSpi {

	private final MessageDigest sha;
	private byte[] state;
	private long counter = 0;

	public FastSecureRandomSpi() throws NoSuchAlgorithmException {
		sha = MessageDigest.getInstance("SHA-1");
		// The initial state is the SHA-1 of 20 seed bytes from the system, so it is 20 bytes long.
		state = sha.digest(SecureRandom.getSeed(20));
	}

	protected void engineSetSeed(byte[] seed) {
		sha.update(state);
		// The new state digests the old state and the seed together, so seeding adds to the state
		// instead of replacing it.
		state = sha.digest(seed);
	}

	protected void engineNextBytes(byte[] bytes) {
		// Each SHA-1 block gives 20 bytes and the last one is cut: 45 bytes take 20 + 20 + 5. The
		// counter makes each block differ, since the state does not change here.
		for (int i = 0; i < bytes.length; i += 20) {
			sha.update(state);
			byte[] block = sha.digest(Long.toString(counter++).getBytes());
			System.arraycopy(block, 0, bytes, i, Math.min(block.length, bytes.length - i));
		}
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		engineNextBytes(seed);
		return seed;
	}
}
