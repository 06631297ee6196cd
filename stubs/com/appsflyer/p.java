// Stand-in for AppsFlyer's internal conversion-data request (com.appsflyer.p): only its callback
// interface b, which the SDK's AppsFlyerLib$2 implements.
package com.appsflyer;

import java.util.Map;

interface p {
	interface b {
		void ˊ(Map<String, String> map);

		void ॱ(String message);
	}
}
