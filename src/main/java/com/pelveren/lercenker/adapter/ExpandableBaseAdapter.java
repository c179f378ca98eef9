package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of groups, one row each. A group row holds a nested list (its holder's getRecyclerView())
 * of the group's children. Tapping a group row folds or unfolds its children, then tells the
 * listener. Groups start unfolded.
 */
public abstract class ExpandableBaseAdapter extends RecyclerView.Adapter<ExpandableBaseAdapter.BaseViewHolder> {

    private final Context mContext;
    private final List<ItemData> mDataRows;
    private final Set<Integer> mFolded = new HashSet<>();
    private BaseItemClickListener mBaseItemListener;

    @SuppressWarnings("unchecked")
    public ExpandableBaseAdapter(Context context, List dataRows) {
        mContext = context;
        mDataRows = dataRows == null ? new ArrayList<>() : dataRows;
    }

    public void setBaseItemListener(BaseItemClickListener listener) {
        mBaseItemListener = listener;
    }

    public abstract void childBindView(BaseViewHolder viewHolder, RecyclerView.Adapter adapter, int childPosition, int groupPosition);

    public abstract int getChildLayoutID();

    public abstract BaseViewHolder getChildViewHolder(View childView);

    public abstract int getGroupLayoutID();

    public abstract BaseViewHolder getGroupViewHolder(View groupView);

    public abstract void groupBindView(BaseViewHolder viewHolder, int groupPosition);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getGroupLayoutID(), parent, false);
        return getGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        groupBindView(holder, position);

        RecyclerView children = holder.getRecyclerView();
        if (children != null) {
            if (children.getLayoutManager() == null) {
                children.setLayoutManager(new LinearLayoutManager(mContext));
                children.setNestedScrollingEnabled(false);
            }
            children.setAdapter(new ChildAdapter(position));
            children.setVisibility(mFolded.contains(position) ? View.GONE : View.VISIBLE);
        }

        holder.getItemView().setOnClickListener(v -> {
            int groupPosition = holder.getAdapterPosition();
            if (groupPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (!mFolded.remove(groupPosition)) {
                mFolded.add(groupPosition);
            }
            if (mBaseItemListener != null) {
                mBaseItemListener.onBaseItemClick(holder, groupPosition);
            } else {
                notifyItemChanged(groupPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataRows.size();
    }

    /**
     * The nested list of one group.
     */
    private class ChildAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final int mGroupPosition;

        ChildAdapter(int groupPosition) {
            mGroupPosition = groupPosition;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(getChildLayoutID(), parent, false);
            return getChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            childBindView(holder, this, position, mGroupPosition);
        }

        @Override
        public int getItemCount() {
            List<?> children = mDataRows.get(mGroupPosition).childList;
            return children == null ? 0 : children.size();
        }
    }

    /**
     * One group and its children.
     */
    public static class ItemData<G, C> {
        public G groupData;
        public List<C> childList;

        public ItemData(G groupData, List<C> childList) {
            this.groupData = groupData;
            this.childList = childList;
        }
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * The nested list of a group row; null for a child row.
         */
        public abstract RecyclerView getRecyclerView();
    }

    public interface BaseItemClickListener {
        void onBaseItemClick(BaseViewHolder viewHolder, int groupPosition);
    }
}
