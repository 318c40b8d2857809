package com.valtavo.free.ui.vpn.about;

import androidx.fragment.app.Fragment;

import ginivpnnim.com.R;

/** Stacked over home by UserInfo; shows its title. */
public class AboutFragment extends Fragment {
    /**
     * Passing the layout id lets Fragment inflate it, so no onCreateView is needed.
     */
    public AboutFragment() {
        super(R.layout.about_fragment);
    }
}
