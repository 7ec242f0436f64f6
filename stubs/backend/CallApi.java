// Replacement for the app's backend, written from the app's calls: the endpoints of appointments, video calls and colleagues.
package backend;

final class CallApi {

	private CallApi() {
	}

	static void routes(BackendServer s) {
	}
}
