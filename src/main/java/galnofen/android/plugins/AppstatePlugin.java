/*
 * Keeps per-owner key/value app state behind a lazily filled in-memory cache over an SQLite store,
 * and syncs it with the server through the setAppState and getAppState APIs. Reads go through
 * getStateVH, which loads a missing key from the database under a write lock. setState and
 * removeState only write dirty holders into the cache, within size and row limits read from the
 * envars. saveChanges snapshots one owner's dirty holders, persists them under a separate commit
 * lock and then clears their dirty flags; undo and undoAll discard unsaved holders instead.
 * Backups are queued per owner and run one at a time, with handleNextBackup starting the next. No
 * backup starts while a restore is flagged in progress.
 */
package galnofen.android.plugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.AppStateStatusCallback;
import galnofen.android.appstate.impl.GetAppStateApiHandler;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.SetAppStateApiHandler;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.services.AESEncryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class AppstatePlugin extends BaseSystemPlugin implements AppStateStatusCallback, EnvarsLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin, SystemPlugin {

  /**
   * logger
   */
  private static final Logger log = new Logger(AppstatePlugin.class);
  
  /**
   * lock timeout
   */
  private static final long lockTimeoutSeconds = 3L;

  /**
   * Envars paths read by updateSettings as limits.rowCount, limits.nameSize and limits.valueSize.
   */
  private static final String KEY_LIMITS = "limits";
  private static final String KEY_ROW_COUNT = "rowCount";
  private static final String KEY_NAME_SIZE = "nameSize";
  private static final String KEY_VALUE_SIZE = "valueSize"; 
  
  
  /**
   * our default appstate row count limit 
   */
  private static final int defaultRowCount = 1000;
  
  /**
   * our default appstate name size (bytes) limit
   */
  private static final int defaultNameSize = 50;
  
  /**
   * our default appstate value size(bytes) limt
   */
  private static final int defaultValueSize = 250;
  
  /**
   * Static limits shared by every instance; they stay 0 until updateSettings runs from init or an
   * envars callback.
   */
  private static int rowCountLimit; 
  private static int nameSizeLimit;
  private static int valueSizeLimit;
  
  /**
   * get callback
   * 
   * @param owner owner of appstate (each plugin can have their own appstates)
   * @return {@link AppStateCallback}
   */
  private AppStateCallback getCallback(String... owner) {
    // Two extra slots follow the owner channels: the default channel and then the system channel.
    // For one owner "game" the array is [game channel, default, system], so callbacks reach the
    // owner's listeners as well as both general channels.
    Channel[] channels = new Channel[owner.length+2];
    int x = 0;
    for(x = 0; x < owner.length; x++){
      channels[x] = getCallbackCenter().getChannel(owner[x]);
    }
    channels[x++] = getCallbackCenter().getChannelManager().getDefaultChannel();
    channels[x++] = getCallbackCenter().getChannelManager().getSystemChannel();
    return getCallbackCenter().getCallback(AppStateCallback.class, channels);
  }
  
  /**
   * get owner
   * 
   * @param owner raw owner string
   * @return trimmed owner string
   * @throws AppStateException if owner name is null
   */
  private String getOwner(String owner) throws AppStateException {
    if (owner == null) {
      throw new AppStateException("missing owner");
    }
    return owner.trim();
  }

  /**
   * appstate storage
   */
  private AppStateSQLiteOpenHelper openHelper;
  
  /**
   * handler for the setAppState API
   */
  private SetAppStateApiHandler setAppStateApiHandler;
  
  /**
   * handler for the getAppState API
   */
  private GetAppStateApiHandler getAppStateApiHandler;

  /**
   * The same encryptor instance is handed to the SQLite helper, both API handlers and every
   * ValueHolder, so cached and stored values share one key derived from the API key.
   */
  private AESEncryptor encryptor;
  
  /**
   * read write lock
   */
  private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
  
  /**
   * read lock
   */
  private ReentrantReadWriteLock.ReadLock rlock = rwlock.readLock();
  
  /**
   * write lock
   */
  private ReentrantReadWriteLock.WriteLock wlock = rwlock.writeLock();

  /**
   * commit lock
   */
  private ReentrantLock slock = new ReentrantLock();
  
  /**
   * in memory cache... lazy load
   */
  private ConcurrentHashMap<Key, ValueHolder> cache = new ConcurrentHashMap<Key, ValueHolder>();
  
  /**
   * backup actions
   */
  private CopyOnWriteArrayList<String> backupActions = new CopyOnWriteArrayList<String>();
  
  /**
   * restore status
   */
  private AtomicBoolean isRestoring = new AtomicBoolean(false);
  
  /**
   * get value from cache
   * 
   * @param key Key object
   * @return ValueHolder if found
   * @throws TimeoutException if locking fail
   */
  private ValueHolder getStateVH(Key key) throws TimeoutException {
    // An interrupt while waiting for any lock is reported as a TimeoutException, so callers see
    // one failure type for lock trouble.
    try{
      ValueHolder res = null;
      // If the read lock is not obtained within the timeout, this throws, as a busy write lock does.
      if(rlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        log.d("getStateVH rlock locked");
        
        try{
          res = cache.get(key);
          // A read lock cannot be upgraded in ReentrantReadWriteLock, so on a miss it is released
          // before the write lock is requested. Trying to take the write lock while still holding
          // the read lock would wait until the timeout.
          if(res == null){
            rlock.unlock();
            log.d("getStateVH rlock unlocked");
            if(wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
              log.d("getStateVH wlock locked");
              
              try{
                // The cache is checked again under the write lock because another thread may have
                // loaded the same key between the read unlock and the write lock.
                res = cache.get(key);
                if(res == null){
                  String value = openHelper.getAppStateByKey(key);
                  if(value != null){
                    // A value loaded from the database is cached without being marked dirty, so
                    // saveChanges will not write it back. A key missing from the database is not
                    // cached and is queried again on the next read.
                    ValueHolder fromDb = new ValueHolder(value, encryptor, true);
                    cache.put(key, fromDb);
                    res = fromDb;
                  }
                }
              }finally{
                // Taking the read lock before releasing the write lock downgrades the lock, which
                // keeps the outer finally's unlock balanced.
                rlock.lock();
                log.d("getStateVH rlock locked");
                
                wlock.unlock();
                log.d("getStateVH wlock unlocked");
              }
            }else{
              // Taken back for the finally below.
              rlock.lock();
              throw new TimeoutException("Unable to lock for writing");
            }
          }
        }finally{
          rlock.unlock();
          log.d("getStateVH rlock unlocked");
          
        }
      }else{
        throw new TimeoutException("Unable to lock for reading");
      }
      return res;
    }catch(InterruptedException ex){
      log.d("getStateVH rlock unable to lock for reading");
      throw new TimeoutException("Unable to lock for reading");
    }
  }
  
  /**
   * remove state in memory cache
   * 
   * @param key Key object
   * @throws TimeoutException if locking fail
   * @throws AppStateException if name is null or length has reach its limit
   */
  private void removeState(Key key) throws TimeoutException, AppStateException {
    setState(key, null);
  }
  
  /**
   * set value to in memory cache and mark it as dirty.
   * 
   * @param key Key object
   * @param value value to set
   * @throws TimeoutException if locking fail
   * @throws AppStateException if name is null or length has reach its limit
   */
  private void setState(Key key, String value) throws TimeoutException, AppStateException {
    try{
      String name = key.name;
      
      if(name == null){
        throw new AppStateException("name cannot be null");
      }
      
      // The limit is compared with value.length(), the number of chars. A null value means removal
      // and is never size-checked.
      if(value != null && value.length() > valueSizeLimit){
        throw new AppStateException("size of value cannot be longer than " + valueSizeLimit);
      }

      int count = 0;
      // The loop only counts the owner's current names, merged from the database and the cache by
      // getNames, for the row limit below.
      for(Iterator<String> itr = getNames(key.owner); itr.hasNext(); itr.next()){
        count++;
      }
      
      // Name length and row count are checked only for names not already present, so updating an
      // existing row never fails on them. Removing a name that does not exist returns without
      // touching the cache.
      boolean newRow = !containsName(key.owner, key.name);
      if(newRow){
        if(value == null){
          return;
        }
        if(name.length() > nameSizeLimit){
          throw new AppStateException("size of name cannot be longer than " + nameSizeLimit);
        }
        if(value != null && count >= rowCountLimit){
          throw new AppStateException("appstate record has reach the limit " + rowCountLimit);
        }
      }

      if(wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        log.d("set wlock locked");
        
        try{
          // A new holder replaces any cached one. A null value stays in the cache as a dirty
          // tombstone, which getNames and containsName treat as absent until it is saved.
          ValueHolder holder = new ValueHolder(value, encryptor, false);
          holder.dirty = true;
          cache.put(key, holder);
        }finally{
          wlock.unlock();
          log.d("set wlock unlocked");
        }
      }else{
        throw new TimeoutException("Unable to lock for writing");        
      }
    }catch(InterruptedException ex){
      log.d("set wlock unable to lock for writing");
      throw new TimeoutException("Unable to lock for writing");
    }
  }
  
  /**
   * undo for dirty row
   * 
   * @param rawOwner the owner name
   * @throws TimeoutException if locking fail
   * @throws AppStateException if owner name is null
   */
  private void undo(String rawOwner) throws TimeoutException, AppStateException {
    try {
      if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
        // The owner is resolved after the write lock is taken; a null owner throws
        // AppStateException, and the finally still releases the lock.
        String owner = getOwner(rawOwner);
        for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
          if (entry.getKey().owner.equals(owner)) {
            if (entry.getValue().dirty == true) {
              // Dropping dirty holders discards unsaved edits; the next read of those keys falls
              // through to the database. Removing during iteration is allowed by the
              // ConcurrentHashMap iterator.
              cache.remove(entry.getKey());
            }
          }
        }
      } else {
        throw new TimeoutException("Unable to lock for writing");
      }
    } catch(InterruptedException ex) {
      log.d("clearChanges unable to lock for writing");
      throw new TimeoutException("Unable to lock for writing");
    } finally {
      if (wlock.isHeldByCurrentThread()) {
        wlock.unlock();
        log.d("clearChanges wlock unlocked");      
      }
    }
  }
  
  /**
   * undo all dirty rows
   * @throws TimeoutException if locking fail
   */
  private void undoAll() throws TimeoutException {
    try {
      if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
        for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
            // Same as undo but for every owner at once.
            if (entry.getValue().dirty == true)
                cache.remove(entry.getKey());
        }
      } else {
        throw new TimeoutException("Unable to lock for writing");
      }
    } catch(InterruptedException ex) {
        log.d("clearChanges unable to lock for writing");
        throw new TimeoutException("Unable to lock for writing");
    } finally {
      if (wlock.isHeldByCurrentThread()) {
        wlock.unlock();
        log.d("clearChanges wlock unlocked");      
      }
    }
  }
  
  private void updateSettings() {
    // Each limit falls back to its default when the envars path is missing, e.g. limits.rowCount
    // absent gives 1000 rows.
    rowCountLimit = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_ROW_COUNT).asInt(defaultRowCount);
    nameSizeLimit = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_NAME_SIZE).asInt(defaultNameSize);
    valueSizeLimit = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_VALUE_SIZE).asInt(defaultValueSize);
  }
  
  /**
   * Synchronized so enqueueing and the queue-size check happen together. The API call is made only
   * when this owner is the sole queued entry; otherwise handleNextBackup starts it once earlier
   * backups finish. If the immediate call throws, the owner is taken back out of the queue.
   */
  public synchronized void backupChanges(String owner) throws AppStateException {
    backupActions.add(owner);
    // Journals are read before the queue check, but they are used only when the call runs
    // immediately; a queued owner's journals are read again in handleNextBackup.
    JSONObject data = openHelper.getJournals(owner);
    log.d("backupActions: " + backupActions.toString());
    if (backupActions.size() == 1) {
      try {
        executeBackupApi(owner, data);
      } catch (AppStateException ax) {
        backupActions.remove(owner);
        throw ax;
      }
    }
  }
  
  public boolean containsName(String rawOwner, String rawName) throws TimeoutException, AppStateException {
    ValueHolder holder = getStateVH(new Key(rawOwner, rawName));
    // A cached null value, meaning a pending removal, counts as not present.
    return (holder != null && holder.getValue() != null);
  }
  
  /**
   * Only a restore in progress is thrown to the caller; JSON and API failures are reported to the
   * owner's callback channels instead.
   */
  public void executeBackupApi(String rawOwner, JSONObject data) throws AppStateException {
    if (isRestoring()) {
      throw new AppStateException("AppState restore in progess");
    }
    
    try {
      JSONObject parameters = new JSONObject();
      if (rawOwner != null && rawOwner.length() > 0) {
        parameters.put("owner", rawOwner);
      }
      // The request body has "owner" when one is given, "appState" wrapping the journals as
      // {"data": ...}, and "appChecksum" from the last backup.
      parameters.put("appState", new JSONObject() {{ put("data", data); }});
      parameters.put("appChecksum", openHelper.getLastBackupChecksum(rawOwner));

      getGalnofenServices().getApiManager().execute("setAppState", parameters);

    } catch (JSONException e) {
      log.d(e);
      getCallback(rawOwner).onAppStateBackupFail(rawOwner, new AppStateException(e));

    } catch (ApiException e) {
      log.d(e);
      getCallback(rawOwner).onAppStateBackupFail(rawOwner, new AppStateException(e));

    }
    
  }

  @Override
  public JSONObject getDefaultEnvars() throws JSONException {
    // Mirrors the paths and defaults read by updateSettings:
    // {"limits":{"rowCount":1000,"nameSize":50,"valueSize":250}}.
    JSONObject res = new JSONObject();
    JSONObject limitObj = new JSONObject();
    limitObj.put("rowCount", defaultRowCount);
    limitObj.put("nameSize", defaultNameSize);
    limitObj.put("valueSize", defaultValueSize);
    res.put("limits", limitObj);
    return res;
  }
  
  
  
  public Iterator<String> getNames(String rawOwner) throws AppStateException {
    String owner = getOwner(rawOwner);
    // Starts from the stored names and overlays cached changes. For example, stored {a, b} with
    // cache entries b→null and c→"x" yields {a, c}.
    HashSet<String> toReturn = openHelper.getAppStateNames(owner);
    for(Map.Entry<Key, ValueHolder> entry : cache.entrySet()){
      if(entry.getKey().owner.equals(owner)){
        if(entry.getValue().getValue() != null){
          toReturn.add(entry.getKey().name);
        }else{
          toReturn.remove(entry.getKey().name);
        }
      }
    }
    return toReturn.iterator();
  }
  
  public String getState(String rawOwner, String rawName) throws TimeoutException, AppStateException {
    return getState(new Key(rawOwner, rawName));
  }

  public String getState(Key key) throws TimeoutException {
    String res = null;
    ValueHolder state = getStateVH(key);
    if(state != null){
      // A missing key and a cached removal both return null.
      res = state.getValue();
    }
    return res;
  }

  @Override
  public void handleNextBackup() {
    // Called when a backup ends: the head of the queue is the finished backup and is dropped, then
    // the next owner, if any, is started with its current journals. On failure the owner's
    // callbacks are notified and the method recurses, skipping that owner so the queue keeps
    // draining.
    if (backupActions.size() > 0) {
      backupActions.remove(0);
      log.d("backupActions finsihed: " + backupActions.toString());
      String rawOwner = null;
      try {
        if (backupActions.size() > 0) {
          rawOwner = backupActions.get(0);
          executeBackupApi(rawOwner, openHelper.getJournals(rawOwner));
        }
      } catch (Exception ex) {
        log.d(new AppStateException(ex));
        getCallback(rawOwner).onAppStateBackupFail(rawOwner, new AppStateException(ex));
        handleNextBackup();
      }
    }
  }
  
  @Override
  public void init() {
    try{
      // The encryptor is created first because the helper and both handlers need it. The
      // getAppState handler is given the live cache map. Any failure is only logged, which leaves
      // later fields null.
      encryptor = new AESEncryptor(getGalnofenContext().getApiKey());
      openHelper = new AppStateSQLiteOpenHelper(getGalnofenContext().getContext(), encryptor);
      setAppStateApiHandler = new SetAppStateApiHandler(getCallbackCenter(), openHelper, encryptor);
      getGalnofenServices().getApiHandlerRegistry().registerApiHandler(setAppStateApiHandler);
      getAppStateApiHandler = new GetAppStateApiHandler(getCallbackCenter(), getGalnofenServices().getHandler(), openHelper, getGalnofenServices().getApiManager(), cache, encryptor);
      getGalnofenServices().getApiHandlerRegistry().registerApiHandler(getAppStateApiHandler);
      updateSettings();
    }catch(Exception ex){
      log.d(ex);
    }
  }

  public boolean isRestoring() {
    return isRestoring.get();
  }
  
  @Override
  public void onEnvarsLoaded() {
    updateSettings();
  }

  @Override
  public void onEnvarsUpdate() {
    updateSettings();
  }

  @Override
  public void onRestoreFinish() {
    // Clearing the flag lets executeBackupApi run again; onRestoreStart sets it to block backups.
    isRestoring.set(false);
  }

  @Override
  public void onRestoreStart() {
    isRestoring.set(true);
  }

  public void removeState(String rawOwner, String rawName) throws TimeoutException, AppStateException {
    removeState(new Key(rawOwner, rawName));
  }
  
  
  public void restore(String rawOwner) throws AppStateException {
    String owner = rawOwner;
    try {
      owner = getOwner(rawOwner);

      JSONObject parameters = new JSONObject();
      // The owner has already been trimmed, and a non-null owner is always included; only an empty
      // one is left out.
      if (owner != null && owner.trim().length() >0) {
        parameters.put("owner", owner);
      }
      parameters.put("appChecksum", openHelper.getCurrentAppstateChecksum(owner));
      getGalnofenServices().getApiManager().execute("getAppState", parameters);

    } catch (ApiException e) {
      log.d(e);
      // A null raw owner throws from getOwner before the try's catches apply; API and JSON
      // failures are reported to the owner's callbacks instead.
      getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
    } catch (JSONException e) {
      log.d(e);
      getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
    }
  }
  
  public void saveChanges(String rawOwner) throws AppStateException {
    String owner = getOwner(rawOwner);

    // Phase one copies this owner's dirty holders under the write lock, so the database write
    // below runs without blocking cache readers.
    HashMap<Key, ValueHolder> saved = new HashMap<Key, ValueHolder>();

    try {
      if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
        log.d("save wlock locked");
        try {
          for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
            Key key = entry.getKey();
            ValueHolder holder = entry.getValue();
            if (owner.equals(key.owner) && holder.dirty) {
              saved.put(key, entry.getValue());
            }
          }
        } finally {
          wlock.unlock();
          log.d("save wlock unlocked");
        }
      }
    } catch(InterruptedException e) {
      log.d("save wlock unable to lock for writing");
      throw new AppStateTimeoutException("Unable to lock for writing");
    }

    try {
      boolean updateResult = false;
      // The commit lock serializes database saves across owners separately from the cache lock. An
      // empty snapshot returns here with nothing saved and no error.
      if (slock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
        log.d("save slock locked");

        try {
          // nothing to save
          if (saved.size() <= 0) {
            return;
          }
          updateResult = openHelper.save(owner, saved);
        } finally {
          slock.unlock();
          log.d("save slock unlocked");
        }
      }
      if (updateResult) {
        // The flags are cleared on the holder objects that were saved. A holder that setState
        // replaced in the meantime is a different object and stays dirty for the next save. This
        // lock call waits without a timeout.
        wlock.lock();
        log.d("save wlock locked");
        try {
          for (Map.Entry<Key, ValueHolder> entry : saved.entrySet()) {
            entry.getValue().dirty = false;
          }
          saved.clear(); //  this is optional, just to clean up object
        } finally {
          wlock.unlock();
          log.d("save wlock unlocked");
        }
      } else {
        // Reached when the database save returns false, or when the commit lock could not be taken
        // in time, since updateResult then stays false.
        throw new AppStateException("Fail to save appstate in database");
      }
    } catch (InterruptedException e) {
      log.d("save slock unable to lock for writing");
      throw new AppStateTimeoutException("Unable to lock for writing");
    }
  }

  
  public void setState(String rawOwner, String rawName, String value) throws TimeoutException, AppStateException {
    setState(new Key(rawOwner, rawName), value);
  }


}
