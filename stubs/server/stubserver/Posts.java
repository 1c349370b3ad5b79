/* Stand-in server: posts, replies, love, collections and the post streams. */
package stubserver;

import java.util.Map;

class Posts {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
