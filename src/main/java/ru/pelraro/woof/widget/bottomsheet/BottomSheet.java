package ru.pelraro.woof.widget.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

/**
 * A dialog that rises from the bottom edge with an optional title over a list of rows (the share
 * targets). The Builder holds what setup puts into the sheet.
 */
public class BottomSheet extends Dialog {

    public BottomSheet(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Puts the builder's title and list into the sheet, anchors it to the bottom edge at full
     * width, and hands on the dismiss listener.
     */
    public static void setup(BottomSheet sheet, Builder builder) {
        Context context = sheet.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (builder.title != null) {
            TextView title = new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.default_text_padding);
            title.setPadding(padding, padding, padding, padding);
            title.setText(builder.title);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(builder.adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet.setContentView(root);
        sheet.setCanceledOnTouchOutside(true);
        sheet.setOnDismissListener(builder.onDismissListener);
        Window window = sheet.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * What a sheet is made of; theme 0 takes the context's dialog theme.
     */
    public static class Builder {
        public final Context context;
        public int theme;
        public CharSequence title;
        public RecyclerView.Adapter adapter;
        public DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }
    }

    /**
     * A row of the sheet: the icon and title views of the sharing_sheet_item layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
