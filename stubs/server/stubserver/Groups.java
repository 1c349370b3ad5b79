/* Stand-in server: groups: create, join, members, hot groups and group chat calls. */
package stubserver;

import java.util.Map;

class Groups {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
