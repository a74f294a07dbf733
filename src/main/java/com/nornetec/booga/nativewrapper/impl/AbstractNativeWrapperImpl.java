/*
 * Bridges NativeWrapperInterface calls to native methods in a JNI library that each subclass
 * loads. It also gives that native code Java-side services: directory lookups from the activity,
 * license checking, audio playback through a MediaPlayerWrapper, EGL buffer swapping, and storage
 * of the average FPS and error message. Most interface methods forward one-to-one to a protected
 * native method with no Java logic. The settings lookups expect the activity to be a
 * BaseNativeWorkloadActivity. quit, invalidate and pumpPendingMessages throw unless a subclass
 * overrides them.
 */
package com.nornetec.booga.nativewrapper.impl;

import android.app.Activity;
import android.util.Log;

import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.MediaPlayerWrapper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for native wrapper implementations
 */
public abstract class AbstractNativeWrapperImpl implements NativeWrapperInterface {

	private static final Logger log = LoggerFactory.getLogger(AbstractNativeWrapperImpl.class);
	private static final String TAG = AbstractNativeWrapperImpl.class.getSimpleName();

	/**
	 * Set through setResult and returned by getAverageFps; it reads 0 until setResult is first
	 * called.
	 */
	private float averageFps;
	/**
	 * Stays null until setErrorMessage is called.
	 */
	private String errorMessage;
	/**
	 * May be null (the one-argument subclass constructors pass null), in which case loadAudio,
	 * seekAudio and playAudio return without doing anything.
	 */
	private final MediaPlayerWrapper audioPlayer;
	
	/**
	 * Protected so subclasses can forward calls to the activity; the settings lookups cast it to
	 * BaseNativeWorkloadActivity.
	 */
	protected final Activity activity;
	
	public AbstractNativeWrapperImpl(Activity activity, MediaPlayerWrapper audioPlayer) {
		super();
		this.activity = activity;
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public void setViewNativeResolution(int width, int height) {
		nativeSetViewNativeResolution(width, height);
	}

	@Override
	public void createPlayer(String settings) {
		nativeCreatePlayer(settings);
	}

	@Override
	public float getCurrentFps() {
		return nativeGetCurrentFps();
	}

	@Override
	public float getPlayerTime() {
		return nativeGetPlayerTime();
	}

	@Override
	public boolean tryFileLock() {
		return nativeTryFileLock();
	}

	@Override
	public void tearDown() {
		nativeTearDown();
	}

	@Override
	public String getResult() {
		return nativeGetResult();
	}

	@Override
	public boolean requestExit() {
		return nativeRequestExit();
	}

	@Override
	public void onIdle() {
		nativeOnIdle();
	}

	@Override
	public void handleDrawEvent() {
		nativeHandleDrawEvent();
	}

	@Override
	public boolean isBdpKey() {
		boolean result = false;

		log.debug("isBdpKey");

		// Gives true only when the activity is a BaseNativeWorkloadActivity, its LICENSE_KEY
		// setting is not empty, and the native code maps the key to a non-empty watermark. Any
		// other activity type yields false rather than an exception.
		if (activity instanceof BaseNativeWorkloadActivity) {
			BaseNativeWorkloadActivity bnwActivity = (BaseNativeWorkloadActivity)activity;

			String licenseKey = bnwActivity.getStringSetting(SettingType.LICENSE_KEY);
			if (StringUtils.isNotEmpty(licenseKey)) {
				if (!nativeLicenseKeyToWatermark(licenseKey).isEmpty())
					result = true;
			}
		}
		return result;
	}

	@Override
	public float getAverageFps() {
		return averageFps;
	}

	@Override
	public boolean drawFrame() {
		return nativeDrawFrame();
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void runUnitTests() {
		nativeRunUnitItests();
	}

	@Override
	public void cue(float time) {
		nativeCue(time);
	}

	@Override
	public void play(boolean loop) {
		nativePlay(loop);
	}

	@Override
	public boolean isWorkloadFinished() {
		return nativeIsWorkloadFinished();
	}


	@Override
	public String getDataRootDirectory() {
		// Unlike isBdpKey, which returns false, any other activity type makes this method throw.
		if (!(activity instanceof BaseNativeWorkloadActivity))
			throw new RuntimeException("Method getDataRootDirectory depends on BaseNativeWorkloadActivity." +
					"Have you instantiated the class with some other activity?");

		BaseNativeWorkloadActivity bnwActivity = (BaseNativeWorkloadActivity)activity;
		String dataRootDirectory = bnwActivity.getStringSetting(SettingType.DATA_ROOT_PATH);

		String drd;
		// An absolute path is used as is, while a relative DATA_ROOT_PATH is resolved under the
		// external files directory, so "dlc/data" becomes "<external files dir>/dlc/data".
		if (dataRootDirectory.startsWith("/")) {
			drd = dataRootDirectory;
		} else {
			drd = bnwActivity.getExternalFilesDir(null).getAbsolutePath() + "/" + dataRootDirectory;
		}

		Log.d(TAG, "getDataRootDirectory: " + drd);
		return drd;
	}

	@Override
	public String getInternalFilesDirectory() {
		String path = activity.getFilesDir().getPath();
		Log.d(TAG, "getInternalFilesDirectory: " + path);
		return path;
	}
	
	private String getExternalFilesDirectory() {	/* note: external files directory is part of the DLC directory */
	  return activity.getExternalFilesDir(null).getAbsolutePath();
	}

	@Override
	public void loadAudio(String Path) {
		FileInputStream fileInputStream = null;

		// Without a wrapper there is no player to load into, so the request is ignored.
		if (audioPlayer == null) {
			return;
		}

		// An existing player is reset so it accepts a new data source; otherwise a new one is
		// created, which the following getAudioPlayer calls then return.
		if (audioPlayer.getAudioPlayer() != null) {
			audioPlayer.getAudioPlayer().reset();
		} else {
			audioPlayer.createAudioPlayer();
		}

		// The audio path is relative to the external files directory, so Path "music/a.ogg" opens
		// "<external files dir>/music/a.ogg".
		String path = getExternalFilesDirectory() + "/";

		try {
			fileInputStream = new FileInputStream(path + Path);
			// The data source is given as the stream's descriptor, and prepare runs synchronously
			// before the finally block closes the stream.
			FileDescriptor fileDescriptor = fileInputStream.getFD();
			audioPlayer.getAudioPlayer().setDataSource(fileDescriptor);
			audioPlayer.getAudioPlayer().prepare();

		} catch (IOException e) {
			// On a read or prepare failure the player is reset through the wrapper and the failure
			// is only logged, so the caller sees no exception.
			audioPlayer.resetAudioPlayer();

			log.error("Could not read {}", path + Path);
			log.error("IOException: {}", e.getMessage());
		} finally {
			// The stream is closed whether or not loading worked, and a failure to close is logged
			// and swallowed.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					log.error("IOException: {}", e.getMessage());
				}
			}
		}

	}

