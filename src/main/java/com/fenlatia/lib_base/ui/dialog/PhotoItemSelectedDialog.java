/*
 * Passes the two photo-source strings to the shared bottom sheet and reports the chosen position
 * to one listener. A listener set through setOnItemClickListener wins; otherwise the host activity
 * is asked. With neither, the tap is dropped, but the sheet still closes.
 */
package com.fenlatia.lib_base.ui.dialog;

import android.view.View;

import com.fenlatia.qipin_app_android.R;

/**
 * Bottom sheet offering 拍照 (0) or 从相册选择 (1), plus 取消. Without a listener set, the
 * activity gets the choice if it implements OnItemClickListener.
 */
public class PhotoItemSelectedDialog extends ItemSelectedDialog {

    /**
     * Not saved with the fragment, so after the system recreates the fragment this is null and the
     * activity fallback applies.
     */
    private OnItemClickListener mListener;

    public PhotoItemSelectedDialog() {
        super(R.string.ui_take_photo, R.string.ui_select_album);
    }

    public static PhotoItemSelectedDialog newInstance() {
        return new PhotoItemSelectedDialog();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    void onItemClick(View view, int position) {
        OnItemClickListener listener = mListener;
        if (listener == null && getActivity() instanceof OnItemClickListener) {
            listener = (OnItemClickListener) getActivity();
        }
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
