/*
 * Returns ids cycling through 1..10000; the first call gives 3.
 */
package com.selrirex.http;

public class RequestIdGenerator {
	private static int lastId = 1;
	private static int MAX_ID = 10000;

	public static int nextId() {
		lastId++;

		return (lastId % MAX_ID) + 1;
	}
}
