package com.nornetec.booga.workload;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.FpsData;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.workload.view.BaseWorkloadView;
import com.nornetec.booga.workload.view.renderer.InvalidatableRenderer;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Full-screen activity that hosts a native workload in a BaseWorkloadView and locks the screen to
 * landscape. It sends FPS events while rendering and builds the result from the native result XML,
 * falling back to the native average fps.
 */
public abstract class BaseNativeWorkloadActivity extends BaseWorkloadActivity {
  private static final Logger logger = LoggerFactory.getLogger(BaseNativeWorkloadActivity.class);
  private static final ObjectMapper mapper = new ObjectMapper();

  /**
   * FYI: Kindle manufacturer named as "Amazon".
   */
  private static final String MANUFACTURER_AMAZON = "Amazon";

  /**
   * Kindle model codes that need a different orientation lock.
   */
  private static final ImmutableList<String> MODELS_KINDLE = ImmutableList.of(
          "KFTT",
          "KFJWI",
          "KFJWA"
  );

  private final MediaPlayerWrapper audioPlayer = new MediaPlayerWrapper();

  private NativeWrapperInterface nativeWrapper = null;

  protected BaseWorkloadView glView = null;

  private int bdpFpsLogInterval = 0;
  private int fpsLogInterval = 10;
  private int frameCount = 0;
  
  private int oldOrientation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    logger.debug("onCreate");
    super.onCreate(savedInstanceState);

    bdpFpsLogInterval = getIntegerSetting(SettingType.FPS_LOG_INTERVAL);

    nativeWrapper = getNativeWrapper(audioPlayer);
    // Saved before lockOrientation changes it, so that onDestroy can restore it.
    oldOrientation = getRequestedOrientation();

    lockOrientation();
    // Must come before setContentView; Android rejects window features requested after content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    glView = getWorkloadView(this);
    setContentView(glView);
    glView.setKeepScreenOn(true);

