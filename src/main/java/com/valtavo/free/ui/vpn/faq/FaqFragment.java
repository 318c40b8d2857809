package com.valtavo.free.ui.vpn.faq;

import androidx.fragment.app.Fragment;

import ginivpnnim.com.R;

/** Stacked over home by UserInfo; shows its title. */
public class FaqFragment extends Fragment {
    /**
     * Passing the layout id lets Fragment inflate it, so no onCreateView is needed.
     */
    public FaqFragment() {
        super(R.layout.faq_fragment);
    }
}
