/*
 * Shows a list of tappable choices, each with an icon, a title and a separator line, inside a
 * dialog body with a transparent background. Callers chain addChoice calls, which append to the
 * adapter's list. The adapter binds each row, and the view holder forwards a tap to the listener
 * of the row it currently shows. The recyclerView and backgroundColor fields are filled in by
 * RoundChoiceDialogScreen_, which also attaches the adapter to the list.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.widget.dialog.DialogContent;

public class RoundChoiceDialogScreen extends DialogContent {

    public interface ChoiceListener {
        void onChoiceClicked();
    }

    /**
     * Created with the screen, so addChoice works before the recycler view has been found and
     * attached to it.
     */
    final ChoiceAdapter adapter = new ChoiceAdapter();

    RecyclerView recyclerView;

    int backgroundColor;

    public RoundChoiceDialogScreen(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The icon comes before the text here, while Choice takes the title first. The values are
     * passed in that swapped order, so each lands in the right field. A full rebind is requested
     * because adding a row changes which row is last, and so which separator is hidden.
     */
    public final RoundChoiceDialogScreen addChoice(int iconResId, int textResId, ChoiceListener listener) {
        adapter.items.add(new Choice(textResId, iconResId, listener));
        adapter.notifyDataSetChanged();
        return this;
    }

    private static final class Choice {
        final int title;
        final int icon;
        final ChoiceListener listener;

        Choice(int title, int icon, ChoiceListener listener) {
            this.title = title;
            this.icon = icon;
            this.listener = listener;
        }
    }

    private static final class ChoiceAdapter extends RecyclerView.Adapter {

        final List<Choice> items = new ArrayList<>();

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_item, parent, false);
            return new ChoiceViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
            Choice choice = items.get(position);

            // Holders are reused across rows, so the holder keeps the choice it was last bound to,
            // and a tap reaches that row's listener.
            viewHolder.choice = choice;
            viewHolder.iconView.setImageResource(choice.icon);
            viewHolder.titleView.setText(choice.title);
            // Only the last row hides its separator. With three items, position 2 is invisible and
            // positions 0 and 1 are visible. INVISIBLE rather than GONE keeps the row height the
            // same.
            viewHolder.separatorView.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }
    }

    private static final class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;

        private final TextView titleView;

        private final View separatorView;

        private Choice choice;

        private ChoiceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.choice_icon);
            titleView = (TextView) itemView.findViewById(R.id.choice_title);
            separatorView = itemView.findViewById(R.id.separator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choice stays null until the holder is first bound, so a tap before binding
                    // does nothing.
                    if(choice != null) {
                        choice.listener.onChoiceClicked();
                    }
                }
            });
        }
    }
}
