/*
 * Tests SimpleCache expiry, renewal, removal, containment, entry listing and timing queries. JUnit
 * creates a new test instance per method by default, so the cache field starts empty in each test.
 * The timing checks show that expiry arguments are in seconds and that remaining times come back
 * in milliseconds.
 */
package ar.com.brarono.agrotokenapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.AbstractMap;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SimpleCacheTest {

	private final SimpleCache cache = new SimpleCache("test", null);

	@Test
	void storesValuesAndDropsExpiredOnes() {
		// Without an expiry the entry never expires, while -1 stores it already expired. The
		// expired entry reads as null, and the size counts only the live one.
		cache.put("forever", "1");
		cache.put("expired", "2", -1);
		assertEquals("1", cache.get("forever"));
		assertNull(cache.get("expired"));
		assertEquals(1, cache.size());

		cache.put("renewed", "3", 1);
		// Reading with 100 renews the entry that was stored with 1 second, so its remaining time
		// rises from at most 1,000 ms to more than 50,000 ms.
		assertEquals("3", cache.get("renewed", 100L));
		assertTrue(cache.getRemainigTime("renewed") > 50_000);
	}

	@Test
	void removeReturnsOnlyLiveValues() {
		cache.put("live", "1", 60);
		cache.put("expired", "2", -1);
		// Both keys are removed, but only the entry that has not expired returns its value.
		assertEquals("1", cache.remove("live"));
		assertNull(cache.remove("expired"));
		assertEquals(0, cache.size());
	}

	@Test
	void containsKeyAppliesSafeGapAndIgnoresNullValues() {
		// An entry that expires in 0 seconds already counts as absent, and a key holding null is
		// also not reported as contained.
		cache.put("expiring", "1", 0);
		assertFalse(cache.containsKey("expiring"));
		assertNull(cache.get("expiring"));

		cache.put("null", null);
		assertFalse(cache.containsKey("null"));
	}

	@Test
	void concurrentReadsOfExpiredEntriesKeepTheCountRight() throws InterruptedException {
		// The reader drops 300,000 expired entries while the main thread adds 300,000 live ones.
		// An exact final size of 300,000 shows that no count update was lost between the two
		// threads.
		for (int i = 0; i < 300_000; i++) {
			cache.put("expired" + i, "x", -1);
		}
		Thread reader = new Thread(() -> {
			for (int i = 0; i < 300_000; i++) {
				cache.get("expired" + i);
			}
		});
		reader.start();
		for (int i = 0; i < 300_000; i++) {
			cache.put("live" + i, "y");
		}
		reader.join();
		assertEquals(300_000, cache.size());
	}

	@Test
	void entrySetKeepsLiveEntriesAndPrunesExpired() {
		cache.put("live", "1", 60);
		cache.put("expired", "2", -1);
		// The entry set holds only live entries as plain key-value pairs, and building it prunes
		// the expired entry, so size drops to 1.
		assertEquals(Collections.singleton(new AbstractMap.SimpleEntry<>("live", "1")), cache.entrySet());
		assertEquals(1, cache.size());
	}

	@Test
	void reportsCreationAndRemainingTime() {
		long before = System.currentTimeMillis();
		cache.put("timed", "1", 60);
		cache.put("forever", "2");
		long remaining = cache.getRemainigTime("timed");
		// A 60-second entry reports between 0 and 60,000 ms left. An entry without expiry and a
		// missing key both give null for remaining time, and a missing key also gives null for its
		// creation time.
		assertTrue(remaining > 0 && remaining <= 60_000);
		assertTrue(cache.getCreationTimestamp("timed") >= before);
		assertNull(cache.getRemainigTime("forever"));
		assertNull(cache.getRemainigTime("missing"));
		assertNull(cache.getCreationTimestamp("missing"));
	}
}
