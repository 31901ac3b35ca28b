package galnofen.android.appstate.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import galnofen.android.core.services.Encryptor;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two tables of (name, value, owner), values stored as given (already encrypted): "appstate", the
 * state as the server last acknowledged it, and "journal", the saved edits not backed up yet (a
 * null value marks a removal). A checksum is the SHA-1 (hex) of a state as a JSON object of plain
 * values with its names sorted; the server computes the same of the state it keeps.
 */
public class AppStateSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final Logger log = new Logger(AppStateSQLiteOpenHelper.class);
	private static final String STATE = "appstate";
	private static final String JOURNAL = "journal";
	private static final String[] COLUMNS = { "name", "value", "owner" };
	private static final String BY_OWNER = "owner = ?";
	private static final String BY_KEY = "owner = ? AND name = ?";
	private final Encryptor encryptor;

	public AppStateSQLiteOpenHelper(Context context, Encryptor encryptor) {
		super(context, "galnofen_appstate.db", null, 1);
		this.encryptor = encryptor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : new String[] { STATE, JOURNAL }) {
			// The key (owner, name) allows one row per name and owner, which the CONFLICT_REPLACE
			// inserts rely on. Value may be null, the journal's mark for a removal.
			db.execSQL("CREATE TABLE " + table + " (name TEXT NOT NULL, value TEXT, owner TEXT NOT NULL, PRIMARY KEY (owner, name))");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private Cursor query(String table, String owner) {
		// No ORDER BY, so rows come in whatever order SQLite returns them.
		return getReadableDatabase().query(table, COLUMNS, BY_OWNER, new String[] { owner }, null, null, null);
	}

	private JSONObject params(String table, String owner) {
		Cursor cursor = query(table, owner);
		try {
			return Journal.getApiParams(cursor, encryptor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The stored value, still encrypted: the journal's when it has the name, else the state's.
	 */
	public String getAppStateByKey(Key key) {
		// Journal first, so an edit not yet backed up shadows the acknowledged value. A removal is
		// a journal row whose value is null, so null comes back without falling through to the
		// state.
		for (String table : new String[] { JOURNAL, STATE }) {
			Cursor cursor = getReadableDatabase().query(table, COLUMNS, BY_KEY, new String[] { key.owner, key.name }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(1);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The state's names with the journal applied.
	 */
	public HashSet<String> getAppStateNames(String owner) {
		HashSet<String> names = new HashSet<String>();
		// State first, then journal, so a journal removal drops a name the state has and a journal
		// edit adds a name the state lacks.
		for (String table : new String[] { STATE, JOURNAL }) {
			Cursor cursor = query(table, owner);
			try {
				while (cursor.moveToNext()) {
					if (cursor.isNull(1)) {
						names.remove(cursor.getString(0));
					} else {
						names.add(cursor.getString(0));
					}
				}
			} finally {
				cursor.close();
			}
		}
		return names;
	}

	/**
	 * The acknowledged state, {name: plain value}; empty when there is none.
	 */
	public JSONObject getAppState(String owner) {
		return params(STATE, owner);
	}

	/**
	 * The edits not backed up, {name: plain value, or null for a removal}; empty when there is none.
	 */
	public JSONObject getJournals(String owner) {
		return params(JOURNAL, owner);
	}

	public String getLastBackupChecksum(String owner) {
		return checksum(getAppState(owner));
	}

	/**
	 * Of the state with the journal applied.
	 */
	public String getCurrentAppstateChecksum(String owner) {
		JSONObject current = getAppState(owner);
		JSONObject journal = getJournals(owner);
		for (Iterator<String> names = journal.keys(); names.hasNext();) {
			String name = names.next();
			// Removed before any put, so a journal null leaves the name out entirely, as if the
			// state never had it.
			current.remove(name);
			if (!journal.isNull(name)) {
				try {
					current.put(name, journal.get(name));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return checksum(current);
	}

	private static String checksum(JSONObject state) {
		// TreeMap sorts the names, so the same state gives the same JSON text and the same
		// checksum whatever order the keys came in.
		Map<String, Object> sorted = new TreeMap<String, Object>();
		for (Iterator<String> names = state.keys(); names.hasNext();) {
			String name = names.next();
			sorted.put(name, state.opt(name));
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(new JSONObject(sorted).toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// A negative byte prints as its unsigned value (-1 as "ff"), so the 20-byte SHA-1
				// always gives 40 hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	private static ContentValues row(Key key, ValueHolder holder) {
		ContentValues row = new ContentValues();
		row.put("name", key.name);
		// A null holder value is stored as SQL NULL, which marks a removal in the journal.
		row.put("value", holder.value);
		row.put("owner", key.owner);
		return row;
	}

	/**
	 * Writes the edits to the journal.
	 */
	public boolean save(String owner, HashMap<Key, ValueHolder> dirty) {
		SQLiteDatabase db = getWritableDatabase();
		// All edits in one transaction: on an SQLException none of them is kept and false is
		// returned.
		db.beginTransaction();
		try {
			for (Map.Entry<Key, ValueHolder> entry : dirty.entrySet()) {
				// A later edit of the same name replaces the earlier journal row, so the journal
				// keeps only the newest value per name.
				db.insertWithOnConflict(JOURNAL, null, row(entry.getKey(), entry.getValue()), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			log.d(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The owner's state becomes the given one, and the journal is emptied.
	 */
	public boolean replaceAppState(String owner, HashMap<Key, ValueHolder> state) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Both deletes and all inserts share one transaction, so a failure leaves the old
			// state and journal as they were.
			db.delete(STATE, BY_OWNER, new String[] { owner });
			db.delete(JOURNAL, BY_OWNER, new String[] { owner });
			for (Map.Entry<Key, ValueHolder> entry : state.entrySet()) {
				// insertOrThrow: a failed insert throws and rolls back the deletes too.
				db.insertOrThrow(STATE, null, row(entry.getKey(), entry.getValue()));
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			log.d(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public boolean clearJournal(String owner) {
		try {
			// A single delete with no explicit transaction; false on SQLException.
			getWritableDatabase().delete(JOURNAL, BY_OWNER, new String[] { owner });
			return true;
		} catch (SQLException e) {
			log.d(e);
			return false;
		}
	}

	/**
	 * Applies the edits the server took to the state (a null value removes the name) and drops
	 * them from the journal.
	 */
	public boolean removeJournalAndApplyAppState(List<Journal> journals) {
		SQLiteDatabase db = getWritableDatabase();
		// All journals are applied or none: any SQLException rolls back every delete and insert.
		db.beginTransaction();
		try {
			for (Journal journal : journals) {
				String[] key = { journal.key.owner, journal.key.name };
				db.delete(JOURNAL, BY_KEY, key);
				if (journal.vh.value == null) {
					db.delete(STATE, BY_KEY, key);
				} else {
					db.insertWithOnConflict(STATE, null, row(journal.key, journal.vh), SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			log.d(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}
}
