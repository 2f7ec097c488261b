/*
 * Serves profile settings for the logged-in user, or for anonymous callers, from a static cache
 * shared by all instances and guarded by one read-write lock. execute tries a read-locked lookup
 * for "get"; otherwise, under the write lock, it runs the "profile" operation when the session has
 * one, merges its profile: attributes and caches a copy. It then adds the url properties and
 * commits. getProfileValue reads from the same cache without filling it.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The ProfileOperation class serves as a entry-point for RSSBus profile settings. It incorporates
 * a shared cache of all profile settings that can be referenced by other parts of the system.
 * 
 * Note that the OPERATION_NAME cannot be changed.
 */
public class ProfileOperation implements ItemReference 
{
  private String profileName = null;
  /**
   * Keyed by user name, plus "_global" for the anonymous profile; each access in this class
   * happens under readLock or writeLock.
   */
  private static Hashtable profileCache = new Hashtable();
  private static final ReadWriteLock cacheLock = new ReentrantReadWriteLock();
  private static final Lock readLock = cacheLock.readLock();
  private static final Lock writeLock = cacheLock.writeLock();
  
  public static final String OPERATION_NAME = "RSBProfileOperation";
  public static final String ADMIN_TABLE = "admin_users";
  
  public String describe()
  {
    return "<rsb:info desc='Manages RSSBus profile settings.'><ns prefix='profile' name='http://www.rssbus.com/ns?ProfileOps/v1'/><input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace' default='get' req='true'/><input name=profile:* desc='The profile attribute to be manipulated.'/><output name=profile:* desc='The profile as a result of the action.'/></rsb:info>";
  }
  
  public void execute(CallHandler inCall) throws RsbException
  {
    ExecutionContext context = ((CallHandlerImpl)inCall).getSession();
    Hashtable props = new PropertyParser(context.settings.url).parse();
    Item inputItem = inCall.getInputItem();
    Item globalInputItem = inCall.newEmptyItem();
    // Snapshot taken before results are merged; it later gains only attributes ending in _global
    // and is copied into the cached "_global" entry.
    globalInputItem.copyFrom(inputItem);
    String inputUser = resolveUser();
    String action = inCall.getHeader("action");
    boolean cacheHit = false;

    readLock.lock();
    try {
      // Only "get" is served from the cache: a logged-in user reads their own entry, an anonymous
      // caller reads "_global", and a logged-in user with no entry does not fall back to
      // "_global".
      if(action.toLowerCase().equals("get") && inputUser != null && inputUser.length() > 0 && profileCache.containsKey(inputUser)) {
        inputItem.copyFrom((Item)profileCache.get(inputUser));
        cacheHit = true;
      }else if(action.toLowerCase().equals("get") && (inputUser == null || inputUser.length() == 0) && profileCache.containsKey("_global")) {
        inputItem.copyFrom((Item)profileCache.get("_global"));
        cacheHit = true;
      }
    }finally{
      readLock.unlock();
    }

    // Misses and every non-get action arrive here, and the write lock is held while the profile
    // operation runs, so readers wait for it.
    if(!cacheHit) {
      writeLock.lock();
      try {
        SessionHandler sh = new SessionHandler(context.settings.url, context.settings.user);
        if(sh.hasOperation("profile")) {
          Item profileFilter = sh.newItem();
          profileFilter.copyFrom(inCall.getOutputItem());
          profileFilter.setValue("user", inputUser);
          profileFilter.setValue("action", action);
          sh.runOperation("profile", profileFilter);
          Item[] results = sh.getResults();

          if (results == null) throw new RsbException("rsbProfile", "An unexpected exception happened in profile event.");
          // Only the first result row is read, and only its profile: attributes.
          if(results != null && results.length > 0) {
            Item result = results[0];
            for(int i=0; i < result.getNames().length; i++) {
              String attrName = result.getNames()[i];
              if(attrName.startsWith("profile:")) {
                inputItem.setValue(attrName, result.getValue(attrName));
                if(attrName.endsWith("_global")) globalInputItem.setValue(attrName, result.getValue(attrName));
              }
            }
          }
        }
        // A separate item is cached so the url properties added to inputItem below don't land in
        // the cache.
        Item inputItemClone = inCall.newEmptyItem();
        inputItemClone.copyFrom(inputItem);
        // cache per user, or as the global profile when no user is logged in
        if(inputUser != null && inputUser.length() != 0) {
          if(inputUser != null && inputUser.length() > 0) {
            // The "_global" entry is updated in place; a user calling before anyone anonymous
            // starts it.
            profileCache.put(inputUser, inputItemClone);
            if(!profileCache.containsKey("_global")) profileCache.put("_global", inCall.newEmptyItem());
            ((Item)profileCache.get("_global")).copyFrom(globalInputItem);
          }
        }else{
          profileCache.put("_global", inputItemClone);
        }
      }finally{
        writeLock.unlock();
      }
    }

    // Applied after the cache step, so they override cached values in the output but are never
    // cached.
    for (Enumeration keys = props.keys(); keys.hasMoreElements(); ) 
    {
      String cur = (String)keys.nextElement();
      inputItem.setValue("profile:" + cur, (String)props.get(cur));
    }
    inCall.commit();
  }
  
  /**
   * Returns null when no matching entry exists; it relies on execute having filled the cache.
   */
  public String getProfileValue(String name) throws RsbException {
    String returnValue = null;
    String inputUser = resolveUser();

    readLock.lock();
    try {
      if(inputUser != null && inputUser.length() > 0 && profileCache.containsKey(inputUser)) {
        returnValue = ((Item)profileCache.get(inputUser)).getValue("profile:" + name);
      }else if((inputUser == null || inputUser.length() == 0) && profileCache.containsKey("_global")) {
        returnValue = ((Item)profileCache.get("_global")).getValue("profile:" + name);
      }
    }finally{
      readLock.unlock();
    }
    return returnValue;
  }
  
  /**
   * Null means no session or not logged in, which callers treat like an empty name and route to
   * "_global".
   */
  private String resolveUser() {
    String inputUser = null;
    LoginInfo info = SessionContext.current();
    if(info != null) {
      if(info.isLoggedIn()) inputUser = info.getUserName();
    }
    return inputUser;
  }
}
