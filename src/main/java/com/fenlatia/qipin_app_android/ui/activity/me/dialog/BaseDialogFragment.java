package com.fenlatia.qipin_app_android.ui.activity.me.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of this package's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
