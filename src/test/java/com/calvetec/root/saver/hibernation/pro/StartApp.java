/*
 * Installs sample apps, stores an optional theme, launches MainActivity from its launch intent and
 * calls MainScreenTest.listsLoaded before reading any view, then prints a text dump of the screen
 * and saves a PNG of it. The theme is stored before the activity exists, and the bitmap is drawn
 * only after setup() has attached the window. section formats each titled list for the dump.
 */
package com.calvetec.root.saver.hibernation.pro;

import static com.calvetec.root.saver.hibernation.pro.MainScreenTest.names;
import static com.calvetec.root.saver.hibernation.pro.MainScreenTest.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app as the launcher would, on a device with a few
 * apps installed, prints what the main screen shows and saves a screenshot under target/.
 * Not part of the test run. -Dtheme=dark (or dark2, light2) picks another theme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.installSampleApps();
        // An empty value, the default when -Dtheme is absent, keeps the stored theme and gives the
        // plain file name.
        String theme = System.getProperty("theme", "");
        if (!theme.isEmpty()) SettingsHelper.i().setTheme(theme);

        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the window is
        // attached before the views are read and drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        MainScreenTest.listsLoaded(activity);

        StringBuilder out = new StringBuilder("== " + activity.getSupportActionBar().getTitle() + " ==\n");
        out.append("RAM used ").append(text(activity, R.id.used_ram)).append(", free ").append(text(activity, R.id.free_ram))
                .append(", total ").append(text(activity, R.id.total_ram)).append('\n');
        section(out, activity, text(activity, R.id.applist_title), "", R.id.list);
        section(out, activity, text(activity, R.id.running_apps_title), text(activity, R.id.running_apps_count), R.id.running_apps_list);
        section(out, activity, text(activity, R.id.hibernated_apps_title), text(activity, R.id.hibernated_apps_count), R.id.hibernated_apps_list);
        if (activity.findViewById(R.id.persistent_apps_panel).getVisibility() == View.VISIBLE) {
            section(out, activity, text(activity, R.id.persistent_apps_title), "", R.id.persistent_apps_list);
        }
        System.out.println(out);

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height; with the 360x760 dp xxhdpi qualifiers (3 px
        // per dp), a full-screen decor view gives 1080x2280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For -Dtheme=dark this is target/main-screen-dark.png, resolved against the working
        // directory; the target folder must already exist, or the stream cannot be opened.
        File file = new File("target", "main-screen" + (theme.isEmpty() ? "" : "-" + theme) + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * With title "Running" and count "3", this appends "Running (3):" and then one "  - name" line
     * per entry; an empty count drops the parentheses.
     */
    static void section(StringBuilder out, MainActivity activity, String title, String count, int listId) {
        out.append(title).append(count.isEmpty() ? "" : " (" + count + ")").append(":\n");
        for (String name : names(activity, listId)) {
            out.append("  - ").append(name).append('\n');
        }
    }
}
