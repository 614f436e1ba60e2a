/*
 * Builds a card-style alert dialog from an optional title, a message or custom body, and up to two
 * buttons. The Builder setters only store values and return the builder for chaining, and nothing
 * is inflated until create reads every field at once. Setter order therefore does not matter,
 * except that a later call for the same field overwrites an earlier one. create picks the theme,
 * colours the card for dark mode, hides each part left null, wires the buttons to the stored
 * DialogInterface listeners and sets the window width from the screen. show2 is create followed by
 * show.
 */
package com.brarelix.novel.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {


        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * -1 means no theme was set, and create then falls back to R.style.customDialog.
         */
        private int themeResId = -1;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * getText returns a CharSequence that is cast to String, so the resource must resolve to
         * plain text; the same holds for the other int overloads.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveText, final DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, final DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }


        public Builder setPositiveButton(String positiveText, final DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, final DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call runs create again, so every call produces a new dialog with freshly inflated
         * views.
         */
        public void show2() {
            create().show();
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog;
            // For example, a builder that never calls setThemeResId keeps -1 and gets
            // customDialog. Any other value, including 0, goes to the Dialog constructor as is.
            if (themeResId != -1) {
                dialog = new CustomDialog(context, themeResId);
            } else {
                dialog = new CustomDialog(context, R.style.customDialog);
            }


            View layout = inflater.inflate(R.layout.layout_custom_dialog, null);

            CardView cardView = layout.findViewById(R.id.card_view);

            // The dark-mode flag is read once, here, at create time, so changing
            // YokaApplication.isDarkMode later does not recolour a dialog already built.
            int bgColor = context.getResources().getColor(R.color.base_white);
            if (YokaApplication.isDarkMode) {
                bgColor = context.getResources().getColor(R.color.base_bg_white_dark);
            }

            cardView.setCardBackgroundColor(bgColor);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null title hides the whole title row rather than leaving an empty TextView.
            if (title != null) {
                layout.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                layout.findViewById(R.id.titleLayout).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                ((TextView) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                    // The positive click only invokes the listener with BUTTON_POSITIVE and does
                    // not dismiss. If the dialog should close, the listener must call dismiss on
                    // the dialog it receives.
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the cancel button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);

                ((TextView) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                    // The negative click runs the listener first, then always dismisses, even when
                    // no listener was given.
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // With no buttons at all, the whole button row is hidden as well, so no empty bar is
            // left under the body.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            }

            // Both flags default to true in the builder, so back and outside taps close the dialog
            // unless the caller turns them off.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // A message takes priority over a content view: if both are set, the custom view is
            // never added. With neither set, the content area keeps whatever visibility the layout
            // gives it.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                layout.findViewById(R.id.content).setVisibility(View.VISIBLE);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // The custom view replaces every child of the content area and takes its full
                // width.
                layout.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
            dialog.setContentView(layout);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            // Width is 80% of the default display's pixel width, truncated to an int: a 1080 px
            // wide display gives 864 px. Height keeps the value the theme provides.
            lp.width = (int) (0.8 * display.getWidth());
            window.setAttributes(lp);

            return dialog;
        }

    }

}
