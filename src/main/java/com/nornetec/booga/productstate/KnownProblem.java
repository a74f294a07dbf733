/*
 * Problems that can be attached to a DlcInstallState; the only one defined is a missing H264 video
 * encoder.
 */
package com.nornetec.booga.productstate;

public enum KnownProblem {
	VIDEO_ENCODER_MISSING_H264,
}
