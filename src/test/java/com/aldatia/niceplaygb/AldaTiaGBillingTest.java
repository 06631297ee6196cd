/*
 * Robolectric tests for two parts of the billing code, both run with AsyncTasks executing inline.
 * The first is the price query of AldaTiaGBillingItem, before and after IabHelper is given SKU
 * details. The second is the queue of pending trades: saveData stores a trade for the verify URL,
 * readData lists what is stored, and CheckBackground posts each stored trade to the loopback
 * verify endpoint. Whether a trade stays or is deleted depends on the endpoint's answer.
 */
package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aldatia.util.IabHelper;
import com.aldatia.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.LoopbackServer;
import server.VerifyEndpoint;

/** The price query and the pending purchase verification. */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingTest {
	private static final String URL = "http://verify.npsdk.example/gb/verify";
	private LoopbackServer server;
	private Activity act;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = LoopbackServer.start();
		act = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
		IabHelper.setAvailable();
	}

	/**
	 * Each trade is stored as a JSON object with tradeid and uid "u1", under the verify URL.
	 */
	private void save(String... trades) throws Exception {
		for (String t : trades) {
			AldaTiaGBillingInBackGroundV3.saveData(act, URL, new JSONObject().put("tradeid", t).put("uid", "u1"));
		}
	}

	/**
	 * readData may return null, which is read as an empty queue. Each entry nests the saved object
	 * under "jobj".
	 */
	private String stored() throws Exception {
		JSONArray ary = AldaTiaGBillingInBackGroundV3.readData(act);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; ary != null && i < ary.length(); i++) {
			ids.add(ary.getJSONObject(i).getJSONObject("jobj").getString("tradeid"));
		}
		return ids.toString();
	}

	/**
	 * The returned list holds every tradeid posted to the verify host during the test, not just
	 * this round, so later calls repeat earlier entries.
	 */
	private String verify() {
		AldaTiaGBillingInBackGroundV3.CheckBackground(act);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> posted = new ArrayList<String>();
		for (LoopbackServer.Request r : server.requests("verify.npsdk.example")) {
			posted.add(r.params.get("tradeid"));
		}
		return posted.toString();
	}

	@Test
	public void priceQueryFailsWithoutBillingAndSplitsEachSkuPrice() {
		List<String> answers = new ArrayList<String>();
		// Each answer is recorded as "status data message".
		AldaTiaGBillingItem.OnGBillingItemListener listener = (status, data, message) -> answers.add(status + " " + data + " " + message);
		String[] skus = {"gem_1", "gem_2"};
		// Before setAvailable is called, billing setup fails: status -1, empty data and "Failed to
		// IabSetup".
		new AldaTiaGBillingItem().getGBillingData(act, skus, "key", listener);
		IabHelper.setAvailable(new SkuDetails("gem_1", "US$4.99", "USD"), new SkuDetails("gem_2", "€1,99", "EUR"));
		new AldaTiaGBillingItem().getGBillingData(act, skus, "key", listener);
		// Each price string is split into its non-numeric prefix and the number: "US$4.99" gives
		// symbol "US$" and price "4.99", and "€1,99" gives "€" and "1,99", decimal comma kept.
		assertEquals(Arrays.asList("-1  Failed to IabSetup",
				"1 [{\"id\":\"gem_1\",\"currencyCode\":\"USD\",\"currencySymbol\":\"US$\",\"price\":\"4.99\"},"
						+ "{\"id\":\"gem_2\",\"currencyCode\":\"EUR\",\"currencySymbol\":\"€\",\"price\":\"1,99\"}]"
						+ " The query inventory was successful"), answers);
	}

	@Test
	public void storedTradesAreSignedPostedAndDeletedOneAfterAnother() throws Exception {
		VerifyEndpoint.validTrades.addAll(Arrays.asList("t1", "t2"));
		save("t1", "t2", "t1");
		// Saving t1 a second time drops the first t1 and appends the new one, so the queue reads
		// [t2, t1].
		assertEquals("[t2, t1]", stored());
		// Both trades are posted in queue order and both are accepted, which empties the queue.
		assertEquals("[t2, t1]", verify());
		assertEquals("[]", stored());
	}

	@Test
	public void failedAnswerKeepsTradeAndAlreadyVerifiedTradeIsDeleted() throws Exception {
		VerifyEndpoint.validTrades.add("t3");
		// t4 is not among the valid trades. It is posted, and it stays stored after the answer.
		save("t4");
		assertEquals("[t4]", verify());
		assertEquals("[t4]", stored());
		save("t3");
		// The cumulative list gains t3 and t4 in this round. The unaccepted t4 is sent again on
		// every round.
		assertEquals("[t4, t3, t4]", verify());
		save("t3");
		// After the third round only t4 remains; t3 was deleted both after its first acceptance
		// and when saved again.
		assertEquals("[t4, t3, t4, t3, t4]", verify());
		assertEquals("[t4]", stored());
	}
}
