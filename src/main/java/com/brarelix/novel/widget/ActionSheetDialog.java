/*
 * Builds a bottom action sheet as a PopupWindow. The constructor lays out a white vertical column
 * with one row per entry of items, in array order, followed by a cancel row labelled with the
 * platform's cancel string. Each item row keeps its own index; a tap dismisses the popup and then
 * passes that index to callback.onResult. The cancel row only dismisses. The constructor does not
 * show the popup.
 */
package com.brarelix.novel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom action sheet: one row per item and a cancel row; a tap on an item closes the sheet and
 * reports the item's index.
 */
public class ActionSheetDialog extends PopupWindow {

    public ActionSheetDialog(Context context, String[] items, final ResultCallback callback) {
        super(context);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            // The index is copied into a final local so that each anonymous listener keeps its own
            // value; for items {"Camera", "Album"}, a tap on the second row reports 1.
            final int position = i;
            TextView row = createRow(context, items[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the callback runs, and a null callback just
                    // closes it.
                    dismiss();
                    if (callback != null) {
                        callback.onResult(position);
                    }
                }
            });
            sheet.addView(row);
        }
        TextView cancelRow = createRow(context, context.getString(android.R.string.cancel));
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancelRow);
        setContentView(sheet);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus, outside touches allowed and a background drawable set, a touch outside the
        // sheet or the back key dismisses it; the transparent drawable leaves the white column as
        // the only visible part.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView createRow(Context context, String text) {
        TextView row = new TextView(context);
        // 50dp is converted to pixels for this screen and truncated, so rows are 150 px tall at
        // density 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.DKGRAY);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(text);
        return row;
    }
}
