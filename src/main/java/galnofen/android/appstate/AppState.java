package galnofen.android.appstate;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ApplicationNotAuthorizedException;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.util.KeyValidation;
import galnofen.android.util.Logger;

/**
 * To facilitate cross-platform persistent storage of local key-value pairs,
 * AppState allows you to get, set, or unset any String values with
 * (optionally) an owner specified.
 */
public class AppState {
	/**
	 * Facade methods are static, so one logger serves the whole class.
	 */
	private static final Logger log = new Logger(AppState.class);

	/**
	 * Persiststorage owner.  Anonymous means no owner.
	 */
	public static final String AnonymousOwner = "";

	/**
	 * Get the value given an owner and the key.
	 * @param owner 	owner
	 * @param key		key
	 * @return			the value of the key for the owner
	 * @throws AppStateException
	 */
	public static String get(String owner, String key) throws AppStateException {
		try {
			// Every call refuses to touch storage until the SDK is ready and the app is
			// authorized; the refusal surfaces wrapped as AppStateException.
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) { 
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			// Unlike the mutating calls, get passes owner and key through without
			// reserved-namespace validation.
			return AppStateModule.getModule().get(owner, key);
		} catch(Exception e) {
			// Any failure, including the authorization check above, reaches callers only as
			// AppStateException, so they need one catch.
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Get all key names for the given owner.
	 * @param owner 	owner
	 * @return keys		keys of the given owner
	 * @throws AppStateException
	 */
	public static Iterator<String> getNames(String owner) throws AppStateException {
		try {
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) { 
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			// getNames also skips namespace validation and hands back the module's iterator
			// directly.
			return AppStateModule.getModule().getNames(owner);
		} catch(Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Determine the existence of a key-value for the given owner and key.
	 * @param owner 	owner
	 * @param key		key
	 * @return			whether the key exists for the owner
	 * @throws AppStateException
	 */
	public static boolean containsName(String owner, String key) throws AppStateException {
		try {
			// Validation runs before the readiness check, so a reserved name fails even when the
			// SDK is not ready.
			owner = KeyValidation.validateReservedNamespace(owner);
			key = KeyValidation.validateReservedNamespace(key);
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			return AppStateModule.getModule().containsName(owner, key);
		} catch(Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Remove the value for the given owner and key from the local storage.
	 * @param owner 			owner
	 * @param key				key
	 * @throws AppStateException
	 */
	public static void unset(String owner, String key) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			key = KeyValidation.validateReservedNamespace(key);
			
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			
			AppStateModule.getModule().unset(owner, key);
		} catch(Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Set the value for a given owner and key.
	 * @param owner				owner
	 * @param key				key
	 * @param value				value
	 * @throws AppStateException
	 */
	public static void set(String owner, String key, String value) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			key = KeyValidation.validateReservedNamespace(key);
			// Null is rejected because a null value is how the journal marks a deletion; clearing
			// a key goes through unset instead.
			if(value == null) {
				// This exception is caught below and wrapped again, so callers see it as the cause
				// of an outer AppStateException.
				throw new AppStateException("value cannot be null");
			}
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			
			AppStateModule.getModule().set(owner, key, value);
		} catch(Exception e) {
			throw new AppStateException(e);
		}		
	}
	
	
	/**
	 * Backup local data to the AppState server.
	 * @param owner				owner
	 * @throws AppStateException
	 */
	public static synchronized void backup(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			
			AppStateModule.getModule().backup(owner);
		} catch(Exception e) {
			throw new AppStateException(e);
		}		
	}
	
	/**
	 * Restore local data from server.
	 * @param owner				owner
	 * @throws AppStateException
	 */
	public static void restore(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			
			AppStateModule.getModule().restore(owner);
		} catch(Exception e) {
			throw new AppStateException(e);
		}		
	}
	
	/**
	 * Persist to disk.
	 * @param owner owner
	 * @throws AppStateException
	 */
	public static void save(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (! Galnofen.isReady() || ! Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}
			
			AppStateModule.getModule().save(owner);
		} catch(Exception e) {
			throw new AppStateException(e);
		}		
	}
	
    
}
