package com.valtavo.free.ui.vpn.servers;

import androidx.fragment.app.Fragment;

import ginivpnnim.com.R;

/** Stacked over home by UserInfo; shows its title. */
public class ServersFragment extends Fragment {
    /**
     * Passing the layout id lets Fragment inflate it, so no onCreateView is needed.
     */
    public ServersFragment() {
        super(R.layout.servers_fragment);
    }
}
