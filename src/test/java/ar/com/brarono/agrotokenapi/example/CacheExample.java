/*
 * Acts as an integrating system that builds a connector context from four command-line arguments
 * and stores a fake token in the shared "agrotoken-tokens" cache. The token's key comes from the
 * client id and the default scope. The example prints the stored value with its remaining time,
 * then runs a HARD invalidation of every cache and reads the key again through a fresh lookup by
 * name.
 */
package ar.com.brarono.agrotokenapi.example;

import ar.com.brarono.agrotokenapi.core.AgrotokenApiConnectorContext;
import ar.com.brarono.agrotokenapi.util.SimpleCache;
import ar.com.brarono.agrotokenapi.util.SimpleCacheManager;

/**
 * Ejemplo que hace de sistema integrador: informa su contexto desde la línea de comandos
 * y usa la cache como lo haría quien llama a la librería.
 */
public class CacheExample {

	public static void main(String[] args) {
		// Exactly four arguments are required because the anonymous context reads args[0] to
		// args[3] directly. Any other count exits with status 1 before an index could fail.
		if (args.length != 4) {
			System.err.println("Usage: CacheExample <baseUrl> <authBaseUrl> <clientId> <clientSecret>");
			System.exit(1);
		}
		AgrotokenApiConnectorContext context = new AgrotokenApiConnectorContext() {
			public String getBaseUrl() { return args[0]; }
			public String getAuthBaseUrl() { return args[1]; }
			public String getClientId() { return args[2]; }
			public String getClientSecret() { return args[3]; }
		};

		SimpleCacheManager manager = SimpleCacheManager.getInstance();
		SimpleCache cache = manager.getCache("agrotoken-tokens");
		String key = SimpleCacheManager.buildKey(context.getClientId(), AgrotokenApiConnectorContext.defaultScope);
		System.out.println("key: " + key);

		cache.put(key, "token for " + context.getBaseUrl(), SimpleCache.ONE_HOUR);
		System.out.println("stored: " + cache.get(key) + " (" + cache.getRemainigTime(key) + " ms left)");

		manager.invalidateAllCaches(SimpleCacheManager.SimpleCacheLevel.HARD);
		// The cache is looked up again by name rather than through the earlier reference, because
		// invalidation can drop a cache from the manager so that a new instance answers the name.
		System.out.println("after invalidation: " + manager.getCache("agrotoken-tokens").get(key));
	}
}
