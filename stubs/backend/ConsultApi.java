// Replacement for the app's backend, written from the app's calls: the endpoints of consultations and patients' messages.
package backend;

final class ConsultApi {

	private ConsultApi() {
	}

	static void routes(BackendServer s) {
	}
}
