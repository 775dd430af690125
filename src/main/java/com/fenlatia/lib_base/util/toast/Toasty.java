/*
 * Builds a platform toast and, when an icon is requested and present, replaces its view with a
 * plain text view showing the icon on the left. Gravity lives in one static field set through
 * Config, where -1 leaves the toast's default position.
 */
package com.fenlatia.lib_base.util.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义 Toast；显示位置由 Config 设置
 */
public class Toasty {

    private static int sGravity = -1;

    /**
     * @param icon     withIcon 为 true 时显示在文字左侧
     * @param duration Toast.LENGTH_SHORT / LENGTH_LONG
     */
    @SuppressWarnings("deprecation")
    public static Toast custom(Context context, CharSequence message, Drawable icon, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        if (withIcon && icon != null) {
            TextView view = new TextView(context);
            view.setText(message);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            toast.setView(view);
        }
        if (sGravity != -1) {
            // Zero offsets place the toast right at the chosen gravity edge.
            toast.setGravity(sGravity, 0, 0);
        }
        return toast;
    }

    public static class Config {
        /**
         * Every new Config starts at -1, so applying one without setGravity puts later toasts back
         * at the default position.
         */
        private int gravity = -1;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** 之后的 Toast 都使用这些设置 */
        public void apply() {
            sGravity = gravity;
        }
    }
}
