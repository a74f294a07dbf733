package com.nornetec.stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.booga.application.fragment.BaseWebViewFragment;
import com.nornetec.dmandroid.application.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host example: it runs the app under Robolectric as a device would. It creates the
 * application and MainActivity, plays each web page's script (answering the page protocol of the
 * JS bridge), starts the activities the app starts and hands their results back, and drives the
 * renderer of a shown GLSurfaceView with {@link HostGl} in the GPU driver's place. Bridge methods
 * are called as a page's script calls them, on a bridge thread. It also plays the device's storage
 * size and media scanner, and runs an activity of another process (android:process) in this one.
 * Components of the app can be started by an explicit intent, as "am start" and "am startservice"
 * start them; services the app starts are created and handed their start commands.
 */
public class AppHost {

  private static final long SETTLE_TIMEOUT_MS = 60000;
  private static final int FRAMES_PER_ROUND = 20;
  private static final long TIMER_HORIZON_MS = 10000;

  private final PrintStream out;
  private final Deque<Screen> screens = new ArrayDeque<Screen>();
  private final Set<Intent> launched = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
  private final Handler bridgeThread;
  private final GL10 gl = HostGl.gl10();
  private final List<String> externalIntents = new ArrayList<String>();
  private final List<String> pageErrors = new ArrayList<String>();
  private BooleanSupplier stopCondition;
  private final Map<Class<?>, ServiceController<? extends Service>> services =
      new HashMap<Class<?>, ServiceController<? extends Service>>();
  private final List<Message> replies = new ArrayList<Message>();
  private int serviceStartId;

  /**
   * A running activity, with the request its caller made.
   */
  private static final class Screen {
    final ActivityController<? extends Activity> controller;
    final Screen caller;
    final int requestCode;
    boolean surfaceReady;

    Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
      this.controller = controller;
      this.caller = caller;
      this.requestCode = requestCode;
    }

