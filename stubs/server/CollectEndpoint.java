// Stand-in for the statistics collect servers (sdk.collect.example, collect.stats-sdk.example): each
// /collect/*.php report is stored and acknowledged with its number and the count of fields stored.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectEndpoint implements LoopbackServer.Endpoint {
	public static final String[] HOSTS = { "sdk.collect.example", "collect.stats-sdk.example" };

	private final List<Map<String, String>> stored = new ArrayList<Map<String, String>>();

	@Override
	public synchronized String answer(LoopbackServer.Request request) {
		if (!request.path.startsWith("/collect/") || !request.path.endsWith(".php")) {
			return null;
		}
		stored.add(request.params);
		return "{\"code\":0,\"msg\":\"stored\",\"id\":" + stored.size() + ",\"fields\":" + request.params.size() + "}";
	}
}
