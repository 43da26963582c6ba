/*
 * Helpers for setting up a RecyclerView and a minimal list of strings. initRecyclerView installs a
 * D_LinearLayoutManager, lets a BaseRecyclerViewAdapter attach to the view, and only then sets it
 * as the adapter. SimpleAdapter shows each string in a card-styled item and reports taps, with the
 * tapped holder, to an optional ItemClickListener.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.base.ItemClickListener;
import com.eldevel.yuntoosearch.utils.ui.CardViewHelper;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.List;

public class RecyclerViewUtils {
    /**
     * Set from UiUtils.getContext on every initRecyclerView call and used only to build the layout
     * manager.
     */
    private static Context context;

    public static void initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        context = UiUtils.getContext();
        recyclerView.setLayoutManager(new D_LinearLayoutManager(context));
        recyclerView.invalidateItemDecorations();
        try {
            // Attaching happens before setAdapter. Any exception it throws is printed, and setup
            // carries on.
            if (adapter instanceof BaseRecyclerViewAdapter) {
                ((BaseRecyclerViewAdapter) adapter).attachRecyclerView(recyclerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView.setAdapter(adapter);

    }

    public static SimpleAdapter createSimpleAdapter(List<String> list) {
        return new SimpleAdapter(list);
    }

    public static class SimpleAdapter extends RecyclerView.Adapter<TestViewHolder> {


        private List<String> list;
        private ItemClickListener onItemClickListener;

        public void setOnItemClickListener(ItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public SimpleAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = UiUtils.inflate(R.layout.simple_item);
            return new TestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TestViewHolder holder, int position) {
            // A null list gives zero items, so in practice binds only happen while a list is
            // present.
            if (list != null) {
                String title = list.get(position);
                holder.textView.setText(UiUtils.formatText(title));
                // The listener is set again on every bind and reads onItemClickListener at click
                // time, so a listener set after binding still receives taps. Passing the holder
                // lets the receiver read the item's current position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) onItemClickListener.onItemClick(view, holder);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public TestViewHolder(View itemView) {
            super(itemView);
            // The card style is applied once per created holder, not on each bind.
            CardViewHelper.applyCardStyle((CardView) itemView.findViewById(R.id.simpleAdapterItemCardView));
            textView = (TextView) itemView.findViewById(R.id.simpleAdapterItem_textView);
        }

    }


}
