/*
 * Shows an AlertDialog built from the update entity and wires the positive button to the update
 * proxy's download, reporting start, completion and failure as toasts and writing progress into
 * the dialog's message. A forced update gets a non-cancelable dialog without the later button,
 * which stays open through the download.
 */
package com.fenlatia.qipin_app_android.other;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenlatia.qipin_app_android.R;
import com.hjq.toast.ToastUtils;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

/**
 * Update prompt: version and content, "立即更新" downloads the new package, "以后再说" only when the
 * update is not forced. A forced prompt can't be dismissed.
 */
public class CustomUpdatePrompter implements IUpdatePrompter {

    private final Context mContext;

    public CustomUpdatePrompter(Context context) {
        mContext = context;
    }

    @Override
    public void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity) {
        // No entity or no update means nothing is shown.
        if (updateEntity == null || !updateEntity.isHasUpdate()) {
            return;
        }
        boolean force = updateEntity.isForce();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.has_new_version) + " " + updateEntity.getVersionName())
                .setMessage(updateEntity.getUpdateContent())
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, null);
        if (!force) {
            // With a null listener this button simply closes the dialog.
            builder.setNegativeButton(R.string.update_later, null);
        }
        AlertDialog dialog = builder.show();
        // Own click handler so that a forced prompt stays on screen while downloading.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!force) {
                dialog.dismiss();
            }
            updateProxy.startDownload(updateEntity, new OnFileDownloadListener() {
                @Override
                public void onStart() {
                    ToastUtils.show(mContext.getString(R.string.update_downloading));
                }

                @Override
                public void onProgress(float progress, long total) {
                    if (dialog.isShowing()) {
                        // The code treats progress as a fraction of one, e.g. 0.456 shows 46;
                        // skipped once the dialog is gone, as it is after a non-forced tap.
                        dialog.setMessage(mContext.getString(R.string.update_progress, Math.round(progress * 100)));
                    }
                }

                @Override
                public boolean onCompleted(File file) {
                    ToastUtils.show(mContext.getString(R.string.update_done));
                    return true;
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils.show(mContext.getString(R.string.update_failed));
                }
            });
        });
    }
}
