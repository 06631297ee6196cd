// Stand-in for the publisher's tool-list server (ToolListHttpClient's host): the banners of an app and a
// player's pre-registration state, answered from the data file it is given, read anew for each request:
// {"Banners": {"<AppID>": [{"Index", "PicUrl", "Url", "LinkType", "PreAppID"}, ...]},
//  "PreRegistration": {"<PreAppID>": {"Message": text, "Bound": [game uid, ...]}}}
package server;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolListServer implements LoopbackServer.Endpoint {
	public static final String HOST = "toollist.npsdk.example";
	public static File data = null;

	@Override
	public String answer(LoopbackServer.Request request) {
		try {
			JSONObject file = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
			JSONObject reply = new JSONObject();
			if (request.path.equals("/GetToollistBanner")) {
				JSONArray banners = file.getJSONObject("Banners").optJSONArray(request.params.get("AppID"));
				return reply.put("Code", 1).put("Message", "").put("Data", banners == null ? new JSONArray() : banners).toString();
			}
			if (request.path.equals("/GetPreRegistration")) {
				JSONObject pre = file.getJSONObject("PreRegistration").optJSONObject(request.params.get("PreAppID"));
				if (pre == null) {
					return reply.put("Code", -2).put("Message", "No pre-registration " + request.params.get("PreAppID")).toString();
				}
				JSONArray bound = pre.getJSONArray("Bound");
				int code = -103;
				for (int i = 0; i < bound.length(); i++) {
					if (bound.getString(i).equals(request.params.get("GameUid"))) {
						code = 1;
					}
				}
				return reply.put("Code", code).put("Message", pre.getString("Message")).toString();
			}
		} catch (Exception e) {
			System.out.println("ToolListServer: " + e);
		}
		return null;
	}
}