    Activity activity() {
      return controller.get();
    }
  }

  private AppHost(PrintStream out) {
    this.out = out;
    // Pages call the bridge on a thread of its own that, as on a device, has a looper.
    HandlerThread thread = new HandlerThread("JavaBridge");
    thread.start();
    bridgeThread = new Handler(thread.getLooper());
  }

  /**
   * Starts the application's process and MainActivity as the launcher would, and lets them settle.
   */
  public static AppHost start(PrintStream out) {
    startProcess();
    AppHost host = new AppHost(out);
    host.battery(90, 0);
    host.storage();
    Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    host.screens.push(new Screen(controller, null, -1));
    controller.setup();
    host.out.println("started MainActivity");
    host.settle();
    return host;
  }

  /**
   * Starts the application's process afresh, as a device does: Robolectric has created the
   * application for this run, but its sandbox keeps the static state of the app's classes from an
   * earlier run. The JS bridge that Booga keeps across starts (with its test-data client) is
   * dropped and the application created again, so that it reads its settings (key.txt,
   * chops.baseUrl) and this run's storage.
   */
  public static void startProcess() {
    Booga.setJavaScriptBridge(null);
    RuntimeEnvironment.getApplication().onCreate();
  }

  public MainActivity main() {
    return (MainActivity) screens.peekLast().activity();
  }

  public Activity top() {
    return screens.peek().activity();
  }

  /**
   * The external (non-app) intents the app started, as text, oldest first.
   */
  public List<String> externalIntents() {
    return externalIntents;
  }

  /**
   * The error dialogs the app asked its pages to show (fmAdapter.showErrorDialog), oldest first.
   */
  public List<String> pageErrors() {
    return pageErrors;
  }

  /**
   * The messages the app sent to {@link #replyMessenger()}, oldest first.
   */
  public List<Message> replies() {
    synchronized (replies) {
      return new ArrayList<Message>(replies);
    }
  }

  /**
   * A Messenger for an intent's extras: the messages the app sends to it are printed and kept in
   * {@link #replies()}.
   */
  public Messenger replyMessenger() {
    return new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
        out.println("reply: what=" + message.what + " arg1=" + message.arg1 + " arg2=" + message.arg2
            + (message.peekData() != null ? " " + describeBundle(message.peekData()) : ""));
        synchronized (replies) {
          replies.add(Message.obtain(message));
        }
      }
    });
  }

  /**
   * Starts an activity or a service of the app by an explicit intent, as "am start" and
   * "am startservice" do, and lets the app settle.
   */
  public void start(Intent intent) {
    if (Service.class.isAssignableFrom(componentClass(intent))) {
      RuntimeEnvironment.getApplication().startService(intent);
    } else {
      top().startActivity(intent);
    }
    settle();
  }

  /**
   * Makes the next settle stop as soon as the condition holds (checked after each round), as a
   * user who acts at that moment would see it.
   */
  public void stopWhen(BooleanSupplier condition) {
    stopCondition = condition;
  }

  /**
   * An explicit intent for the app's activity or service named by its class name or simple name,
   * with extras "key=value" (a string), "key=@reply" ({@link #replyMessenger()}).
   */
  public Intent intentFor(String name, List<String> extras) {
    Intent intent = new Intent().setComponent(findComponent(name));
    for (String extra : extras) {
      int eq = extra.indexOf('=');
      String key = extra.substring(0, eq);
      String value = extra.substring(eq + 1);
      if (value.equals("@reply")) {
        intent.putExtra(key, replyMessenger());
      } else {
        intent.putExtra(key, value);
      }
    }
    return intent;
  }

  private static ComponentName findComponent(String name) {
    String packageName = RuntimeEnvironment.getApplication().getPackageName();
    try {
      PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
          .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
      List<ComponentInfo> components = new ArrayList<ComponentInfo>();
      Collections.addAll(components, info.activities == null ? new ComponentInfo[0] : info.activities);
      Collections.addAll(components, info.services == null ? new ComponentInfo[0] : info.services);
      for (ComponentInfo component : components) {
        if (component.name.equals(name) || component.name.endsWith("." + name)) {
          return new ComponentName(packageName, component.name);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
    throw new IllegalArgumentException("the app has no activity or service " + name);
  }

  private static Class<?> componentClass(Intent intent) {
    try {
      return Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  // ------------ the page's part --------

  /**
   * Calls a JS-bridge method of the shown page as its script would, lets the app settle, and
   * returns what the method returned.
   */
  public Object call(String method, Object... args) {
    final Object bridge = bridgeOf(shownWebView());
    if (bridge == null) {
      throw new IllegalStateException("the shown page has no bridge");
    }
    final Method target = findJsMethod(bridge, method, args.length);
    final Object[] converted = convert(target.getParameterTypes(), args);
    Object result = onBridgeThread(bridge, target, converted);
    settle();
    return result;
  }

  /**
   * The web view the user sees: the visible overlay page, else the current tab page, else the
   * first web view of the top activity.
   */
  public WebView shownWebView() {
    Activity activity = top();
    if (activity instanceof AbstractMainActivity) {
      AbstractMainActivity main = (AbstractMainActivity) activity;
      if (main.isOverlayVisible()) {
        for (WebView webView : webViews(main.findViewById(android.R.id.content))) {
          if (isShown(webView) && isInOverlay(webView)) {
            return webView;
          }
        }
      }
      return tabWebView(main, main.getViewPager().getCurrentItem());
    }
    List<WebView> webViews = webViews(activity.getWindow().getDecorView());
    return webViews.isEmpty() ? null : webViews.get(0);
  }

  public WebView tabWebView(AbstractMainActivity main, int page) {
    ViewPager pager = main.getViewPager();
    Fragment fragment = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
    return ((BaseWebViewFragment) fragment).getWebView();
  }

  public static String pageOf(WebView webView) {
    return webView == null ? null : ((HostWebView) Shadow.extract(webView)).getPageUrl();
  }

  private static Object bridgeOf(WebView webView) {
    return webView == null ? null : ((HostWebView) Shadow.extract(webView)).getJavascriptInterface("bridge");
  }

  /**
   * Answers what the app asked the pages since the last round: a loaded page reports ready, an
   * initialize and an update report completion.
   */
  private boolean answerPages() {
    boolean busy = false;
    for (Screen screen : new ArrayList<Screen>(screens)) {
      for (WebView webView : webViews(screen.activity().getWindow().getDecorView())) {
        HostWebView shadow = Shadow.extract(webView);
        for (String event : shadow.takeEvents()) {
          busy = true;
          Object bridge = shadow.getJavascriptInterface("bridge");
          String page = shadow.getPageUrl();
          if (event.startsWith("load:")) {
            out.println("page loaded: " + event.substring(5));
            callIfPresent(bridge, "webViewReady", page);
          } else if (event.startsWith("js:fmMain.initialize(")) {
            callIfPresent(bridge, "onInitializeComplete", page);
          } else if (event.startsWith("js:fmMain.update(")) {
            callIfPresent(bridge, "onUpdateComplete", page);
          } else if (event.startsWith("js:fmAdapter.showErrorDialog(")) {
            out.println("page " + page + " shows an error dialog: " + event.substring(3));
            pageErrors.add(event.substring(3));
          }
        }
      }
    }
    return busy;
  }

  private void callIfPresent(Object bridge, String method, String page) {
    Method target = bridge == null ? null : jsMethod(bridge, method, 1);
    if (target != null) {
      onBridgeThread(bridge, target, new Object[] {page});
    }
  }

  private Object onBridgeThread(final Object bridge, final Method method, final Object[] args) {
    FutureTask<Object> future = new FutureTask<Object>(() -> method == null ? null : method.invoke(bridge, args));
    String name = method == null ? "(the bridge thread's queue)" : method.getName();
    bridgeThread.post(future);
    long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
    while (true) {
      idleMainLooper(0);
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        if (System.currentTimeMillis() > end) {
          throw new IllegalStateException("bridge call " + name + " did not return");
        }
      } catch (Exception e) {
        Throwable cause = e.getCause() != null && e.getCause().getCause() != null ? e.getCause().getCause() : e;
        throw new RuntimeException("bridge call " + name + " failed", cause);
      }
    }
  }

  private static Method findJsMethod(Object bridge, String name, int argCount) {
    Method method = jsMethod(bridge, name, argCount);
    if (method == null) {
      throw new IllegalArgumentException("the page's bridge has no method " + name + " with " + argCount + " arguments");
    }
    return method;
  }

  /**
   * The bridge's @JavascriptInterface method of that name and argument count, or null.
   */
  private static Method jsMethod(Object bridge, String name, int argCount) {
    for (Method method : bridge.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == argCount
          && method.isAnnotationPresent(JavascriptInterface.class)) {
        return method;
      }
    }
    return null;
  }

  private static Object[] convert(Class<?>[] types, Object[] args) {
    Object[] converted = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (!(arg instanceof String) || types[i] == String.class) {
        converted[i] = arg;
        continue;
      }
      String text = (String) arg;
      if (types[i] == int.class) {
        converted[i] = Integer.parseInt(text);
      } else if (types[i] == long.class) {
        converted[i] = Long.parseLong(text);
      } else if (types[i] == boolean.class) {
        converted[i] = Boolean.parseBoolean(text);
      } else if (types[i] == String[].class) {
        converted[i] = text.isEmpty() || text.equals("[]") ? new String[0] : text.split(",");
      } else {
        throw new IllegalArgumentException("cannot pass " + text + " as " + types[i].getSimpleName());
      }
    }
    return converted;
  }

  // ------------ Android's part --------

  /**
   * Runs the app until nothing new happens: the main looper (with its clock moving on, while
   * timers are set), the bridge thread and AsyncTasks, the pages' answers, the renderer of a shown
   * GLSurfaceView, and the activities started and finished.
   */
  public void settle() {
    long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
    int quietRounds = 0;
    while (quietRounds < 3 && System.currentTimeMillis() < end) {
      idleMainLooper(100);
      onBridgeThread(null, null, null); // what the bridge thread was given runs first
      boolean busy = answerPages();
      busy |= driveRenderer();
      busy |= startRequestedActivities();
      busy |= startRequestedServices();
      busy |= finishFinishedActivities();
      busy |= timerDueSoon() || asyncTasksRunning();
      if (stopCondition != null && stopCondition.getAsBoolean()) {
        stopCondition = null;
        return;
      }
      if (busy) {
        quietRounds = 0;
      } else {
        quietRounds++;
        sleep(50);
      }
    }
  }

  /**
   * True while the app has a timer on the main thread (a poll, a watchdog) due within
   * TIMER_HORIZON_MS: settling waits for it, the clock moving on.
   */
  private static boolean timerDueSoon() {
    long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    return next > 0 && next - SystemClock.uptimeMillis() <= TIMER_HORIZON_MS;
  }

  /**
   * True while AsyncTasks run or wait in their pool: settling waits for their results.
   */
  private static boolean asyncTasksRunning() {
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
  }

  private static void idleMainLooper(long advanceMs) {
    if (advanceMs > 0) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
    } else {
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private boolean startRequestedActivities() {
    boolean busy = false;
    ShadowActivity.IntentForResult forResult;
    while ((forResult = shadowOf(screens.peek().activity()).getNextStartedActivityForResult()) != null) {
      launched.add(forResult.intent);
      launch(forResult.intent, screens.peek(), forResult.requestCode);
      busy = true;
    }
    Intent intent;
    while ((intent = shadowOf(screens.peek().activity()).getNextStartedActivity()) != null) {
      if (launched.add(intent)) {
        launch(intent, screens.peek(), -1);
        busy = true;
      }
    }
    return busy;
  }

  /**
   * Creates each service the app started (once, while it runs) and hands it the start command;
   * destroys a service that stopped itself.
   */
  @SuppressWarnings("unchecked")
  private boolean startRequestedServices() {
    boolean busy = false;
    Intent intent;
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      Class<? extends Service> type = (Class<? extends Service>) componentClass(intent);
      ServiceController<? extends Service> controller = services.get(type);
      if (controller == null) {
        controller = Robolectric.buildService(type, intent).create();
        services.put(type, controller);
        out.println("started service " + type.getSimpleName());
      }
      controller.withIntent(intent).startCommand(0, ++serviceStartId);
      busy = true;
    }
    for (ServiceController<? extends Service> controller : new ArrayList<ServiceController<? extends Service>>(services.values())) {
      if (shadowOf(controller.get()).isStoppedBySelf()) {
        services.remove(controller.get().getClass());
        controller.destroy();
        out.println("stopped service " + controller.get().getClass().getSimpleName());
        busy = true;
      }
    }
    return busy;
  }

  @SuppressWarnings("unchecked")
  private void launch(Intent intent, Screen caller, int requestCode) {
    Class<? extends Activity> activityClass = null;
    if (intent.getComponent() != null) {
      try {
        activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      } catch (ClassNotFoundException e) {
        activityClass = null;
      }
    }
    if (activityClass == null) {
      String text = describeIntent(intent);
      externalIntents.add(text);
      out.println("started outside the app: " + text);
      return;
    }
    boolean callerShown = true;
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(activityClass)) {
      caller = screens.peek();
      callerShown = false;
    }
    out.println("started " + activityClass.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
    if (callerShown) {
      caller.controller.pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
    screens.push(new Screen(controller, caller, requestCode));
    controller.setup();
    if (callerShown) {
      caller.controller.stop();
    }
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP: when an activity of the class runs, it and the activities above it
   * are finished, and the new one takes its place. Returns whether any was finished.
   */
  private boolean clearTop(Class<? extends Activity> activityClass) {
    boolean running = false;
    for (Screen screen : screens) {
      running |= screen.activity().getClass() == activityClass;
    }
    Screen screen = null;
    while (running && (screen == null || screen.activity().getClass() != activityClass)) {
      boolean shown = screen == null;
      screen = screens.pop();
      screen.activity().finish();
      if (shown) {
        screen.controller.pause().stop();
      }
      screen.controller.destroy();
      out.println("finished " + screen.activity().getClass().getSimpleName());
    }
    return running;
  }

  private boolean finishFinishedActivities() {
    Screen top = screens.peek();
    if (top == null || top.caller == null || !top.activity().isFinishing()) {
      return false;
    }
    screens.pop();
    ShadowActivity shadow = shadowOf(top.activity());
    out.println("finished " + top.activity().getClass().getSimpleName() + " with result " + shadow.getResultCode());
    top.controller.pause();
    top.caller.controller.restart();
    if (top.requestCode >= 0) {
      shadowOf(top.caller.activity()).receiveResult(top.controller.getIntent(), shadow.getResultCode(),
          shadow.getResultIntent());
    }
    top.caller.controller.resume();
    top.controller.stop();
    if (inAppProcess(top.activity())) {
      top.controller.destroy();
    }
    return true;
  }

  /**
   * False for an activity that the manifest puts in a process of its own (android:process): the
   * host runs it in this one, and leaves it stopped when it finishes, as that process would be
   * ended (killed, with no onDestroy) rather than the activity destroyed in the app's process.
   */
  private static boolean inAppProcess(Activity activity) {
    try {
      ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
      return info.processName == null || info.processName.equals(activity.getApplicationInfo().processName);
    } catch (PackageManager.NameNotFoundException e) {
      return true;
    }
  }

  /**
   * Plays the GPU driver for the top activity's GLSurfaceView: the surface is created once, then
   * frames are drawn while the activity runs.
   */
  private boolean driveRenderer() {
    Screen top = screens.peek();
    if (top == null || top.activity().isFinishing()) {
      return false;
    }
    GLSurfaceView surface = first(top.activity().getWindow().getDecorView(), GLSurfaceView.class);
    GLSurfaceView.Renderer renderer = surface == null ? null : rendererOf(surface);
    if (renderer == null) {
      return false;
    }
    if (!top.surfaceReady) {
      top.surfaceReady = true;
      renderer.onSurfaceCreated(gl, null);
      renderer.onSurfaceChanged(gl, 1920, 1080);
      return true;
    }
    for (int i = 0; i < FRAMES_PER_ROUND && !top.activity().isFinishing(); i++) {
      renderer.onDrawFrame(gl);
      idleMainLooper(0);
    }
    return true;
  }

  private static GLSurfaceView.Renderer rendererOf(GLSurfaceView surface) {
    try {
      Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
      field.setAccessible(true);
      return (GLSurfaceView.Renderer) field.get(surface);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sends the sticky battery broadcast a device sends when its battery changes: the level in
   * percent and how it is plugged (0 on battery, 1 AC, 2 USB).
   */
  public void battery(int level, int plugged) {
    Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PRESENT, true)
        .putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
            : BatteryManager.BATTERY_STATUS_CHARGING)
        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    idleMainLooper(0);
  }

  /**
   * Gives the device's data partition (StatFs) the size of this machine's disk, in 4 KiB blocks.
   */
  private void storage() {
    File disk = new File(System.getProperty("java.io.tmpdir"));
    ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / 4096),
        (int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / 4096), (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / 4096));
  }

  /**
   * The device's media provider, as far as MediaScannerConnection uses it: a scanned file is
   * answered with its URI.
   */
  public static final class MediaScanner extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      Bundle result = new Bundle();
      result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return result;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return null;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }

  // ------------ what the screen shows --------

  /**
   * The top activity, and on the main screen the tab or overlay page shown and any dialog.
   */
  public String describe() {
    StringBuilder text = new StringBuilder();
    Activity activity = top();
    text.append("screen: ").append(activity.getClass().getSimpleName());
    if (activity instanceof AbstractMainActivity) {
      AbstractMainActivity main = (AbstractMainActivity) activity;
      int page = main.getViewPager().getCurrentItem();
      text.append(", tab ").append(page).append(" (").append(pageOf(tabWebView(main, page))).append(')');
      if (main.isOverlayVisible()) {
        text.append(", overlay ").append(pageOf(shownWebView()));
      }
    } else if (shownWebView() != null) {
      text.append(", page ").append(pageOf(shownWebView()));
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      text.append(", dialog: ").append(dialogText(dialog));
    }
    return text.toString();
  }

  private static String dialogText(Dialog dialog) {
    StringBuilder text = new StringBuilder();
    for (TextView view : all(dialog.getWindow().getDecorView(), TextView.class)) {
      if (view.getText() != null && view.getText().length() > 0) {
        text.append(text.length() > 0 ? " / " : "").append(view.getText());
      }
    }
    return text.toString();
  }

  private static String describeIntent(Intent intent) {
    if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
      return "chooser for " + describeIntent((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
    }
    StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
    if (intent.getData() != null) {
      text.append(' ').append(intent.getData());
    }
    if (intent.getExtras() != null) {
      text.append(' ').append(describeBundle(intent.getExtras()));
    }
    return text.toString();
  }

  private static String describeBundle(Bundle bundle) {
    StringBuilder text = new StringBuilder();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      text.append(text.length() > 0 ? " " : "").append(key).append('=')
          .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
    }
    return text.toString();
  }

  // ------------ the user's part --------

  /**
   * Reads commands until the input ends or ":quit": a bridge method of the shown page with its
   * arguments (quote an argument that holds spaces; "" is empty), or ":menu settings|help",
   * ":back", ":up", ":tab N", ":battery LEVEL PLUGGED", ":start NAME [KEY=VALUE...]" (an activity
   * or a service of the app, with string extras or "KEY=@reply" for a Messenger, as "am start"
   * starts it), ":screen".
   */
  public void repl(BufferedReader in) throws IOException {
    out.println(describe());
    String line;
    while ((line = in.readLine()) != null) {
      List<String> words = words(line.trim());
      if (words.isEmpty()) {
        continue;
      }
      String command = words.get(0);
      try {
        if (command.equals(":quit")) {
          break;
        } else if (command.equals(":menu")) {
          menu(words.get(1));
        } else if (command.equals(":back")) {
          top().onBackPressed();
          settle();
        } else if (command.equals(":battery")) {
          battery(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)));
          settle();
        } else if (command.equals(":up")) {
          up();
        } else if (command.equals(":start")) {
          start(intentFor(words.get(1), words.subList(2, words.size())));
        } else if (command.equals(":tab")) {
          main().getViewPager().setCurrentItem(Integer.parseInt(words.get(1)));
          settle();
        } else if (!command.equals(":screen")) {
          Object result = call(command, words.subList(1, words.size()).toArray());
          out.println("= " + result);
        }
      } catch (RuntimeException e) {
        out.println("error: " + e + (e.getCause() != null ? " (" + e.getCause() + ")" : ""));
      }
      out.println(describe());
    }
  }

  /**
   * Selects an item of the action bar menu by its title.
   */
  public void menu(String title) {
    Activity activity = top();
    android.view.Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      if (String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(title)) {
        activity.onOptionsItemSelected(menu.getItem(i));
        settle();
        return;
      }
    }
    throw new IllegalArgumentException("no menu item " + title);
  }

  /**
   * Selects the action bar's up (home) button.
   */
  public void up() {
    top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    settle();
  }

  private static List<String> words(String line) {
    List<String> words = new ArrayList<String>();
    StringBuilder word = null;
    boolean quoted = false;
    for (char c : line.toCharArray()) {
      if (c == '"') {
        if (word == null) {
          word = new StringBuilder();
        }
        quoted = !quoted;
      } else if (Character.isWhitespace(c) && !quoted) {
        if (word != null) {
          words.add(word.toString());
          word = null;
        }
      } else {
        if (word == null) {
          word = new StringBuilder();
        }
        word.append(c);
      }
    }
    if (word != null) {
      words.add(word.toString());
    }
    return words;
  }

  // ------------ views --------

  private static List<WebView> webViews(View root) {
    return all(root, WebView.class);
  }

  private static boolean isShown(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.getVisibility() != View.VISIBLE) {
        return false;
      }
    }
    return true;
  }

  private static boolean isInOverlay(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v instanceof ViewPager) {
        return false;
      }
    }
    return true;
  }

  private static <T extends View> T first(View root, Class<T> type) {
    List<T> found = all(root, type);
    return found.isEmpty() ? null : found.get(0);
  }

  private static <T extends View> List<T> all(View root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    collect(root, type, found);
    return found;
  }

  private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
    if (view == null) {
      return;
    }
    if (type.isInstance(view)) {
      found.add(type.cast(view));
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), type, found);
      }
    }
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
