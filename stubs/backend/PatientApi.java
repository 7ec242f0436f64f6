// Replacement for the app's backend, written from the app's calls: the endpoints of patients and groups.
package backend;

final class PatientApi {

	private PatientApi() {
	}

	static void routes(BackendServer s) {
	}
}
