/* Stand-in server: people, friends, search and the city. */
package stubserver;

import java.util.Map;

class Social {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
