/*
 * Robolectric tests that drive UserInfo as a user would. Each test starts it from the launcher
 * intent, then picks drawer items, presses back, sends local broadcasts or destroys it. Each then
 * checks the fragment in the nav host, the static UserInfo.fragmentDepth counter, the intents
 * started and the lines logged under the "AdManager" tag. Because fragmentDepth is static, it
 * outlives one activity and is zeroed before every launch. Pending fragment transactions are
 * flushed after each pick or back press, so top() sees the new screen at once.
 */
package com.valtavo.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.valtavo.free.ui.vpn.about.AboutFragment;
import com.valtavo.free.ui.vpn.faq.FaqFragment;
import com.valtavo.free.ui.vpn.home.HomeFragment;
import com.valtavo.free.ui.vpn.servers.ServersFragment;
import com.valtavo.free.util.RemoteConfig;

import ginivpnnim.com.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Kept so close() can tear the activity down, and so a test can step it through pause, stop
     * and destroy in order.
     */
    private ActivityController<UserInfo> controller;
    private UserInfo activity;

    /** Starts UserInfo as the launcher does, through the manifest's MAIN/LAUNCHER entry. */
    @Before
    public void launch() {
        // The counter lives across tests in the same JVM; without this reset a test would start
        // from whatever depth the previous test left.
        UserInfo.fragmentDepth = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry names another activity, so every test
        // starts from the real entry screen.
        assertEquals(UserInfo.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserInfo.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
    }

    private Fragment top() {
        // The fragment shown in the nav host; each pushed or popped screen changes what this
        // returns.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private void pick(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the item as a tap in the drawer would; 0 passes no flags.
        nav.getMenu().performIdentifierAction(item, 0);
        // The transaction is otherwise only queued, and top() would still return the previous
        // screen.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private void back() {
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Runs the drawer's slide to its end: the host draws no frames, and so scrolls nothing. */
    private void settle() {
        // 50 steps of 20 ms give one second of main-thread time, and each step's scroll is
        // computed by hand.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
    }

    @Test
    public void startsOnHomeWithTheDrawer() {
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, UserInfo.fragmentDepth);
        // The drawer menu holds seven items.
        assertEquals(7, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
    }

    @Test
    public void drawerScreensAreStackedOverHome() {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        pick(R.id.app_using_vpn);
        assertTrue(top() instanceof AboutFragment);
        // A pushed screen's view carries a sliding translation as it appears.
        assertTrue(top().requireView().getAnimation() instanceof TranslateAnimation);
        settle();
        // Picking an item closes the drawer once its slide has run.
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        pick(R.id.servers);
        // The servers screen is given a "type" argument of "1".
        assertEquals("1", top().requireArguments().getString("type"));
        pick(R.id.faq);
        assertTrue(top() instanceof FaqFragment);
        // Three picks from home, each raising the depth by one, give 3.
        assertEquals(3, UserInfo.fragmentDepth);
    }

    @Test
    public void backTakesOneScreenAPressThenMovesTheTaskBack() {
        pick(R.id.servers);
        pick(R.id.faq);
        back();
        assertTrue(top() instanceof ServersFragment);
        // From depth 2 (servers, then faq), one press removes faq and lowers the depth to 1.
        assertEquals(1, UserInfo.fragmentDepth);
        back();
        assertTrue(top() instanceof HomeFragment);
        // Returning to home popped a screen, so the task stays in front.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // Called without flushing: at depth 0 back pops nothing and moves the task back instead,
        // and the depth stays at 0.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(0, UserInfo.fragmentDepth);
    }

    @Test
    public void linksOpenTheirRemoteConfigUrlsAndShareRecommendsTheStorePage() {
        int[] items = {R.id.instagram, R.id.telegram, R.id.help};
        // Paired with items by index: each link item must start a VIEW intent for the URL at the
        // same position.
        String[] urls = {"https://www.instagram.com/", "https://www.youtube.com/", "https://www.example.com/terms"};
        for (int i = 0; i < items.length; i++) {
            pick(items[i]);
            // Each call takes the next recorded intent, so every loop pass sees only the one its
            // own pick started.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        pick(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Let me recommend you this application\nhttps://play.google.com/store/apps/details?id=ginivpnnim.com",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upAtHomeOpensTheDrawer() {
        // At home, navigating up is handled, returning true, and opens the drawer instead of going
        // back.
        assertTrue(activity.onSupportNavigateUp());
        settle();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void optionsMenuIsInflated() {
        // A fresh MenuBuilder lets the inflation be checked directly, with no toolbar menu needed.
        MenuBuilder menu = new MenuBuilder(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    public void adsBroadcastShowsTheRewardAdOnlyWithItsType() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // A broadcast without a "type" extra must not show an ad, so nothing is logged under the
        // tag.
        broadcasts.sendBroadcast(new Intent("ads"));
        // Local broadcasts are delivered on the main looper; idling runs the delivery before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
        broadcasts.sendBroadcast(new Intent("ads").putExtra("type", "show_reward"));
        shadowOf(Looper.getMainLooper()).idle();
        // The log line names the activity by its simple class name, which shows the ad was shown
        // on UserInfo.
        assertEquals("ad shown on UserInfo", ShadowLog.getLogsForTag("AdManager").get(0).msg);
    }

    @Test
    public void destroyUnregistersTheReceiverAndClearsRemoteConfig() {
        // Builds the shared RemoteConfig instance, so that the destroy step has one to clear.
        RemoteConfig.getValue("dns_1");
        // Walks the full teardown order instead of jumping straight to destroy.
        controller.pause().stop().destroy();
        assertNull(RemoteConfig.instance);
        // After destroy the receiver is gone, so even a show_reward broadcast logs nothing.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ads").putExtra("type", "show_reward"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
    }
}
