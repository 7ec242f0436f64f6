// Replacement for the app's backend, written from the app's calls: the endpoints of drugs and prescriptions.
package backend;

final class DrugApi {

	private DrugApi() {
	}

	static void routes(BackendServer s) {
	}
}
