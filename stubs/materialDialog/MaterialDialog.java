// Stand-in for the Material Dialogs library's MaterialDialog (with its Builder and ButtonCallback):
// a platform Dialog with a title, optional icon, content text or custom view, and up to three buttons.
package materialDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    /** Receives the button presses; every method does nothing unless overridden. */
    public static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    private static final int POSITIVE = 0, NEGATIVE = 1, NEUTRAL = 2;
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(buildContent());
    }

    private View buildContent() {
        Context context = builder.context;
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, dp(8));
        root.setBackgroundColor(Color.WHITE);

        if (builder.title != null || builder.icon != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(pad, 0, pad, dp(12));
            if (builder.icon != null) {
                builder.icon.setBounds(0, 0, dp(32), dp(32));
                title.setCompoundDrawables(builder.icon, null, null, null);
                title.setCompoundDrawablePadding(dp(12));
            }
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setTextColor(Color.DKGRAY);
            content.setPadding(pad, 0, pad, dp(12));
            root.addView(content);
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.setPadding(pad, 0, pad, 0);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttons.setPadding(dp(8), dp(8), dp(8), 0);
        // The neutral button sits on the left, the negative and positive ones on the right.
        addButton(buttons, builder.neutralText, NEUTRAL);
        View spacer = new View(context);
        buttons.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        addButton(buttons, builder.negativeText, NEGATIVE);
        addButton(buttons, builder.positiveText, POSITIVE);
        if (buttons.getChildCount() > 1) {
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private void addButton(LinearLayout bar, CharSequence text, final int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        button.setAllCaps(true);
        button.setBackgroundColor(Color.TRANSPARENT);
        // The colours are fixed here, whereas Material Dialogs takes the positive button's colour
        // from the theme's accent by default.
        button.setTextColor(which == POSITIVE ? 0xFF1E88E5 : Color.DKGRAY);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(which);
            }
        });
        bar.addView(button);
    }

    private void onButton(int which) {
        ButtonCallback callback = builder.callback;
        if (callback != null) {
            if (which == POSITIVE) {
                callback.onPositive(this);
            } else if (which == NEGATIVE) {
                callback.onNegative(this);
            } else {
                callback.onNeutral(this);
            }
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private int dp(int value) {
        return Math.round(value * builder.context.getResources().getDisplayMetrics().density);
    }

    /** Collects the dialog's parts; show() builds the dialog and shows it. */
    public static class Builder {
        protected final Context context;
        protected CharSequence title, content, positiveText, negativeText, neutralText;
        protected View customView;
        protected boolean wrapInScrollView;
        protected Drawable icon;
        protected boolean cancelable = true;
        protected boolean autoDismiss = true;
        protected ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getString(titleRes));
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getString(contentRes));
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** With false, a button press only calls the callback and leaves the dialog open. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
