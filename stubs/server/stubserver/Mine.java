/* Stand-in server: the Mine tab: profile, sign-in, achievements, settings. */
package stubserver;

import java.util.Map;

class Mine {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
