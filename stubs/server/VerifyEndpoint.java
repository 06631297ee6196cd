// Stand-in for the publisher SDK's purchase-verify server (verify.npsdk.example): answers Status 1 for
// a trade it was told is valid whose sign is md5(tradeid + ts + "buy"), -410 when that trade was
// verified before, 0 otherwise.
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VerifyEndpoint implements LoopbackServer.Endpoint {
	/** The trade ids that are valid (set by a test's or the example's own call). */
	public static final Set<String> validTrades = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> verified = new HashSet<String>();

	@Override
	public synchronized String answer(LoopbackServer.Request request) {
		String trade = request.params.get("tradeid");
		int status = 0;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((trade + request.params.get("ts") + "buy").getBytes("UTF-8"));
			if (validTrades.contains(trade) && String.format("%032x", new BigInteger(1, md5)).equals(request.params.get("sign"))) {
				status = verified.add(trade) ? 1 : -410;
			}
		} catch (Exception e) {
			status = 0;
		}
		return "{\"Status\":" + status + "}";
	}
}
