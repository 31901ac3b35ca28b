/*
 * Keeps one string in encrypted form: the constructor encrypts it unless told it already is, and
 * getValue decrypts it on every read.
 */
package galnofen.android.appstate.impl;

import galnofen.android.appstate.AppStateException;
import galnofen.android.core.services.Encryptor;

public class ValueHolder {
	public boolean dirty = false;
	public String value;
	private final Encryptor encryptor;

	/**
	 * With ready true the given value is stored as is, so it must already be in the form this
	 * encryptor decrypts.
	 */
	public ValueHolder(String value, Encryptor encryptor, boolean ready) {
		this.encryptor = encryptor;
		if (!ready)
			this.value = encryptor.encrypt(value);
		else
			this.value = value;
	}

	public ValueHolder(ValueHolder valueHolder) throws AppStateException {
		if (valueHolder == null)
			throw new AppStateException("Cannot clone value");
		this.value = valueHolder.value;
		this.dirty = valueHolder.dirty;
		this.encryptor = valueHolder.encryptor;
	}

	public String getValue() {
		return encryptor.decrypt(value);
	}
}
