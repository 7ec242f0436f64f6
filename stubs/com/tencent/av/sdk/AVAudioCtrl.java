// Stand-in for the Tencent AV SDK's AVAudioCtrl: records whether the audio (TRAE) service runs; no sound (not the real service).
package com.tencent.av.sdk;

public class AVAudioCtrl {

	private boolean traeServiceRunning;

	public void startTRAEService() {
		traeServiceRunning = true;
	}

	public void stopTRAEService() {
		traeServiceRunning = false;
	}

	public boolean isTRAEServiceRunning() {
		return traeServiceRunning;
	}
}
