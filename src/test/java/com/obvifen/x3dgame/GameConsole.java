/*
 * A console and test host that runs X3DGameActivity under Robolectric. run reads commands from
 * standard input; launch sets up the simulated Android parts and starts the game; line parses and
 * performs one command; settle lets the app run until it goes quiet and prints what appeared. The
 * static fields are shared by all of these and by the package's tests: stack holds the open
 * activity controllers with the game at the bottom, started records every activity intent, and
 * shown is the dialog that click acts on. launch must run before line or settle, because they use
 * game, push and stack.
 */
package com.obvifen.x3dgame;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.*;

import server.LoopbackServer;

/**
 * The start (README): the game's scripts and Android around X3DGameActivity. Not a test; tests use its host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {host.MediaDevice.Recorder.class, host.MediaDevice.Player.class}, instrumentedPackages = "com.obvifen.x3dgame.PushService")
public class GameConsole {
	// Controller of the game activity, set by launch; reflective calls and permission results go
	// to its activity.
	public static ActivityController<X3DGameActivity> game;
	// PushService controller; settle hands every started service intent to it.
	static ServiceController<PushService> push;
	// Identity-based, so each Notification object is printed once even if two are equal.
	static final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<>());
	// Controllers of the open activities, top last; the game is always the first and is never
	// popped by settle.
	static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// Every activity intent the app started since the last launch, in order.
	public static final List<Intent> started = new ArrayList<>();
	// The last dialog printed; click searches this dialog's views.
	static Dialog shown;
	// The permission request already answered, so a second grant or deny does not deliver a result
	// for it again.
	static Object answered;
	// How many toasts have been printed, compared with Robolectric's shown-toast count.
	static int toasts;

	public static void main(String[] args) {
		// Running through JUnitCore gives run the Robolectric runner and config; exit code 0 means
		// success.
		System.exit(JUnitCore.runClasses(GameConsole.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		server.print = true;
		launch();
		Application app = RuntimeEnvironment.getApplication();
		// Activities started but not yet drained by settle are printed when the process ends.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> { // RebootApplication ends the process
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				System.out.println("started " + i + " " + i.getExtras());
		}));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		long last = System.nanoTime();
		// last is reset after every line, so the idle below advances the looper clock by the real
		// time the player took between lines: five seconds of typing moves the clock five seconds
		// and runs what was due in that time.
		for (String l; (l = in.readLine()) != null && !l.trim().equals("quit"); last = System.nanoTime()) {
			shadowOf(getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - last)); // the player's time
			try {
				line(l);
			} catch (Throwable e) {
				// Reflective calls wrap exceptions in InvocationTargetException, so the cause is
				// printed when there is one; the loop goes on to the next line.
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		// On "quit" or end of input, the game goes through pause, stop and destroy before the
		// server stops.
		game.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Android's part (a camera, an AMR encoder, an input method that takes the lower 2/5 of the screen, a battery,
	 * the gallery, PushService, alarms that fire as the clock moves), then the game.
	 */
	public static X3DGameActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A resolvable camera activity lets ACTION_IMAGE_CAPTURE intents find a handler.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "com.android.camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		// Sticky, so a receiver registered later for battery changes gets level 80 of scale 100 at
		// once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// Gallery answers the "media" authority, which MediaStore image inserts use.
		Robolectric.setupContentProvider(Gallery.class, "media");
		host.AmrEncoder.install();
		// Alarms then fire as the looper clock moves.
		ShadowAlarmManager.setAutoSchedule(true);
		Display display = ShadowDisplay.getDefaultDisplay();
		// The full height is captured once: showing the soft input sets it to 3/5, so 1920 becomes
		// 1152, and hiding it restores 1920.
		int screen = display.getHeight();
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setSoftInputVisibilityHandler(on -> shadowOf(display).setHeight(on ? screen * 3 / 5 : screen));
		push = Robolectric.buildService(PushService.class).create();
		// Binding to PushService yields the binder of this created service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), push.get().onBind(null));
		// Shared state is cleared so that each launch starts fresh; tests call launch several
		// times.
		UnityPlayer.sentMessages.clear();
		Gallery.rows.clear();
		started.clear();
		stack.clear();
		ShadowDialog.reset();
		shown = null;
		toasts = 0;
		// setup takes the game through create, start and resume, and its controller becomes the
		// bottom of the stack.
		stack.add(game = Robolectric.buildActivity(X3DGameActivity.class).setup());
		settle();
		return game.get();
	}

	/** Runs one line and prints what the game sees; returns the called method's answer. */
	public static Object line(String line) throws Exception {
		// Settling first means the command acts on, and prints, the app's current state.
		settle();
		List<String> t = new ArrayList<>();
		// Tokens split on whitespace; double quotes keep spaces, so: type "a b" gives [type, a b].
		// Quotes cannot be escaped.
		for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); m.find();)
			t.add(m.group(1) != null ? m.group(1) : m.group(2));
		Activity top = stack.get(stack.size() - 1).get();
		// An empty line leaves w empty, so the line only settles.
		String w = t.isEmpty() ? "" : t.get(0), a1 = t.size() > 1 ? t.get(1) : null;
		Object ret = null;
		if (w.equals("back")) {
			// The game handles back in onKeyDown, while other activities get onBackPressed.
			if (top == game.get())
				top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				top.onBackPressed();
		} else if (w.equals("click")) {
			// Finds the clickable text view reading exactly a1 in the shown dialog; with no dialog
			// or no match this throws.
			walk(shown.getWindow().getDecorView(), a1, new StringBuilder()).performClick();
		} else if (w.equals("result")) { // the camera (it writes the photo) or the gallery returns
			// Answers the next activity the top activity started for a result.
			ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
			Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// With "ok" and an EXTRA_OUTPUT, a 640x480 photo is written where the camera was told
			// to write it.
			if (a1.equals("ok") && out != null)
				photo(out.getPath(), 640, 480);
			// A third token is a file path, handed back as the data Uri, as the gallery returns a
			// pick.
			Intent data = t.size() > 2 ? new Intent().setData(Uri.fromFile(new File(t.get(2)))) : new Intent();
			// Only "ok" means RESULT_OK; any other word cancels.
			shadowOf(top).receiveResult(r.intent, a1.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		} else if (w.equals("grant") || w.equals("deny")) { // answers the game's open request
			ShadowActivity.PermissionsRequest p = shadowOf(game.get()).getLastRequestedPermission();
			// A named permission gets the android.permission. prefix; with no name, all
			// permissions of the last request are used.
			String[] names = a1 != null ? new String[] {"android.permission." + a1} : p.requestedPermissions;
			if (w.equals("grant"))
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
			// Granting write storage also grants read storage, as the two share a group.
			if (w.equals("grant") && Arrays.asList(names).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) // its group
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			// The result is delivered once per request, and only when the named permission belongs
			// to it; 0 means granted and -1 means denied.
			if (p != null && p != answered && Arrays.asList(p.requestedPermissions).contains(names[0])) {
				answered = p;
				game.get().onRequestPermissionsResult(p.requestCode, names, new int[] {w.equals("grant") ? 0 : -1});
			}
		} else if (w.equals("later")) { // the device's clock moves on a minute at a time; due alarms fire
			// For example, "later 3" makes three one-minute steps, settling after each so that due
			// alarms fire and their effects run.
			for (int m = 0; m < Integer.parseInt(a1); m++) {
				shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
				settle();
			}
		} else if (w.equals("install")) { // an app that takes ACTION_SEND images
			PackageInfo p = new PackageInfo();
			p.packageName = a1;
			ShadowPackageManager pm = shadowOf(top.getPackageManager());
			pm.installPackage(p);
			ComponentName share = new ComponentName(a1, a1 + ".Share");
			IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
			images.addDataType("image/*");
			pm.addActivityIfNotPresent(share);
			pm.addIntentFilterForActivity(share, images);
		} else if (w.equals("type")) { // the player types into the open field
			// The focused view of the top window must be a TextView; its whole text is replaced by
			// a1 through an input connection, as a keyboard would do it.
			TextView field = (TextView) top.getWindow().getDecorView().findFocus();
			InputConnection keys = field.onCreateInputConnection(new EditorInfo());
			keys.setSelection(0, field.length());
			keys.commitText(a1, 1);
		} else if (Arrays.asList("pause", "resume", "stop", "restart").contains(w)) {
			// These words name ActivityController methods, called on the game's controller.
			ActivityController.class.getMethod(w).invoke(game);
		} else if (!w.isEmpty()) {
			ret = call(w, t.subList(1, t.size()));
		}
		settle();
		return ret;
	}

	static Object call(String name, List<String> args) throws Exception {
		// Searches X3DGameActivity and its superclasses up to Activity, exclusive; the first
		// public or protected method with this name and argument count is used.
		for (Class<?> c = X3DGameActivity.class; c != Activity.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != args.size()
						|| (m.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED)) == 0)
					continue;
				Object[] v = new Object[args.size()];
				for (int i = 0; i < v.length; i++) {
					Class<?> p = m.getParameterTypes()[i];
					String s = args.get(i);
					// Arguments are parsed for int, float and boolean parameters and passed as
					// Strings otherwise: "0.5" for a float parameter becomes Float 0.5.
					v[i] = p == int.class ? Integer.valueOf(s) : p == float.class ? Float.valueOf(s)
							: p == boolean.class ? (Object) Boolean.valueOf(s) : s;
				}
				m.setAccessible(true);
				Object ret = m.invoke(game.get(), v);
				if (m.getReturnType() != void.class)
					System.out.println("-> " + (ret instanceof byte[] ? "byte[" + ((byte[]) ret).length + "]" : ret));
				return ret;
			}
		}
		// With no matching method, the name and up to two args go to CallPlatformFunc, missing
		// args as "": "foo x" becomes CallPlatformFunc("foo", "x", "").
		List<String> a = new ArrayList<>(Arrays.asList(name, "", ""));
		for (int i = 0; i < args.size() && i < 2; i++)
			a.set(i + 1, args.get(i));
		return call("CallPlatformFunc", a);
	}

	/**
	 * Lets the app run (main looper, background tasks), starts its own activities and hands started services to
	 * PushService; the game's process is in front while its top activity is resumed. Prints new dialogs, toasts
	 * and notifications.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Application app = RuntimeEnvironment.getApplication();
		// The loop ends after three passes in a row find the AsyncTask pool without active or
		// queued tasks, sleeping 10 ms between passes; any busy pass resets quiet to 0.
		for (int quiet = 0; quiet < 3; Thread.sleep(10)) {
			shadowOf(getMainLooper()).idle();
			quiet = pool.getActiveCount() + pool.getQueue().size() > 0 ? 0 : quiet + 1;
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
				push.withIntent(i).startCommand(0, 0);
			// The process is reported in front while the top activity is resumed and cached
			// otherwise, so code that checks whether the app is visible sees that.
			ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.obvifen.x3dgame", 1, null);
			proc.importance = stack.get(stack.size() - 1).get().isResumed() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				System.out.println("started " + i + " " + i.getExtras());
				started.add(i);
				ComponentName c = i.getComponent();
				// Only the app's lib activities are built; the one below is paused first, and
				// other intents are just recorded.
				if (c != null && c.getClassName().startsWith("com.obvifen.x3dgame.lib.")) { // ImagePicker, WebViewHelper
					stack.get(stack.size() - 1).pause();
					stack.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), i).setup());
				}
			}
			// Finished activities above the game are destroyed and the one below is resumed.
			while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(stack.size() - 1).resume();
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog is printed once, when it is new and showing, and it then becomes the one that
		// click uses.
		if (d != null && d != shown && d.isShowing()) {
			StringBuilder s = new StringBuilder("dialog:");
			walk((shown = d).getWindow().getDecorView(), null, s);
			System.out.println(s);
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (posted.add(n))
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		// If several toasts appeared since the last settle, only the latest is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Lists a view tree's texts into s, clickable ones in brackets; returns the clickable one reading find. */
	static View walk(View v, String find, StringBuilder s) {
		View found = null;
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			String text = ((TextView) v).getText().toString();
			s.append(v.isClickable() ? " [" + text + "]" : " " + text);
			// With find null nothing matches, so the walk only lists texts.
			found = v.isClickable() && text.equals(find) ? v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = walk(((ViewGroup) v).getChildAt(i), find, s);
			// Depth-first, the first match in view order is kept.
			found = found != null ? found : f;
		}
		return found;
	}

	/** A JPEG picture, as a camera takes it. */
	public static File photo(String path, int width, int height) throws IOException {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour saved as JPEG at quality 90; the given width and height are what size()
		// reads back in MediaTest.
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new File(path);
	}

	/** Android's media store, as far as MediaStore.Images.Media.insertImage uses it. */
	public static class Gallery extends ContentProvider {
		public static final List<File> rows = new ArrayList<>();

		public Uri insert(Uri uri, ContentValues values) {
			// The first insert makes gallery0.jpg in the cache with row id 1, since the id is the
			// count after adding.
			File f = new File(getContext().getCacheDir(), "gallery" + rows.size() + ".jpg");
			rows.add(f);
			Uri row = ContentUris.withAppendedId(uri, rows.size());
			((ShadowContentResolver) Shadow.extract(getContext().getContentResolver())).registerOutputStreamSupplier(row, () -> {
				try {
					return new FileOutputStream(f);
				} catch (FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			});
			return row;
		}

		/**
		 * The other members give minimal fixed answers; query returns no cursor.
		 */
		public boolean onCreate() { return true; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public String getType(Uri uri) { return "image/jpeg"; }
	}
}
