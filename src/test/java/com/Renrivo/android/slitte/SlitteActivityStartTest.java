/*
 * Provides shared test helpers and the start test. waitFor polls a condition while advancing the
 * main looper. currentPage and loadedUrl read the URL that the current NewURLFragment's WebView
 * last loaded, drawerEntries lists the texts of the drawer rows, and drawerOpen draws the screen
 * before asking whether the drawer is open. The start test resolves the manifest's launcher intent
 * and starts SlitteActivity with it. It then checks the drawer, the selected tapp, the page URL
 * and the title, renders the screen to target/first-screen.png and prints a summary.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.Renrivo.android.slitte.adapters.TappListAdapter;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start: the launcher intent of the manifest opens SlitteActivity, which shows the local tapps in the drawer and loads the
 * first one. Also the README's start command: it writes target/first-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlitteActivityStartTest {

    /** Runs the main looper until the condition holds (background tasks hand their results to it). */
    static void waitFor(Callable<Boolean> _condition) throws Exception {
        boolean reached = _condition.call(); // asked once a round: another thread may undo it before a second ask
        // At most 300 rounds, each moving the looper clock on by 100 ms and sleeping 10 ms of real
        // time, so the wait gives up after 30 s of looper time.
        for (int i = 0; i < 300 && !reached; i++) {
            // Also runs delayed messages that fall due within the 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep gives background threads time to make progress before the condition
            // is asked again.
            Thread.sleep(10);
            reached = _condition.call();
        }
        assertTrue("condition not reached", reached);
    }

    static NewURLFragment currentPage() {
        Fragment f = BaseNavigationManager.getINSTANCE().getCurrentFragment();
        // Null while a non-URL tapp is shown, so loadedUrl returns null instead of failing on the
        // cast.
        return f instanceof NewURLFragment ? (NewURLFragment) f : null;
    }

    static String loadedUrl() {
        NewURLFragment page = currentPage();
        // Also null before the page has created its WebView.
        return page == null || page.getWebView() == null ? null : shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    static List<String> drawerEntries(SlitteActivity _activity) {
        ExpandableListView drawer = (ExpandableListView) _activity.findViewById(R.id.left_drawer);
        TappListAdapter adapter = (TappListAdapter) drawer.getExpandableListAdapter();
        List<String> entries = new ArrayList<>();
        // Goes through the adapter's rows in drawer order, skipping null rows and those with tapp
        // id -2.
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = adapter.getItem(i);
            if (tab != null && tab.getTappID() != -2) {
                entries.add(tab.getText());
            }
        }
        return entries;
    }

    /** Draws the screen, which moves the drawer on as the display does; true while the drawer is open. */
    static boolean drawerOpen(SlitteActivity _a) {
        View screen = _a.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((DrawerLayout) _a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    @Test
    public void launcherIntentShowsLocalTappsAndLoadsTheFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The lookup goes through the manifest's launcher entry, and assertNotNull fails the test
        // if that entry is missing.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        assertEquals(SlitteActivity.class.getName(), launcher.getComponent().getClassName());

        final SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class, launcher).setup().get();
        waitFor(() -> loadedUrl() != null);

        List<String> entries = drawerEntries(activity);
        // Without server data, the drawer shows the local tapps.
        assertEquals("[News, Aktuelles, Bilder, Shop*, Info]", entries.toString());
        Tab current = BaseNavigationManager.getINSTANCE().getCurrentTapp();
        assertEquals("News", current.getName());
        assertTrue(current.isSelected());
        // Checked with startsWith, so any query parameters added to the tapp URL still match.
        assertTrue(loadedUrl(), loadedUrl().startsWith("https://site.example/tapp/news"));
        assertEquals(context.getString(R.string.location_name), activity.getSupportActionBar().getTitle());

        View screen = activity.getWindow().getDecorView();
        // The bitmap is the size of the laid-out decor view, so the PNG shows the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + entries);
        System.out.println("Selected tapp: " + current.getText() + " (id " + current.getTappID() + ")");
        System.out.println("Page URL: " + loadedUrl());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
