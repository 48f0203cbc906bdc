/* The stand-in server's calls for the bundled library's calls (issue 12). */
package freight.server;

class LibraryApi {
	static void register(FreightServer server) {
	}
}
