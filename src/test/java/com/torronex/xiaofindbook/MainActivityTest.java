/*
 * Drives MainActivity under Robolectric through its navigation drawer, its back-key handling and
 * the screens it starts. Each test builds a fresh activity in start and picks drawer items through
 * the NavigationView's menu. Started intents are read from the activity's shadow. Tests whose
 * effects appear later use Ui.waitUntil, which idles the main looper in 50 ms steps for up to 20
 * seconds and then fails.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torronex.xiaofindbook.adapter.BookMoreAdapter;
import com.torronex.xiaofindbook.view.activity.AboutActivity;
import com.torronex.xiaofindbook.view.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import skin.support.SkinCompatManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Points sites.base at a port where nothing listens before the activity is built, so any
        // lookup it starts fails instead of reaching the sites that Ui.sites serves.
        Ui.unreachable();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The fragment now in fragment_container; tests compare it by identity to see that a new one
     * replaced it.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Runs the menu item's action through the menu itself, so the activity's item handling runs
     * without opening or tapping the drawer.
     */
    private void pick(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void startsOnHome() {
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void aboutShowsVersionAndSitesAndOpensASite() {
        pick(R.id.nav_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the About screen from the very intent MainActivity started, so it gets whatever
        // that intent carries.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        RecyclerView sites = about.findViewById(R.id.search_results_list);
        // Waits for all 6 rows in the adapter and at least 3 laid out, since row 2 is clicked
        // below.
        Ui.waitUntil("the site rows", () -> sites.getAdapter().getItemCount() == 6 && sites.getChildCount() > 2);
        assertEquals("版本:1.0", ((TextView) about.findViewById(R.id.appvername)).getText().toString());
        assertEquals(Arrays.asList("盘多多", "http://www.panduoduo.net/"),
                Ui.texts(sites.getChildAt(0)));

        // Row 2, the third site, must start an ACTION_VIEW intent for that site's address.
        sites.getChildAt(2).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.jiumodiary.com", view.getDataString());
    }

    @Test
    public void theSiteListsFootersShareOneLastRowAndAHeaderComesFirst() {
        List<String> titles = Arrays.asList("盘多多", "我的小书屋", "鸠摩搜书");
        // Lays out a BookMoreAdapter over three books with these titles and checks its
        // over-footer, loading-footer and header rows around them.
        Ui.assertExtras(new BookMoreAdapter(activity, Ui.books(titles)), titles);
    }

    @Test
    public void feedbackWritesAMail() {
        pick(R.id.nav_feedback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
    }

    @Test
    public void feedbackWithoutAMailAppKeepsTheAppOpen() {
        // With checkActivities on, Robolectric throws when nothing resolves a started intent, as
        // with no mail app; the activity must not finish because of it.
        shadowOf(activity.getApplication()).checkActivities(true);
        pick(R.id.nav_feedback);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skinListsEightColoursAndLoadsThePickedOne() {
        // Kept so the HomeFragment that a picked skin puts in place can be told apart by identity.
        Fragment before = shown();
        pick(R.id.nav_skin);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView colours = dialog.getListView();
        assertEquals(8, colours.getAdapter().getCount());
        assertEquals("哔哩粉", colours.getAdapter().getItem(3));

        // A null view still runs the dialog's item listener for position 3 without needing a
        // laid-out row.
        colours.performItemClick(null, 3, 3);
        Ui.waitUntil("Home again", () -> shown() != before);
        assertEquals("bilifen.skin", SkinCompatManager.getInstance().getSkinName());
        assertTrue(shown() instanceof HomeFragment);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClosesAnOpenDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer at once with no animation, so it is already open when back
        // arrives.
        drawer.openDrawer(GravityCompat.START, false);
        // Both the down and the up halves go through dispatchKeyEvent, the path a real back press
        // takes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view into this window-sized bitmap each round runs the draw pass, in
        // which DrawerLayout's computeScroll moves an animated close along.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Ui.waitUntil("the drawer to close", () -> {
            decor.draw(new Canvas(screen));
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Back must have gone to the drawer, not to finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsFinish() {
        // One down event is passed straight to onKeyDown twice with no clock time passing between
        // the calls, well inside two seconds.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
