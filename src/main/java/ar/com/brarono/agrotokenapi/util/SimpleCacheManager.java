package ar.com.brarono.agrotokenapi.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public class SimpleCacheManager {

    /**
     * Niveles de cache. Controla qué caches se limpian al ejecutar la invalidación.
     * Con el nivel NEVER como mínimo no se limpia ninguna cache.
     */
    public enum SimpleCacheLevel {
        WEAK(1),
        HARD(10),
        NEVER(Integer.MAX_VALUE);

        private int level;

        private SimpleCacheLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public boolean isCleareable(SimpleCacheLevel minimumLevel) {
            // Passing NEVER clears nothing. Otherwise a cache is cleared when its own level is at
            // most the given one: HARD(10) clears WEAK(1) and HARD(10), WEAK clears only WEAK.
            // Caches created at NEVER are never cleared.
            if (minimumLevel.level == NEVER.level) {
                return false;
            }
            return this.level <= minimumLevel.level;
        }
    }

    private static SimpleCacheManager instance;
    private Map<String, SimpleCache> caches = new HashMap<>();
    private static final Logger log = LogManager.getLogger(SimpleCacheManager.class);

    private SimpleCacheManager() {
        // - - - - Constructor privado para implementar el singleton
    }

    /**
     * Singleton
     */
    public static synchronized SimpleCacheManager getInstance() {
        if (instance == null) {
            instance = new SimpleCacheManager();
        }
        return instance;
    }

    public SimpleCache getCache(String cacheName) {
        return getCache(cacheName, SimpleCacheLevel.WEAK);
    }

    /**
     * @param cacheLevel Nivel de cache a utilizar. Indica qué niveles se limpiarán al ejecutar la invalidación de las caches
     * @return target cache. If there is no match, a new cache with the same name is created.
     */
    public synchronized SimpleCache getCache(String cacheName, SimpleCacheLevel cacheLevel) {
        // The level given on first creation stays. Later calls with another level return the
        // existing cache unchanged.
        if (caches.containsKey(cacheName)) {
            return caches.get(cacheName);
        } else {
            SimpleCache cache = new SimpleCache(cacheName, cacheLevel);
            caches.put(cacheName, cache);
            return cache;
        }
    }

    /**
     * Invalida una cache específica si su nivel es menor o igual al informado.
     */
    public synchronized void invalidate(String cacheName, SimpleCacheLevel minimumLevel) {
        // An unknown name is only logged; no cache is created.
        if (!caches.containsKey(cacheName)) {
            log.error("No se puede invalidar la cache [" + cacheName + "] porque no existe");
            return;
        }
        SimpleCache cache = caches.get(cacheName);
        if (cache.getCacheLevel().isCleareable(minimumLevel)) {
            cache.clear();
        }
    }

    /**
     * Invalida y remueve todas las caches que sean del nivel informado y menores, según su valor de nivel.
     *
     * @param minimumLevel Nivel a invalidar
     */
    public synchronized void invalidateAllCaches(SimpleCacheLevel minimumLevel) {
        Iterator<Map.Entry<String, SimpleCache>> cachesIterator = caches.entrySet().iterator();

        while (cachesIterator.hasNext()) {
            Map.Entry<String, SimpleCache> entry = cachesIterator.next();
            invalidate(entry.getKey(), minimumLevel);
            SimpleCache cache = entry.getValue();
            // Clearable caches are also dropped from the map through the iterator, the only
            // removal that is allowed mid-iteration. Holders of the old reference keep an emptied,
            // detached cache, and the next getCache creates a new one.
            if (cache.getCacheLevel().isCleareable(minimumLevel)) {
                cachesIterator.remove();
            }
        }
    }

    /**
     * Contruye una key usada para identificar una cache
     */
    public static String buildKey(Object... objects) {
        StringBuilder key = new StringBuilder();
        boolean first = true;
        for (Object object : objects) {
            if (first) {
                first = false;
            } else {
                key.append("|");
            }
            // Each value is appended with its string form, so null becomes "null": buildKey("a",
            // 1, null) gives "a|1|null".
            key.append(object);
        }

        return key.toString();
    }

}
