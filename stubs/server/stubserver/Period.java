/* Stand-in server: the period tracker's upload and download. */
package stubserver;

import java.util.Map;

class Period {

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
	}
}
