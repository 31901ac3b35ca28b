package galnofen.android.core.module;

import galnofen.android.Galnofen;

/**
 * A part of the SDK that Galnofen creates and boots, looked up with Galnofen.getModule.
 */
public interface Module {
	/**
	 * Receives the Galnofen instance that created the module.
	 */
	void boot(Galnofen galnofen);
}
