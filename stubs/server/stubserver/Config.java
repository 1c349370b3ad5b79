/* Stand-in server: the configuration centre, upgrade, maintenance and message-centre calls. */
package stubserver;

import java.util.Map;

class Config {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
