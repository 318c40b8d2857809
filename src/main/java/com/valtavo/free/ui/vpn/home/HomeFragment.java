package com.valtavo.free.ui.vpn.home;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valtavo.free.ui.vpn.UserInfo;
import com.valtavo.free.ui.vpn.dns.DnsFragment;

import ginivpnnim.com.R;

/** The base screen of UserInfo. Its DNS button stacks the DNS screen as the drawer's items do. */
public class HomeFragment extends Fragment {
    public HomeFragment() {
        super(R.layout.home_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.dns).setOnClickListener(v -> {
            // Raised before the screen is shown because back counts this down one level a press.
            // At depth 0, back moves the task away instead.
            UserInfo.fragmentDepth += 1;
            ((UserInfo) requireActivity()).showFragment(new DnsFragment(), false);
        });
    }
}
