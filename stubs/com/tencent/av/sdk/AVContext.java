// Stand-in for the Tencent AV SDK's AVContext: a started video-call context holding its audio control; no media (not the real service).
package com.tencent.av.sdk;

public class AVContext {

	private final AVAudioCtrl audioCtrl = new AVAudioCtrl();

	public AVAudioCtrl getAudioCtrl() {
		return audioCtrl;
	}
}
