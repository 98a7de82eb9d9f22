package ar.com.brarono.agrotokenapi.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cache simple en memoria, con expiración opcional por entrada
 */
@Deprecated
public class SimpleCache {
    private static final Logger log = LogManager.getLogger(SimpleCache.class);
    

    /**
     * In seconds, the unit expected by put's time to live.
     */
    public static final int ONE_DAY = 24 * 60 * 60;
    public static final int ONE_HOUR = 60 * 60;

    /**
     * Margen en milisegundos que se resta a la fecha de vencimiento de una entrada
     * cuando se chequea con containsKey si la entrada está vencida
     */
    private static final long SAFE_GAP = 1000;

    private final Map<String, SimpleCacheEntry> cache = new HashMap<>();

    private final SimpleCacheManager.SimpleCacheLevel cacheLevel;
    private final String cacheName;

    /**
     * Constructor de la clase.
     */
    public SimpleCache(String cacheName, SimpleCacheManager.SimpleCacheLevel cacheLevel) {
        // A null level falls back to WEAK.
        if (cacheLevel == null) {
            cacheLevel = SimpleCacheManager.SimpleCacheLevel.WEAK;
        }
        this.cacheLevel = cacheLevel;
        this.cacheName = cacheName;

    }

    public synchronized void put(String key, Object value) {
        cache.put(key, new SimpleCacheEntry(value));
    }

    /**
     *
     * @param timeToLiveInSeconds Tiempo a vivir en segundos
     *
     */
    public synchronized void put(String key, Object value, Integer timeToLiveInSeconds) {
        // A null time to live stores an entry that never expires.
        cache.put(key, new SimpleCacheEntry(value).setTimeout(timeToLiveInSeconds != null ? timeToLiveInSeconds.longValue() : null));
    }

    public Object get(String key) {
        return get(key, 0L, null);
    }

    public Object get(String key, Long newTimeout) {
        return get(key, 0L, newTimeout);
    }

    private synchronized Object get(String key, long gap, Long newTimeout) {
        SimpleCacheEntry entry = cache.get(key);
        if (entry != null) {
            // Expired entries are removed only when read. Null is returned alike for missing keys,
            // expired keys and keys stored with null.
            if (entry.isExpired(gap)) {
                // Expiró la cache, entonces la remuevo y me voy
                cache.remove(key);
                log.debug("[" + cacheName +"] Se remueve la key [" + key + "] por expirada");
                return null;
            } else {
                // - - - - el valor expiro después del chequeo, no importa, se devuelve lo que tenemos
                if (newTimeout != null) {
                    // Si se pasó un nuevo tiempo se seta
                    entry.setTimeout(newTimeout);
                }

                return entry.getValue();
            }
        }

        return null;
    }

    public synchronized void clear() {
        cache.clear();
    }

    public synchronized int size() {
        return cache.size();
    }

    public boolean containsKey(String key) {
        // Se chequea si contiene la key usando el gap "seguro"
        return get(key, SAFE_GAP, null) != null;
    }

    /**
     * @return Devuelve la fecha de creación del item de la key informada.
     * Si no existe la key retorna null
     */
    public synchronized Long getCreationTimestamp(String key) {
        SimpleCacheEntry entry = cache.get(key);
        // Expiry is not checked, so expired entries still report their creation time.
        if (entry == null) {
            return null;
        }
        return entry.getCreationTimestamp();
    }

    public synchronized Long getRemainigTime(String key) {
        SimpleCacheEntry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        return entry.getRemainigTime();
    }

    /**
     * Remueve la entrada del map, retornando el value. Si no se encuentra o ya se expiró, entonces vuelve null
     */
    public synchronized Object remove(String key) {
        SimpleCacheEntry entry = cache.remove(key);
        // The entry is dropped even when expired, but then null is returned instead of its stale
        // value.
        if (entry != null && !entry.isExpired(0)) {
            return entry.getValue();
        }
        return null;
    }

    /**
     * Devuelve un set nuevo con las entradas vigentes, removiendo de la cache las expiradas
     */
    public synchronized Set<Map.Entry<String, Object>> entrySet() {
        Set<Map.Entry<String, Object>> result = new HashSet<>();
        List<String> entriesKeyToRemove = new ArrayList<>();
        for (Map.Entry<String, SimpleCacheEntry> entry : cache.entrySet()) {
            // Keys are only collected here and removed after the loop, since removing from the
            // HashMap while iterating it throws ConcurrentModificationException.
            SimpleCacheEntry simpleCacheEntry = cache.get(entry.getKey());
            if (simpleCacheEntry != null && !simpleCacheEntry.isExpired(0)) {
                result.add(new AbstractMap.SimpleEntry<>(entry.getKey(), simpleCacheEntry.getValue()));
            } else {
                // Si está expirado la agrego a la lista de keys a remover
                entriesKeyToRemove.add(entry.getKey());
            }
        }

        if (!CollectionUtils.isEmpty(entriesKeyToRemove)) {
            for (String entryKey : entriesKeyToRemove) {
                cache.remove(entryKey);
            }
        }

        return result;
    }


    public SimpleCacheManager.SimpleCacheLevel getCacheLevel() {
        return cacheLevel;
    }

    @Override
    public String toString() {
        return "SimpleCache [" + (cache != null ? "cache=" + cache + ", " : "")
                + (cacheLevel != null ? "cacheLevel=" + cacheLevel + ", " : "")
                + (cacheName != null ? "cacheName=" + cacheName : "") + "]";
    }

    private static class SimpleCacheEntry {

        private Object value;
        private Long expirationTimestamp;
        private Long creationTimestamp = System.currentTimeMillis();

        public SimpleCacheEntry(Object value) {
            this(value, null);
        }

        public SimpleCacheEntry(Object value, Long expirationTimestamp) {
            this.value = value;
            this.expirationTimestamp = expirationTimestamp;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public Long getExpirationTimestamp() {
            return expirationTimestamp;
        }

        public Long getRemainigTime() {
            // Milliseconds left until the absolute deadline, negative once it has passed, or null
            // for an entry that never expires.
            return this.expirationTimestamp != null ? this.expirationTimestamp - System.currentTimeMillis() : null;
        }

        public Long getCreationTimestamp() {
            return creationTimestamp;
        }

        public SimpleCacheEntry setExpirationTimestamp(Long expirationTimestamp) {
            this.expirationTimestamp = expirationTimestamp;
            return this;
        }

        /**
         * @param timeoutFromNow Tiempo desde ahora que se va a esperar hasta que venza. Es en segundos.
         * Si es null la entrada no vence
         */
        public SimpleCacheEntry setTimeout(Long timeoutFromNow) {
            // Stores an absolute deadline in milliseconds, not a duration. For example, 30 seconds
            // becomes now + 30000.
            this.expirationTimestamp = timeoutFromNow != null ? System.currentTimeMillis() + (timeoutFromNow * 1000) : null;
            return this;
        }

        /**
         * @return Indica si la entrada expiró
         */
        private boolean isExpired(long gap) {
            // An entry with no deadline never expires. The gap in milliseconds shortens the
            // deadline: deadline 10000 with gap 1000 counts as expired after 9000.
            return getExpirationTimestamp() != null && System.currentTimeMillis() > (getExpirationTimestamp() - gap);
        }

        @Override
        public String toString() {
            return "SimpleCacheEntry [" + (value != null ? "value=" + value + ", " : "")
                    + (expirationTimestamp != null ? "timeToLive=" + expirationTimestamp : "") + "]";
        }

    }

}
