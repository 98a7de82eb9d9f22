/*
 * Tests the singleton cache manager. Lookup by name keeps the first cache and level, and
 * concurrent lookups agree on one instance. Per-name and global invalidation follow the WEAK,
 * HARD, NEVER ordering, and keys are joined with pipes. Every test shares the same singleton, so
 * each one uses its own cache names to keep state from leaking between tests.
 */
package ar.com.brarono.agrotokenapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import ar.com.brarono.agrotokenapi.util.SimpleCacheManager.SimpleCacheLevel;

class SimpleCacheManagerTest {

	/**
	 * This is the process-wide instance, so caches created here outlive the test instance and stay
	 * visible to later tests.
	 */
	private final SimpleCacheManager manager = SimpleCacheManager.getInstance();

	/**
	 * Gets or creates the cache at the given level and adds one entry, so its size is 1 before any
	 * invalidation is checked.
	 */
	private SimpleCache filled(String name, SimpleCacheLevel level) {
		SimpleCache cache = manager.getCache(name, level);
		cache.put("k", "v");
		return cache;
	}

	@Test
	void getCacheKeepsFirstCacheAndLevel() {
		SimpleCache cache = manager.getCache("get.never", SimpleCacheLevel.NEVER);
		// The level passed on a later lookup is ignored, because the cache keeps the NEVER level
		// it was created with. A lookup without a level gets WEAK.
		assertSame(cache, manager.getCache("get.never", SimpleCacheLevel.WEAK));
		assertEquals(SimpleCacheLevel.NEVER, cache.getCacheLevel());
		assertEquals(SimpleCacheLevel.WEAK, manager.getCache("get.default").getCacheLevel());
	}

	@Test
	void concurrentGetCacheGivesOneCachePerName() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 10_000; i++) {
				// Each round uses a new name, so both tasks race to create the same cache. Running
				// 10,000 rounds on two threads makes it likely that both miss at once, and
				// assertSame then catches any second instance.
				String name = "concurrent." + i;
				Callable<SimpleCache> get = () -> manager.getCache(name);
				List<Future<SimpleCache>> caches = pool.invokeAll(Arrays.asList(get, get));
				assertSame(caches.get(0).get(), caches.get(1).get());
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void invalidateClearsCachesUpToTheLevel() {
		SimpleCache weak = filled("inv.weak", SimpleCacheLevel.WEAK);
		SimpleCache hard = filled("inv.hard", SimpleCacheLevel.HARD);
		SimpleCache never = filled("inv.never", SimpleCacheLevel.NEVER);

		// A cache is cleared only when its level is at or below the requested one. HARD survives
		// WEAK, WEAK falls to WEAK, HARD falls to HARD, and NEVER survives HARD.
		manager.invalidate("inv.hard", SimpleCacheLevel.WEAK);
		assertEquals(1, hard.size());
		manager.invalidate("inv.weak", SimpleCacheLevel.WEAK);
		assertEquals(0, weak.size());
		manager.invalidate("inv.hard", SimpleCacheLevel.HARD);
		assertEquals(0, hard.size());
		manager.invalidate("inv.never", SimpleCacheLevel.HARD);
		assertEquals(1, never.size());
	}

	@Test
	void invalidateAllCachesClearsAndDropsClearableCaches() {
		SimpleCache weak = filled("all.weak", SimpleCacheLevel.WEAK);
		SimpleCache hard = filled("all.hard", SimpleCacheLevel.HARD);
		SimpleCache never = filled("all.never", SimpleCacheLevel.NEVER);

		// Passing NEVER here clears nothing and drops nothing, so the WEAK cache is still
		// registered with its entry.
		manager.invalidateAllCaches(SimpleCacheLevel.NEVER);
		assertSame(weak, manager.getCache("all.weak"));
		assertEquals(1, weak.size());

		// WEAK clears the WEAK cache and also removes it from the manager, so the next lookup
		// creates a new instance, while the HARD cache keeps its object and entry.
		manager.invalidateAllCaches(SimpleCacheLevel.WEAK);
		assertEquals(0, weak.size());
		assertNotSame(weak, manager.getCache("all.weak"));
		assertSame(hard, manager.getCache("all.hard"));
		assertEquals(1, hard.size());

		manager.invalidateAllCaches(SimpleCacheLevel.HARD);
		assertEquals(0, hard.size());
		// After HARD, the lookup by name returns a cache without "k", and the NEVER cache remains
		// the same instance with size 1.
		assertNull(manager.getCache("all.hard").get("k"));
		assertSame(never, manager.getCache("all.never"));
		assertEquals(1, never.size());
	}

	@Test
	void buildKeyJoinsValuesWithPipe() {
		// Three parts give two pipes, the integer appears in its string form, and null appears as
		// "null".
		assertEquals("a|1|null", SimpleCacheManager.buildKey("a", 1, null));
	}
}
