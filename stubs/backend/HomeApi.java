// Replacement for the app's backend, written from the app's calls: the endpoints of the home screen, QR codes and the blood-pressure device.
package backend;

final class HomeApi {

	private HomeApi() {
	}

	static void routes(BackendServer s) {
	}
}
