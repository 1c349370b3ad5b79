/* Stand-in server: the chat socket that TalkClient speaks, and the private-chat calls. */
package stubserver;

import java.util.Map;

class Chat {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
