/*
 * Shows a full-width popup listing strings in a vertical RecyclerView, with the entry at the given
 * position marked through RvScreenAdapter. Tapping an entry stores its index as the new position
 * and passes it to the adapter. The entry's string then goes to the registered onPopClickListener,
 * and the popup dismisses. setonPopClickListener must be called before the user can tap, because
 * the tap handler calls the listener without a null check.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.fragment.sort.adapter.RvScreenAdapter;

import java.util.List;

/**
 * 自定义PopupWindow
 */
public class ScreenDilaog extends PopupWindow {


    private Activity mContext;
    private View mRootView;
    private List<String> list;
    /**
     * Index of the chosen entry. It starts as the constructor argument and is overwritten on each
     * tap.
     */
    private int mPos;
    private RvScreenAdapter madapter;
    private onPopClickListener clickListener;
    LayoutInflater mInflater;

    public interface onPopClickListener {
        void onClick(String desc);
    }

    public ScreenDilaog(Activity mContext, List<String> list, int pos) {
        this.mContext = mContext;
        this.list = list;
        this.mPos = pos;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mRootView = mInflater.inflate(R.layout.dialog_screen_sort, null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measures the content with unspecified bounds, so its measured size can be read before
        // the popup is shown.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RecyclerView rvMenulist = (RecyclerView) mRootView.findViewById(R.id.rv_list);
        madapter = new RvScreenAdapter(this.list, this.mPos);

        rvMenulist.setLayoutManager(new LinearLayoutManager(mContext));

        rvMenulist.setAdapter(madapter);

        madapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                mPos = position;
                madapter.setmClickPos(mPos);
                // The adapter was built over this same list, so the tapped position indexes it
                // directly.
                clickListener.onClick(list.get(mPos));
                dismiss();
            }
        });
        setTouchable(true); // 设置popupwindow可点击
        setOutsideTouchable(false); // 设置popupwindow外部不可点击
        setFocusable(true); // 设置可获取焦点
        setBackgroundDrawable(new ColorDrawable());// 设置弹窗外区域背景

        update();
        // Makes the content view itself focusable, so it can take key events while the popup holds
        // focus.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    public void setonPopClickListener(onPopClickListener listener){
        this.clickListener = listener;
    }
}
