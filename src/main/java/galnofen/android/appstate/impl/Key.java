/*
 * Identifies a stored value by trimmed owner and name, and serves as the hash key for the cache
 * and for journals.
 */
package galnofen.android.appstate.impl;

import galnofen.android.appstate.AppStateException;

public class Key {
	public String owner;
	public String name;
	
	public Key(String owner, String name) throws AppStateException {
		if(owner == null) {
			throw new AppStateException("missing owner");
		} else if(name == null) {
			throw new AppStateException("missing name");
		} else {
			this.owner = owner.trim();
			this.name = name.trim();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (o instanceof Key) {
			Key k = (Key) o;
			return this.owner.equals(k.owner) && this.name.equals(k.name);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// For example, owner "" (hash 0) and name "a" (hash 97) give (0+629)*37+97 = 23370.
		return (this.owner.hashCode() + 629) * 37 + this.name.hashCode();
	}
}
