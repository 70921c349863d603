/*
 * Starts one activity and then follows the chain of activities it launches. For each, it runs the
 * main looper and real time until the next start appears or the wait runs out, prints the visible
 * text and web pages, and saves a 1280 by 720 picture.
 */
package dallavan.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, run with `mvn -B test -Dtest=Launch [-Dlaunch=class]`: starts the
 * launcher activity (or the one named), lets the app's looper and threads run, follows each
 * activity it starts, prints what each shows and writes target/screens/Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// An empty or absent property means the app's launcher activity is used.
		String name = System.getProperty("launch", "");
		Intent intent;
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The first activity matching MAIN and LAUNCHER in the app's package is used; get(0)
			// throws if there is none.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0).get(0);
			intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		Set<String> shown = new HashSet<String>();
		// The loop stops when no further start was recorded or a class repeats, since add is false
		// for a name already shown, so a cycle of activities ends.
		while (intent != null && shown.add(intent.getComponent().getClassName())) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume and makes it visible.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			// Up to 30 rounds of 100 ms real sleep for background threads plus 200 ms of looper
			// time, about 3 s real and 6 s looper time at most, ending at the first recorded
			// start.
			for (int i = 0; i < 30 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			show(activity);
		}
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view is measured and laid out at exactly 1280 by 720 so drawing has a size
		// even without a real window.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 720);
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		// Files are named by simple class name, so a later run of the same activity overwrites its
		// picture.
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void print(View view) {
		// Hidden or gone views are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			// A web view shows nothing as text, so the last URL loaded into it is printed.
			System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
