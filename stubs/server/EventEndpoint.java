// Stand-in for the publisher SDK's event server (event.npsdk.example): acknowledges each posted
// event with its EventCommand and how many events it stored (a stack event stores its StackData).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventEndpoint implements LoopbackServer.Endpoint {
	@Override
	public String answer(LoopbackServer.Request request) {
		try {
			JSONObject event = new JSONObject(request.body);
			String command = event.getString("EventCommand");
			int stored = event.has("StackData") ? new JSONArray(event.getString("StackData")).length() : 1;
			return new JSONObject().put("Status", 1).put("EventCommand", command).put("Stored", stored).toString();
		} catch (Exception e) {
			return "{\"Status\":0}";
		}
	}
}
