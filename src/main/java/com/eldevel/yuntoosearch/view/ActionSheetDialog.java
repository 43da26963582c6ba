/*
 * builder() must run before anything else, because it creates the dialog, the white item column
 * and the cancel row and stores them in dialog and itemsLayout. setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all use those fields, so calling any of them
 * first fails on null. Each addSheetItem call appends one row to itemsLayout, and the row's click
 * dismisses the shared dialog before it calls its own listener.
 */
package com.eldevel.yuntoosearch.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices rising from the bottom of the screen with a 取消 row under them. Built as
 * new ActionSheetDialog(ctx).builder().addSheetItem(...).show(); tapping an item closes the sheet
 * and reports the item's 1-based position.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF");

        /**
         * A "#RRGGBB" string, turned into an int by Color.parseColor each time a row is built.
         */
        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    private final List<TextView> items = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // The same 8dp serves as the outer padding around the sheet and as the gap above the
        // cancel row.
        int pad = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cancel row is always Blue, whatever colours the items use; it only dismisses and
        // reports no position.
        TextView cancel = row("取消", Color.parseColor(SheetItemColor.Blue.color));
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelLp.topMargin = pad;
        root.addView(cancel, cancelLp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, the 8dp padding and the gap between the item
            // column and the cancel row show the screen behind instead of a dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Bottom gravity plus the MATCH_PARENT width set next pins the sheet full-width to the
            // lower edge.
            window.setGravity(Gravity.BOTTOM | Gravity.START);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // A null colour falls back to Blue.
        TextView item = row(text, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        // The position is taken from items.size() before this row is added, so the first item
        // reports 1 and the third reports 3; dividers are never in items, so they do not shift the
        // count.
        final int which = items.size() + 1;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, so it is already closed by the
                // time the listener acts.
                dialog.dismiss();
                if (listener != null) listener.onClick(which);
            }
        });
        // Dividers go only between items: three items give item, divider, item, divider, item,
        // which is five children of itemsLayout.
        if (!items.isEmpty()) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.LTGRAY);
            itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        items.add(item);
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(17);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 8dp at density 1.33
        // gives 10.64 + 0.5 = 11.14, so 11 rather than the truncated 10.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
