package galnofen.android.core.services;

/**
 * Encrypts values kept on the device; both directions pass null through.
 */
public interface Encryptor {
	/**
	 * decrypt(encrypt(x)) gives x; the encrypted form may differ between calls.
	 */
	String encrypt(String plain);

	String decrypt(String encrypted);
}
