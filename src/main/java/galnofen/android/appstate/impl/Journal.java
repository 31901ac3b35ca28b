/*
 * Pairs a Key with a ValueHolder for one pending change, built either from a database cursor row
 * or directly. Batches read from a cursor become a JSON object mapping each name to its value,
 * which is used as request data. Rows that fail to convert are skipped.
 */
package galnofen.android.appstate.impl;

import android.database.Cursor;

import java.util.LinkedList;

import galnofen.android.appstate.AppStateException;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class Journal {
	private static final Logger log = new Logger(Journal.class);

	public final Key key;
	public final ValueHolder vh;
	
	public Journal(Cursor cursor, Encryptor encryptor) throws AppStateException {
		// Column layout expected from the cursor: 0 is the name, 1 the stored value, 2 the owner.
		this.key = new Key(cursor.getString(2), cursor.getString(0));
		this.vh = new ValueHolder(cursor.getString(1), encryptor, true);
	}
	
	public Journal(Key key, ValueHolder vh) {
		this.key = key;
		this.vh = vh;
	}
	
	static JSONObject getApiParams(Cursor cursor, Encryptor encryptor) {
		LinkedList<Journal> journals = getJournals(cursor, encryptor);
		return getApiParams(journals);
	}
	
	static JSONObject getApiParams(LinkedList<Journal> journals) {
		JSONObject params = new JSONObject();
		for(Journal j : journals) {
			try {
				// A null value becomes JSONObject.NULL so the name stays in the object, because
				// org.json's put with null removes the key. Non-null values go through getValue().
				params.put(j.key.name, (j.vh.value == null) ? JSONObject.NULL : j.vh.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
	
	static LinkedList<Journal> getJournals(Cursor cursor, Encryptor encryptor) {
		LinkedList<Journal> journals = new LinkedList<Journal>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				journals.add(new Journal(cursor, encryptor));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Advancing in finally moves past a row that failed to convert, so the loop cannot
				// repeat it forever.
				cursor.moveToNext();
			}
		}
		return journals;
	}
	
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			if(this.key != null) {
				// Uses the raw stored value; if it is null, put leaves the object empty. A null
				// key makes the method return null.
				json.put(this.key.name, this.vh.value);
			} else {
				throw new AppStateException("Key Cannot Be Null");
			}
		} catch (Exception e) {
			log.d(e);
			json = null;
		}
		return json;
	}
}
