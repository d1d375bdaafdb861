package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for TUIChat's BaseInputFragment (com.tencent.qcloud.tuikit.tuichat, not served): the
 * base of the panels shown below the chat input.
 */
public class BaseInputFragment extends Fragment {
}
