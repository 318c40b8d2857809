package com.valtavo.free.ui.vpn.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valtavo.free.ui.vpn.UserInfo;
import com.valtavo.free.ui.vpn.home.HomeFragment;

import ginivpnnim.com.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DnsFragmentTest {
    private UserInfo activity;
    private SharedPreferences prefs;

    @Before
    public void launch() {
        // The static counter survives between tests, so it is zeroed before each launch.
        UserInfo.fragmentDepth = 0;
        activity = Robolectric.buildActivity(UserInfo.class).setup().get();
        // The same private preferences file the screen reads and writes, so tests can seed values
        // and read back what was saved.
        prefs = activity.getSharedPreferences("dns", Context.MODE_PRIVATE);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private void click(int id) {
        // Clicks a view in whichever fragment is on top, then flushes transactions so the next
        // top() reflects any push or pop.
        top().requireView().findViewById(id).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Opens the screen with home's DNS button and waits out the spinner. */
    private void open() {
        click(R.id.dns);
        // 4000 ms of main-thread time is enough for the spinner's delay to pass and the form to
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    private EditText field(int id) {
        return top().requireView().findViewById(id);
    }

    @Test
    public void homeOpensTheScreenAndConfirmClosesItOnce() {
        click(R.id.dns);
        assertTrue(top() instanceof DnsFragment);
        assertEquals(1, UserInfo.fragmentDepth);
        View form = top().requireView().findViewById(R.id.layout_root_dns);
        View spinner = top().requireView().findViewById(R.id.progress_bar_dns);
        // Right after opening, the form is hidden and the spinner shows.
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        // Nothing is saved yet, so each field shows its default.
        assertEquals("1.1.1.1", field(R.id.dns1).getText().toString());
        assertEquals("8.8.8.8", field(R.id.dns2).getText().toString());

        field(R.id.dns1).setText("9.9.9.9");
        field(R.id.dns2).setText("149.112.112.112");
        click(R.id.confirmDns);
        assertEquals("9.9.9.9", prefs.getString("DNS_1", null));
        assertEquals("149.112.112.112", prefs.getString("DNS_2", null));
        // Confirming pops the screen once, bringing the depth back to 0.
        assertEquals(0, UserInfo.fragmentDepth);
        assertTrue(top() instanceof HomeFragment);
        // At depth 0 back moves the task instead of popping, which shows confirm left no extra
        // screen on the stack.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void filterTakesPartialAddressesAndRefusesOthers() {
        open();
        EditText dns = field(R.id.dns1);
        // The filter accepts an unfinished address such as a group followed by a dot.
        dns.setText("10.");
        assertEquals("10.", dns.getText().toString());
        dns.setText("192.168.1");
        // Appending a digit is kept while the group stays within 0 to 255, here 10.
        dns.append("0");
        assertEquals("192.168.10", dns.getText().toString());
        // All three appends are refused and the text is left as it was: 256 is above 255, x is
        // neither a digit nor a dot, and .1.1 would make five groups.
        dns.append(".256");
        dns.append("x");
        dns.append(".1.1");
        assertEquals("192.168.10", dns.getText().toString());
        dns.append(".255");
        assertEquals("192.168.10.255", dns.getText().toString());
        // A whole replacement of 300 is refused, and the field ends up empty.
        dns.setText("300");
        assertEquals("", dns.getText().toString());
    }

    @Test
    public void savedAddressShowsAndAnEmptyFieldTakesTheDefault() {
        // commit writes synchronously, so the value is saved before the screen reads it.
        prefs.edit().putString("DNS_2", "10.0.0.2").commit();
        open();
        assertEquals("10.0.0.2", field(R.id.dns2).getText().toString());
        field(R.id.dns2).setText("");
        click(R.id.confirmDns);
        // The empty field is saved as its default, 8.8.8.8.
        assertEquals("8.8.8.8", prefs.getString("DNS_2", null));
        assertEquals(0, UserInfo.fragmentDepth);
    }

    @Test
    public void refusedAddressKeepsTheScreenOpenAndTheOtherSlotIsSaved() {
        open();
        // "10.0" passes the filter as a partial address but is refused on confirm as incomplete.
        field(R.id.dns1).setText("10.0");
        field(R.id.dns2).setText("10.0.0.2");
        click(R.id.confirmDns);
        assertEquals("IP address is wrong !", ShadowToast.getTextOfLatestToast());
        // The refused first slot is not saved, yet the second is still written, so the two slots
        // are saved independently.
        assertNull(prefs.getString("DNS_1", null));
        assertEquals("10.0.0.2", prefs.getString("DNS_2", null));
        assertTrue(top() instanceof DnsFragment);
        assertEquals(1, UserInfo.fragmentDepth);
    }

    @Test
    public void backButtonLowersTheDepthAndClosesTheScreen() {
        open();
        // The screen's own back button, rather than the system back press.
        click(R.id.backBtn);
        assertEquals(0, UserInfo.fragmentDepth);
        assertTrue(top() instanceof HomeFragment);
    }
}
