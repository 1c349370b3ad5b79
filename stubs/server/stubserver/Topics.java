/* Stand-in server: topics (circles): create, edit, follow, lists and moderation. */
package stubserver;

import java.util.Map;

class Topics {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
