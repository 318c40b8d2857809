/*
 * Lets the user set two DNS server addresses, kept in the "dns" shared preferences as DNS_1 and
 * DNS_2 and falling back to the RemoteConfig values dns_1 and dns_2. onCreateView builds the form,
 * filters typing to partial IPv4 text, prefills the current values and wires Back and Confirm.
 * Confirm runs saveDns for both slots; a refused slot sets the refused flag and keeps the screen
 * open. goBack lowers UserInfo.fragmentDepth before popping the back stack, matching the increment
 * made when the screen was pushed.
 */
package com.valtavo.free.ui.vpn.dns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valtavo.free.ui.vpn.UserInfo;
import com.valtavo.free.util.RemoteConfig;
import com.valtavo.free.util.Scheduler;

import ginivpnnim.com.R;

public class DnsFragment extends Fragment {
    private EditText primaryDnsInput;
    private EditText secondaryDnsInput;
    Button confirmButton;
    ImageButton backButton;
    ProgressBar progressBar;
    LinearLayout layoutRoot;

    RemoteConfig remoteConfig;
    // Set by saveDns when it refuses a slot, so that Confirm keeps the screen open.
    private boolean refused;

    /**
     * Returns the stored value or, when none was ever saved, the remote default; e.g. nothing
     * stored for "1" yields RemoteConfig.getValue("dns_1").
     */
    private String getSavedDns(String dnsNumber) {

        SharedPreferences sp = requireContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
        String defaultValue = RemoteConfig.getValue("dns_" + dnsNumber);
        return sp.getString("DNS_" + dnsNumber, defaultValue);
    }

    /**
     * Must pair with the increment done by whoever pushed this fragment, or UserInfo.onBackPressed
     * loses track of the stack.
     */
    private void goBack() {
        hideKeyboard(requireActivity());
        UserInfo.fragmentDepth = UserInfo.fragmentDepth - 1;
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        fm.popBackStack();
    }




    private static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus a throwaway view stands in so there is still a view to take a
        // window token from.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void saveDns(String dnsNumber, String dns) {
        hideKeyboard(requireActivity());
        String toastMessage = "";
        // Empty input resets the slot to the remote default; when that default is the string "0"
        // nothing is written and any earlier stored value stays.
        if (dns.length() == 0) {
            dns = RemoteConfig.getValue("dns_" + dnsNumber);
            if (!"0".equals(dns)) {
                SharedPreferences sp = requireContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sp.edit();
                myEdit.putString("DNS_" + dnsNumber, dns);
                myEdit.apply();
            }
        } else {
            // Non-empty input must be a full address; partial text such as "8.8.8", which the
            // typing filter lets through, is refused here.
            if (Patterns.IP_ADDRESS.matcher(dns).matches()) {
                SharedPreferences sp = requireContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sp.edit();
                myEdit.putString("DNS_" + dnsNumber, dns);
                myEdit.apply();
            } else {
                toastMessage = "IP address is wrong !";
                Toast.makeText(requireContext(), toastMessage, Toast.LENGTH_SHORT).show();
                // Slot 1 may already have been saved when slot 2 is refused; the flag only stops
                // the screen from closing.
                refused = true;
                return;
            }
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.dns_fragment, container, false);
        progressBar = root.findViewById(R.id.progress_bar_dns);
        progressBar.setVisibility(View.VISIBLE);
        layoutRoot = root.findViewById(R.id.layout_root_dns);
        primaryDnsInput = root.findViewById(R.id.dns1);
        secondaryDnsInput = root.findViewById(R.id.dns2);
        confirmButton = root.findViewById(R.id.confirmDns);
        remoteConfig = new RemoteConfig();

        // Swaps the spinner for the form; it is handed to Scheduler.DelayedTask together with
        // 4000.
        Runnable r = () -> {

            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            layoutRoot.setVisibility(View.VISIBLE);
        };
        Scheduler.DelayedTask delayedTask = new Scheduler.DelayedTask(r, 4000);

        String dns1Value = getSavedDns("1");
        String dns2Value = getSavedDns("2");

            // The filter holds no state, so one array serves both fields.
            InputFilter[] iar = new InputFilter[1];

            // Rejects any edit that would not leave a (partial) IPv4 address with octets up to 255
            iar[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Only insertions are checked (end greater than start); deletions always pass,
                    // so removing digits can leave text like "1..3", which Confirm later refuses.
                    if (end > start) {
                        String destTxt = dest.toString();
                        // Rebuilds the text the edit would produce: what precedes dstart, the
                        // inserted characters, then what follows dend.
                        String resultingTxt = destTxt.substring(0, dstart)
                                + source.subSequence(start, end)
                                + destTxt.substring(dend);
                        if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                            return "";
                        } else {
                            // split drops trailing empty parts, so "10." becomes ["10"]. Typing
                            // "6" after "192.168.25" gives the octet 256, which exceeds 255 and is
                            // rejected by returning an empty string.
                            String[] b = resultingTxt.split("\\.");
                            for (int i = 0; i < b.length; i++) {
                                if (Integer.valueOf(b[i]) > 255  ) {
                                    return "";
                                }
                            }
                        }
                    }

                    // Null keeps the edit as typed.
                    return null;

                }
            };

        primaryDnsInput.setFilters(iar);
        secondaryDnsInput.setFilters(iar);

        // Skipped when neither a stored nor a remote value exists.
        if (dns1Value != null) primaryDnsInput.setText(dns1Value);
        if (dns2Value != null) secondaryDnsInput.setText(dns2Value);

        backButton = root.findViewById(R.id.backBtn);

        backButton.setOnClickListener(v -> goBack());

        confirmButton.setOnClickListener(v -> {
            // Cleared first so an earlier refusal does not keep a later valid Confirm from closing
            // the screen.
            refused = false;
            saveDns("1", primaryDnsInput.getText().toString());
            saveDns("2", secondaryDnsInput.getText().toString());
            // One Confirm closes the screen once, and only when neither slot was refused.
            if (!refused) goBack();
        });
        return root;
    }

}
