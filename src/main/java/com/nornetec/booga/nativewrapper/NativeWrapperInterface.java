package com.nornetec.booga.nativewrapper;

/**
 * The Java side of a native workload engine. The first group of methods calls into the engine;
 * the second group is called back by the engine through JNI.
 */
public interface NativeWrapperInterface {

	// ------------ calls into the engine --------

	void setViewNativeResolution(int width, int height);

	/**
	 * Creates the engine's player from the workload settings XML.
	 */
	void createPlayer(String settings);

	float getCurrentFps();

	float getPlayerTime();

	/**
	 * True when no other process holds the engine's lock, i.e. a previous workload has cleaned up.
	 */
	boolean tryFileLock();

	void tearDown();

	/**
	 * The workload result as XML.
	 */
	String getResult();

	boolean requestExit();

	void onIdle();

	void handleDrawEvent();

	float getAverageFps();

	/**
	 * Draws one frame; false when the workload has no more frames.
	 */
	boolean drawFrame();

	String getErrorMessage();

	void cue(float time);

	void play(boolean loop);

	boolean isWorkloadFinished();

	// ------------ called back by the engine --------

	boolean isBdpKey();

	void runUnitTests();

	String getDataRootDirectory();

	String getInternalFilesDirectory();

	void loadAudio(String path);

	void seekAudio(int startFrom);

	void playAudio(boolean loop);

	void quit();

	void invalidate();

	void pumpPendingMessages();

	void swapBuffers();

	void setResult(float averageFps);

	void setWorkloadEvent(String event);

	void setErrorMessage(String errorMessage);
}
