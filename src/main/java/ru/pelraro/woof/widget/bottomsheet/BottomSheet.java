package ru.pelraro.woof.widget.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog at the bottom of the screen: an optional title over a list.
 */
public class BottomSheet extends Dialog {

    /** What the sheet shows; setup puts it into a sheet. */
    public static class Builder {
        public final Context context;
        /** The dialog theme; 0 is the default one. */
        public int theme;
        public CharSequence title;
        public RecyclerView.Adapter adapter;
        public DialogInterface.OnDismissListener onDismissListener;

        public Builder(Activity activity) {
            context = activity;
        }
    }

    public BottomSheet(Context context, int theme) {
        super(context, theme);
    }

    /** Lays the builder's title and list out in the sheet and places the sheet at the bottom. */
    public static void setup(BottomSheet sheet, Builder builder) {
        Context context = sheet.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setPadding(padding, padding, padding, padding);
            content.addView(title);
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(builder.adapter);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet.setContentView(content);
        sheet.setOnDismissListener(builder.onDismissListener);
        Window window = sheet.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A row of the sheet: the icon and title of the sharing_sheet_item layout (ShareSheetAdapter).
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final android.widget.ImageView icon;
        public final TextView title;

        public ItemViewHolder(android.view.View itemView) {
            super(itemView);
            icon = (android.widget.ImageView) itemView.findViewById(life.o.R.id.icon);
            title = (TextView) itemView.findViewById(life.o.R.id.title);
        }
    }
}