	@Override
	public void seekAudio(int startFrom) {
		if (audioPlayer == null || audioPlayer.getAudioPlayer() == null) {
			return;
		}
		// MediaPlayer.seekTo takes the position in milliseconds.
		audioPlayer.getAudioPlayer().seekTo(startFrom);
	}

	@Override
	public void playAudio(boolean loop) {
		if (audioPlayer == null || audioPlayer.getAudioPlayer() == null) {
			return;
		}
		// The flag works as play or pause: true starts playback if stopped, false pauses it if
		// playing, and a call that matches the current state does nothing.
		if (loop && !audioPlayer.getAudioPlayer().isPlaying()) {
			audioPlayer.getAudioPlayer().start();
		}
		if (!loop && audioPlayer.getAudioPlayer().isPlaying()) {
			audioPlayer.getAudioPlayer().pause();
		}
	}

	@Override
	public void quit() {
		// The base versions of quit, invalidate and pumpPendingMessages throw, so a subclass that
		// needs them must override them, as ArkanNativeWrapperImpl does.
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public void invalidate() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void pumpPendingMessages() {
		throw new RuntimeException("Not implemented");
	}	

	@Override
	public void swapBuffers() {
		// Swaps whatever EGL display and draw surface are current on the calling thread, so it has
		// to run on the thread that owns the GL context.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
	}

	@Override
	public void setResult(float averageFps) {
		// Stores the value that getAverageFps later returns; no code in this class computes it.
		this.averageFps = averageFps;
	}

	@Override
	public void setWorkloadEvent(String event) {
		// Workload events are only written to the Android log.
		Log.d(TAG, event);
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The native methods below bind through JNI to the library that the concrete subclass loads in
	 * its static initializer.
	 */
	protected native void nativeSetViewNativeResolution(int width, int height);

	protected native void nativeCreatePlayer(String settingsJson);

	protected native float nativeGetCurrentFps();

	protected native float nativeGetPlayerTime();

	protected native void nativeTearDown();

	protected native boolean nativeTryFileLock();

	protected native boolean nativeDrawFrame();

	protected native void nativeHandleDrawEvent();

	protected native void nativeOnIdle();

	protected native boolean nativeRequestExit();

	protected native String nativeGetResult();
	
	protected native void nativeRunUnitItests();

	protected native boolean nativeIsWorkloadFinished();

	protected native void nativeCue(float time);

	protected native void nativePlay(boolean loop);

	/**
	 * isBdpKey treats a non-empty result as proof of a valid key.
	 */
	protected native String nativeLicenseKeyToWatermark(String licenseKey);

}
