/*
 * Builds the privacy prompt on top of PrivacyUIDialog.Builder. The constructor inflates
 * dialog_privacy and looks up its views. setMessage turns the first and last 《…》 titles in the
 * text into tappable spans that open WebActivity on the agreement and privacy pages. onClick
 * routes the confirm and cancel buttons to an OnListener. setMessage depends on the view the
 * constructor found, so it is only usable after construction. NoLineColorSpan is a ClickableSpan
 * base that draws its text with neither link colour nor underline.
 */
package com.fenlatia.qipin_app_android.ui.activity.splash.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.fenlatia.lib_base.base.BaseDialog;
import com.fenlatia.lib_base.ui.dialog.PrivacyUIDialog;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.web.WebActivity;

public final class PrivacyDialog {

    public static final class Builder
            extends PrivacyUIDialog.Builder<Builder> {

        /**
         * Receives the styled message built by updateTextStyle.
         */
        private final TextView mMessageView;
        private final TextView mTvPrivacy;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            // The custom view must be set before the lookups below, because both ids live in
            // dialog_privacy.
            setCustomView(R.layout.dialog_privacy);
            mMessageView = findViewById(R.id.tv_message_message);
            mTvPrivacy = findViewById(R.id.tv_privacy);
        }

        public Builder setMessage(int id) {
            // Resolves the string resource and reuses the CharSequence overload, so both paths get
            // the same span styling.
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(updateTextStyle(text.toString()));
            // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans
            // added in updateTextStyle.
            mMessageView.setMovementMethod(LinkMovementMethod.getInstance());//设置超链接可以打开网页
            return this;
        }
        /**
         * 更改个别文字字体颜色
         */
        private  SpannableStringBuilder updateTextStyle(String text) {
            // The text must contain 《 and 》, since indexOf returns -1 otherwise and setSpan
            // rejects a negative start. With "请阅读《用户协议》和《隐私政策》", the first pair spans 3..9 and the
            // last pair spans 10..16.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text);
            // Each UnderlineSpan overrides drawing to set the highlight colour and switch the
            // underline off, so the titles look coloured but not underlined.
            UnderlineSpan one = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FE8900"));
                    ds.setUnderlineText(false);
                }
            };

            UnderlineSpan two = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FE8900"));
                    ds.setUnderlineText(false);
                }
            };

            // The first 《 pairs with the first 》, and the last 《 with the last 》. With a single
            // pair, both spans cover the same range.
            int oneLindexOf =  text.indexOf("《");
            int oneRindexOf = text.indexOf("》");
            int twoRindexOf =  text.lastIndexOf("》");
            int twoLindexOf = text.lastIndexOf("《");

            ClickableSpan  oneSpan = new ClickableSpan()   {
                @Override
                public void onClick(View widget) {
                        // The first title opens the agreement route in WebActivity. The highlight
                        // colour is then made transparent so the tapped span shows no selection
                        // tint.
                        startActivity(WebActivity.class,"pages/setting/agreement");
                    ((TextView)widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                }
            };

            ClickableSpan  twoSpan = new ClickableSpan()   {
                @Override
                public void onClick(View widget) {
                        startActivity(WebActivity.class,"pages/setting/privacy");
                    ((TextView)widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                }
            };
            // End indices are index + 1 because setSpan's end is exclusive; this keeps the closing
            // 》 inside the tappable range.
            builder.setSpan(twoSpan, twoLindexOf, twoRindexOf +1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(oneSpan, oneLindexOf,  oneRindexOf +1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The styling spans cover exactly the same ranges as the click spans, so the coloured
            // text and the tappable area coincide.
            builder.setSpan(two, twoLindexOf, twoRindexOf +1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(one, oneLindexOf,  oneRindexOf +1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return builder;
        }


        public Builder setPrivacyText( CharSequence text) {
            return this;
        }

        /**
         * 设置事件监听
         */
        public Builder setListener(OnListener listener) {
            // Without a listener, the buttons still dismiss the dialog but report nothing.
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            return super.create();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Both buttons call autoDismiss before notifying the listener, which receives the
            // dialog from getDialog. Views with other ids are ignored.
            if (id == R.id.tv_ui_confirm) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    /**
     * 去掉超链接下划线
     */
    public static abstract class NoLineColorSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Skipping super means ClickableSpan's default link colour and underline are never
            // applied, so the text keeps its normal paint colour.
            ds.setUnderlineText(false);
        }

        @Override
        abstract public void onClick(View widget);
    }

    /**
     * onCancel has an empty default, so callers only have to implement onConfirm.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