    int windowFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    // Using the same value as the mask sets exactly these flags and leaves the others unchanged.
    getWindow().setFlags(windowFlags, windowFlags);
  }

  @Override
  protected void onPause() {
    logger.debug("onPause");
    super.onPause();  // call this first in paused treatment

    if (audioPlayer.getAudioPlayer() != null) {
      if (audioPlayer.getAudioPlayer().isPlaying()) {
        audioPlayer.getAudioPlayer().pause();
      }
    }

    // Only a finishing activity stops the native side here; a plain pause keeps it alive.
    // onUserLeaveHint also requests exit.
    if (this.isFinishing()) {
      nativeWrapper.requestExit();
    }

    glView.onPause();
  }

  @Override
  protected void onResume() {
    logger.debug("onResume, renderer: {}", glView.getRenderer().toString());
    glView.setVisibility(View.VISIBLE);
    glView.bringToFront();
    glView.setKeepScreenOn(true);

    super.onResume();  // call this last in resumed treatment
    glView.onResume();
  }

  @Override
  protected void onStop() {
    logger.debug("onStop");
    glView.setKeepScreenOn(false);

    // queueEvent runs the teardown on the view's render thread; the wait below blocks until it is
    // done, before the activity is stopped.
    glView.queueEvent(new Runnable() {
      @Override
      public void run() {
        glView.getRenderer().tearDown();
      }
    });
    glView.getRenderer().waitForTearDown();

    super.onStop();
  }

  @Override
  protected void onUserLeaveHint() {
    logger.debug("onUserLeaveHint");
    super.onUserLeaveHint();

    // tell the native side that we are quitting
    nativeWrapper.requestExit();
  }

  @Override
  protected void onDestroy() {
    setRequestedOrientation(oldOrientation);
    logger.debug("onDestroy");
    super.onDestroy();
    // Ends the whole process, so nothing runs after this and no static state survives into a later
    // launch.
    System.exit(0);  // force the process to exit
  }

  /**
   * Handy if you need to use NativeWrapper in other then once created place(s).
   *
   * @return NativeWrapperInterface implementation.
   */
  public NativeWrapperInterface getNativeWrapper() {
    return nativeWrapper;
  }

  private void lockOrientation() {
    logger.info("lockOrientation");
    int rotation = getWindowManager().getDefaultDisplay().getOrientation();
    if (MANUFACTURER_AMAZON.equals(Build.MANUFACTURER) && MODELS_KINDLE.contains(Build.MODEL)) {
      // On devices matching MANUFACTURER_AMAZON and MODELS_KINDLE, the rotation-to-landscape
      // mapping is the reverse of the mapping used for every other device.
      if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } else {
      if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      }
    }
  }

  /**
   * Called once per frame. A positive bdpFpsLogInterval takes precedence over fpsLogInterval: with
   * 30, frames 30, 60, 90 and so on are sampled. Otherwise every 10th frame is sampled, and an
   * interval of exactly 0 also samples frame 1.
   */
  public void logFps() {
    FpsData fpsData = null;
    if (frameCount == 1) { // this is needed to be done in onDrawFrame, as the workload creator mark this to just rendering start
      logger.info("sending event BEGIN_WORKLOAD_WORK");
      onEvent(BenchmarkEventType.BEGIN_WORKLOAD_WORK);
    }

    if (frameCount > 0) {
      if (bdpFpsLogInterval > 0) {	// BDP frame counter
        if (frameCount % bdpFpsLogInterval == 0) {  // first 'if' is needed as the mod operation fails, if the log interval is zero
          fpsData = getFpsData(true, nativeWrapper.getPlayerTime(), nativeWrapper.getCurrentFps());
        }
      } else if (fpsLogInterval > 0) {	// Our own frame counter
        if (frameCount % fpsLogInterval == 0) {
          fpsData = getFpsData(false, nativeWrapper.getPlayerTime(), nativeWrapper.getCurrentFps());
        }
      }
    }

    if (bdpFpsLogInterval == 0 && frameCount == 1) {  // special case: logging with our own logger with interva: zero is the indicator to log running fps for preset changes
      fpsData = getFpsData(false, nativeWrapper.getPlayerTime(), nativeWrapper.getCurrentFps());
    }

    if (fpsData != null) {

      String json = null;
      try {
        // If serialization fails, json stays null and is still passed on.
        json = mapper.writeValueAsString(fpsData);
      } catch (JsonProcessingException jpe) {
        logger.error("JSON creation error: {}", jpe.getMessage());
      }
      logger.debug("logging fps: {}", fpsData.getFps());
      workloadEventService.receiveFpsEvent(json);
    }

    frameCount++;
  }

  private FpsData getFpsData(boolean bdpLogging, float sceneTime, float fps) {
    logger.trace("getFpsData");
    return new FpsData(bdpLogging, sceneTime, roundToOneDecimal(fps));
  }

  // Rounds to one decimal place.
  private float roundToOneDecimal(float num) {
    // Rounds half up: 59.96 gives 60.0, 29.94 gives 29.9, and -0.05 gives 0.0.
    return (float) ((Math.round(num * 10.0)) / 10.0);
  }

  /**
   * Resumes the workload view so that rendering starts.
   */
  @Override
  public void startRunningWorkload() {
    logger.info("startRunningWorkload");
    // glView.onResume is also called from onResume, so the view may be resumed twice.
    glView.onResume();
  }

  @Override
  public void sendBeginWorkloadWorkEvent() {
    // Restarting at 0 means the next logFps call counts frame 0, and the call after it sends
    // BEGIN_WORKLOAD_WORK.
    frameCount = 0;
  }

  @Override
  public WorkloadResult buildWorkloadResult() {
    // first check if there was problems, warn if so
    String errorMessage = getNativeWrapper().getErrorMessage();
    if (errorMessage != null) {
      logger.warn("workloadresult with error: " + errorMessage);
    }

    // The status stays OK even when the native side reports an error message; the message is only
    // logged.
    WorkloadResult result = new WorkloadResult(1, Status.OK);
    logger.warn("building workload result");
    try {
      String resultXml = getNativeWrapper().getResult();

      logger.info("trying to parse getNativeWrapper().getResult(): " + resultXml);

      parseWorkloadXml(resultXml, result);

      logger.info("resultxml from workload parsed successfully");
    } catch (Throwable t) {
      logger.error("FAILED: getNativeWrapper().getResult(): ", t);
      // falling back to self counted fps value, if we cannot retrieve result xml from nativewrapper
      float fps = getNativeWrapper().getAverageFps();
      logger.warn("Reverting to getNativeWrapper().getAverageFps() " + fps);
      logger.info("Creating workload result with fps: {}", fps);

      // Throws out of this method if the setting is not the name of a ResultType constant.
      ResultType resultType = ResultType.valueOf(getSettingByType(SettingType.FPS_RESULT_TYPE).getStringValue());

      result.setPrimaryResultItem(new TypedWorkloadResultItem(
              resultType,
              fps));
    }

    return result;
  }

  private void parseWorkloadXml(String resultXml, WorkloadResult result) {
    Document doc = XmlUtil.stringToDocument(resultXml);

    // parse primary result
    NodeList nl = doc.getElementsByTagName("primary_result");
    // Zero or several primary_result elements are ignored without error and leave no primary item.
    if (nl != null && nl.getLength() == 1) {	// we allow one prim result item
      for (int i = 0; i < nl.getLength(); i++) {
        Node node = nl.item(i);
        double fps = Double.parseDouble(node.getTextContent());
        // A missing result_type attribute makes getNamedItem return null, and the failure reaches
        // the fallback in buildWorkloadResult.
        String primary_result_type = node.getAttributes().getNamedItem("result_type").getTextContent();
        // the performance preset suffix is cut away, the custom preset suffix is expanded to "Custom"
        if (primary_result_type.endsWith(Preset.PERFORMANCE.getShortName())) {
          // Removes exactly one character, so this relies on the performance short name being one
          // character long.
          primary_result_type = primary_result_type.substring(0, primary_result_type.length() - 1);	// cut the trailing preset suffix away
        } else if (primary_result_type.endsWith(Preset.CUSTOM.getShortName())) {
          primary_result_type = primary_result_type + "ustom";	// append 'ustom' to the trailing 'C'
        }
        ResultType resultType = ResultType.getByCamelCaseNameOrThrow(primary_result_type);	// a not found will throw
        result.setPrimaryResultItem(new TypedWorkloadResultItem(resultType, fps));
        logger.info("set primaryresult with fps {}", fps);
      }
    }

    // parse secondary results
    nl = doc.getElementsByTagName("secondary_result");
    if (nl != null && nl.getLength() > 0) {
      for (int i = 0; i < nl.getLength(); i++) {
        Node node = nl.item(i);
        double fps = Double.parseDouble(node.getTextContent());
        String secondary_result_type = node.getAttributes().getNamedItem("result_type").getTextContent();
        // the performance preset suffix is cut away, the custom preset suffix is expanded to "Custom"
        if (secondary_result_type.endsWith(Preset.PERFORMANCE.getShortName())) {
          secondary_result_type = secondary_result_type.substring(0, secondary_result_type.length() - 1);	// cut the trailing preset suffix away
        } else if (secondary_result_type.endsWith(Preset.CUSTOM.getShortName())) {
          secondary_result_type = secondary_result_type + "ustom";	// append 'ustom' to the trailing 'C'
        }
        ResultType resultType = ResultType.getByCamelCaseNameOrThrow(secondary_result_type);	// a not found will throw
        result.addSecondaryResultItem(new TypedWorkloadResultItem(resultType, fps));
        logger.info("added secondaryresult with fps {}", fps);
      }
    }
  }

  public void quit() {
    // These three methods call getWorkloadView(this) again rather than using glView.
    InvalidatableRenderer ir = (InvalidatableRenderer) getWorkloadView(this).getRenderer();
    ir.quit();
  }

  public void invalidate() {
    InvalidatableRenderer ir = (InvalidatableRenderer) getWorkloadView(this).getRenderer();
    ir.invalidate();
  }

  public void pumpPendingMessages(boolean swap) {
    InvalidatableRenderer ir = (InvalidatableRenderer) getWorkloadView(this).getRenderer();
    ir.pumpPendingMessages(swap);
  }
  
  protected abstract BaseWorkloadView getWorkloadView(BaseNativeWorkloadActivity self);
  protected abstract NativeWrapperInterface getNativeWrapper(MediaPlayerWrapper audioPlayer);
}
