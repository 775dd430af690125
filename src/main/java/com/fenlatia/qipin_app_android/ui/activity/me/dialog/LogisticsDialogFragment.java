/*
 * Shows a list of shipment tracking entries for one order, fetched from the server when the dialog
 * opens. newInstance stores the order number in the arguments, and onCreate reads it back.
 * onCreateView inflates the layout and looks up the list and the close icon. onActivityCreated
 * then binds the adapter to the shared list and starts the request. The GET request runs behind a
 * blocking wait dialog and fills the list in place when the server returns code 0 with entries; a
 * network error only shows a toast.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.ui.dialog.WaitDialog;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvGisticsAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.model.LogisticsBean;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息
 */
public class LogisticsDialogFragment extends BaseDialogFragment {

    private RvGisticsAdapter madapter;
    /**
     * The adapter keeps this same list object, so getData must clear and refill it in place rather
     * than assign a new list.
     */
    private List<LogisticsBean> list = new ArrayList<>();
    private String mOrderSn;
    private ImageView ivX;
    private RecyclerView rvList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back under the key "ordersn" written by newInstance; it is sent unchanged as the
        // orderSn query parameter.
        mOrderSn = getArguments().getString("ordersn");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public static LogisticsDialogFragment newInstance(String ordersn) {
        LogisticsDialogFragment fragment = new LogisticsDialogFragment();
        Bundle args = new Bundle();
        args.putString("ordersn", ordersn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_logistics, null);
        rvList = (RecyclerView) inflate.findViewById(R.id.rv_list);
        ivX = (ImageView) inflate.findViewById(R.id.iv_x);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager and adapter are attached before getData runs, so the response always
        // finds an adapter to notify.
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        madapter = new RvGisticsAdapter(list);
        rvList.setAdapter(madapter);

        getData();
        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    private void getData() {
        showDialog();
        OkGo.<BaseResponse<List<LogisticsBean>>>get(Constants.GET_LOGISTICS_INFO).tag(this)
                .params("orderSn", mOrderSn)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<LogisticsBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<LogisticsBean>>> response) {
                        hideDialog();
                        // A non-zero code, null data or an empty list leaves the list as it was,
                        // with no message; the wait dialog was already hidden above.
                        if (response.body().code == 0) {
                            if (response.body().data != null && response.body().data.size() > 0) {
                                list.clear();
                                list.addAll(response.body().data);
                                madapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<LogisticsBean>>> response) {
                        super.onError(response);
                        hideDialog();
                        ToastUtils.show("网络异常，请稍后再试试。");
                    }
                });
    }


    /**
     * Built lazily on the first showDialog and reused afterwards; it is not cancelable, so it
     * stays up until hideDialog dismisses it.
     */
    private BaseDialog mDialog;

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new WaitDialog.Builder(getActivity())
                    .setCancelable(false)
                    .create();
        }
        // The isShowing check means a second showDialog while one is up does not call show again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // The null check covers onDestroy or an error arriving before showDialog ever built the
        // dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // A request still pending is dropped with its wait dialog, so no late answer reaches a
        // destroyed fragment.
        OkGo.getInstance().cancelTag(this);
        hideDialog();
        super.onDestroy();
    }


}
