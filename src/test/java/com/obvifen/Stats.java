/*
 * Shared static helpers for the statistics tests. reset() uses reflection to clear the singleton
 * field of each of four reporter classes and set their canSend flag to true. It also clears
 * XQdDeviceInfo's instance and UtilMessage's ids and device info. await() polls the loopback
 * server until enough requests reach a host and path, and stages() reduces requests to their
 * sorted, distinct "ac" values for comparison.
 */
package com.obvifen;

import static org.junit.Assert.fail;

import com.obvifen.commonsdk.XComLostReporter;
import com.obvifen.commonsdk.util.XQdDeviceInfo;
import com.obvifen.statistic.ComLostReporterOversea;
import com.obvifen.statistic.StaticMessageTo;
import com.obvifen.statistic.UtilMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.LoopbackServer;

/** Clears the statistics' process-wide state between tests; waits for reports at the stub server. */
public final class Stats {
	public static void reset() throws Exception {
		// The two classes whose simple name is StaticMessageTo, one per package, keep their
		// singleton in "onlyone"; the two lost reporters keep theirs in "instance".
		for (Class<?> c : new Class<?>[] { StaticMessageTo.class, ComLostReporterOversea.class,
				com.obvifen.commonsdk.StaticMessageTo.class, XComLostReporter.class }) {
			set(c, c.getSimpleName().equals("StaticMessageTo") ? "onlyone" : "instance", null);
			set(c, "canSend", true);
		}
		set(XQdDeviceInfo.class, "instance", null);
		// Empty game and ditch ids make XComLostReporter.Getinstance(activity) return null, as
		// CommonStatisticsTest checks.
		UtilMessage.Gameid = "";
		UtilMessage.Ditchid = "";
		UtilMessage.Uid = "";
		UtilMessage.DeviceInfo.clear();
	}

	/** The sorted "ac" values of the requests. */
	public static String stages(List<LoopbackServer.Request> requests) {
		// A TreeSet sorts and drops duplicates, so two requests with the same ac show once and the
		// order of arrival does not matter.
		TreeSet<String> set = new TreeSet<String>();
		for (LoopbackServer.Request r : requests) {
			set.add(r.params.get("ac"));
		}
		return set.toString();
	}

	/**
	 * Passing null as the target works only for static fields; on an instance field Field.set
	 * throws NullPointerException.
	 */
	public static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The requests to host and path once there are at least n of them. */
	public static List<LoopbackServer.Request> await(LoopbackServer server, String host, String path, int n)
			throws InterruptedException {
		List<LoopbackServer.Request> got = new ArrayList<LoopbackServer.Request>();
		// Polls up to 200 times with 25 ms sleeps, about five seconds. Each round rebuilds the
		// list from every request the server has recorded, so the result includes earlier requests
		// and may hold more than n.
		for (int i = 0; i < 200 && got.size() < n; i++, Thread.sleep(25)) {
			got.clear();
			for (LoopbackServer.Request r : server.requests(host)) {
				if (r.path.equals(path)) {
					got.add(r);
				}
			}
		}
		if (got.size() < n) {
			fail(n + " requests expected at " + host + path + ", got " + got);
		}
		return got;
	}
}
