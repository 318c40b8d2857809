/*
 * Hosts the VPN app's main screen: a navigation drawer whose items either stack a fragment over
 * the home fragment or open outside links through intents. Pushed fragments are tracked by the
 * static fragmentDepth counter, which showFragment's callers raise and onBackPressed (and
 * DnsFragment.goBack) lower, so Back pops one pushed fragment at a time and only sends the task to
 * the background once the counter is zero. A local broadcast on action "ads" asks the activity to
 * show an ad. onCreate forces an English locale before inflating the layout, and onDestroy
 * unregisters the receiver and clears the shared RemoteConfig instance.
 */
package com.valtavo.free.ui.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.valtavo.free.ads.AdManager;
import com.valtavo.free.ads.RewardAd;
import com.valtavo.free.ui.vpn.about.AboutFragment;
import com.valtavo.free.ui.vpn.faq.FaqFragment;
import com.valtavo.free.ui.vpn.home.HomeFragment;
import com.valtavo.free.ui.vpn.servers.ServersFragment;
import com.valtavo.free.util.RemoteConfig;

import ginivpnnim.com.R;

import java.util.Locale;

public class UserInfo extends AppCompatActivity {
    Activity activity;
    /**
     * Count of fragments pushed on top of home; it must stay in step with the back stack, or Back
     * either pops nothing or leaves the app while fragments are still shown.
     */
    public static int fragmentDepth = 0;
    public DrawerLayout drawerLayout;
    /**
     * Static, assigned in onCreate and used there to add the home fragment.
     */
    private static FragmentManager fragmentManager;

    private AppBarConfiguration appBarConfig;

    /**
     * Adds the fragment on top of nav_host_fragment rather than replacing, so the fragments
     * beneath stay attached. With popStack true the whole back stack is popped first (a null name
     * with POP_BACK_STACK_INCLUSIVE removes every entry). Each call records one back-stack entry
     * tagged with the activity class name, so one popBackStack undoes one call.
     */
    public final void showFragment(Fragment fragment, boolean popStack) {
        String tag = getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        if (popStack)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        // The same slide animations serve both entering and popping.
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
        transaction.addToBackStack(tag);
        transaction = transaction.add(R.id.nav_host_fragment, fragment);
        transaction.commit();
    }


    @Override
    public final boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // At the top-level home destination with the drawer set as openable layout this opens the
        // drawer; otherwise it navigates up, falling back to the default handling if that fails.
        return NavigationUI.navigateUp(navController, appBarConfig)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Pushed fragments are popped one per press; with none left the task goes to the
        // background instead of finishing, so the activity and its home fragment are kept.
        if (fragmentDepth != 0) {
            fragmentDepth = fragmentDepth - 1;
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();


        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Listens for local broadcasts with action "ads", as registered in onCreate.
     */
    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                // A missing "type" extra makes this call throw; the catch below only logs it.
                if (intent.getStringExtra("type").equalsIgnoreCase("show_reward")) {
                    RemoteConfig rf = new RemoteConfig();
                    RewardAd showRewardAd = new RewardAd(rf);
                    // The ad is shown on the UI thread using the activity field set in onCreate.
                    UserInfo.this.runOnUiThread(() -> {
                        AdManager am = new AdManager(activity.getApplicationContext());
                        am.showAd(UserInfo.this.activity);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else in onCreate; onDestroy unregisters the same receiver
        // instance.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(this.rewardReceiver, new IntentFilter("ads"));
        // Sets English as the process default locale and on the application resources before
        // setContentView, so the layout is inflated with English strings whatever the device
        // language.
        Resources res = getApplicationContext().getResources();
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        setContentView(R.layout.activity_user_info);
        // Must be set before any "ads" broadcast is handled, since the receiver reads it.
        activity = this;

        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);


        Menu menu = navigationView.getMenu();
        MenuItem menuAbout = menu.findItem(R.id.app_using_vpn);
        MenuItem menuInsta = menu.findItem(R.id.instagram);
        MenuItem menuTelegram = menu.findItem(R.id.telegram);
        MenuItem menuShare = menu.findItem(R.id.share);
        MenuItem menuHelp = menu.findItem(R.id.help);
        MenuItem menuServers = menu.findItem(R.id.servers);
        MenuItem menuFaq = menu.findItem(R.id.faq);

        fragmentManager = getSupportFragmentManager();

        // Each listener returns true to consume the click; the drawer is closed before the action
        // runs.
        menuAbout.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                // Raised before the fragment is shown so onBackPressed will pop it.
                UserInfo.fragmentDepth += 1;
                AboutFragment aboutFragment = new AboutFragment();
                showFragment(aboutFragment, false);
            });

            return true;
        }));

        menuServers.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                UserInfo.fragmentDepth += 1;
                ServersFragment sf = new ServersFragment();
                Bundle b = new Bundle();
                // The "type" argument "1" is passed to ServersFragment, which reads it.
                b.putString("type", "1");
                sf.setArguments(b);
                showFragment(sf, false);
            });

            return true;
        }));

        menuInsta.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();

                RemoteConfig rf = new RemoteConfig();
                // The link for each external item comes from RemoteConfig by key and is opened
                // with a VIEW intent.
                final String url = rf.getLink("instagram");

                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                startActivity(viewIntent);

            });
            return true;
        }));

        menuTelegram.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();

                RemoteConfig rf = new RemoteConfig();
                final String url = rf.getLink("youtube");

                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                startActivity(viewIntent);
            });



            return true;
        }));

        menuShare.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();

                RemoteConfig rf = new RemoteConfig();
                String url = rf.getLink("google_play");

                try {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The "google_play" value is appended as the id parameter of the store page
                    // link sent as plain text.
                    String text = "Let me recommend you this application\nhttps://play.google.com/store/apps/details?id=" + url;
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                    // A chooser lets the user pick the sharing app; failures to start it are
                    // logged.
                    startActivity(Intent.createChooser(sendIntent, "Choose .."));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            return true;
        }));

        menuFaq.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                UserInfo.fragmentDepth += 1;
                FaqFragment faqFragment = new FaqFragment();
                showFragment(faqFragment, false);
            });

            return true;
        }));

        menuHelp.setOnMenuItemClickListener((menuItem -> {

            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                RemoteConfig rf = new RemoteConfig();
                String link = rf.getLink("term_of_services_link");
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(link));
                startActivity(viewIntent);

            });
            return true;
        }));


        // Home is the top-level destination; the drawer is the openable layout
        AppBarConfiguration.Builder builder = new AppBarConfiguration.Builder(R.id.nav_home);

        builder.setOpenableLayout(drawerLayout);

        appBarConfig = builder.build();

        // The home fragment is added without a back-stack entry, so it sits at the bottom and is
        // never popped by onBackPressed.
        HomeFragment ff = new HomeFragment();
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction = transaction.add(R.id.nav_host_fragment, ff);
        transaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_info, menu);
        // Returning true makes the inflated user_info menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            drawerLayout = null;
            AdManager am = new AdManager(getApplicationContext());
            am.destroy();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(rewardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the static RemoteConfig instance together with the activity.
        RemoteConfig.instance = null;
        finish();
        super.onDestroy();

    }
}
