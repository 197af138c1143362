package com.fenvanix.jallatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): starts the stand-ins of stubs/ (standin.StandIns), then runs the app
 * under Robolectric as Android starts it. Robolectric
 * creates the Application class that the manifest names; then the activity of the MAIN/LAUNCHER
 * filter starts, or the declared activity named by -Dstart.activity, with the String extras of
 * -Dstart.extras=key=value,key=value. Activities that the screen starts at once are followed.
 * It prints the texts that the screen shows and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		standin.StandIns.start();
		String manifest = new String(Files.readAllBytes(Paths.get("AndroidManifest.xml")), "UTF-8");
		String name = System.getProperty("start.activity", "");
		if (name.isEmpty()) {
			name = launcher(manifest);
		} else if (name.startsWith(".")) {
			name = "com.fenvanix.jallatec" + name;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(name.isEmpty() ? "?" : name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println((name.isEmpty() ? "The launcher" : "The screen " + name)
					+ " is not in the build yet. Declared screens in the build:");
			for (String declared : declared(manifest)) {
				System.out.println("  -Dstart.activity=" + declared);
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Follow the screens that a screen starts on its own (a splash that finishes, for example).
		for (int hops = 0; hops < 5; hops++) {
			Intent next = null;
			// a splash moves on by itself after a while: wait up to 5 s for it
			for (int wait = 0; wait < 25 && next == null; wait++) {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				Thread.sleep(hops == 0 ? 100 : 0);
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
			Class<? extends Activity> nextType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(nextType, next).setup().get();
		}
		show(activity);
	}

	static String launcher(String manifest) {
		Matcher m = Pattern.compile("<activity[^>]*?android:name=\"([^\"]+)\"[^>]*?[^/]>((?:(?!</activity>|<activity).)*?android.intent.category.LAUNCHER)", Pattern.DOTALL).matcher(manifest);
		return m.find() ? qualify(m.group(1)) : "";
	}

	static List<String> declared(String manifest) {
		List<String> names = new ArrayList<>();
		Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
		while (m.find()) {
			String name = qualify(m.group(1));
			try {
				Class.forName(name);
				names.add(name);
			} catch (ClassNotFoundException e) {
				// declared, not in the build
			}
		}
		return names;
	}

	static String qualify(String name) {
		return name.startsWith(".") ? "com.fenvanix.jallatec" + name : name;
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		print(root, "  ");
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getPath());
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + ": " + shown);
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + ": [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
