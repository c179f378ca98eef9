/*
 * Binds an expandable settings menu in which each ItemData pairs a MenuGroup header with a list of
 * MenuChild rows, and each child wraps a LinkMenu whose enabled flag, name and active option fill
 * the row. The constructor hands the same row list to the base adapter and registers this adapter
 * as its base item listener. Group taps therefore arrive in onBaseItemClick, which flips the
 * group's rightAnimStatus flag and refreshes. Taps on clickable child rows go to the
 * ChildItemOnclickListener set through setListener.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.MenuChild;
import com.pelveren.lercenker.common.entity.MenuGroup;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;

import java.util.ArrayList;
import java.util.List;

public class MenuExpandAdapter extends ExpandableBaseAdapter implements ExpandableBaseAdapter.BaseItemClickListener {


    /**
     * Same list object the base adapter receives; groupPosition and the group click position index
     * it directly.
     */
    private List<ItemData<MenuGroup,MenuChild>> itemDataList = new ArrayList<>();

    private ChildItemOnclickListener mListener = null;


    private Context mContext = null;

    public MenuExpandAdapter(Context context, List dataRows) {
        super(context,dataRows);

        this.itemDataList = dataRows;
        this.mContext = context;

        setBaseItemListener(this);
    }


    @Override
    public void childBindView(BaseViewHolder viewHolder, RecyclerView.Adapter adapter, int childPosition, int groupPosition) {

        // childPosition indexes the child list of the group at groupPosition, both positions as
        // supplied by the base adapter.
        MenuChild childData = itemDataList.get(groupPosition).childList.get(childPosition);
        LinkMenu menu = childData.getMenu();

        ChildViewHolder childViewHolder = (ChildViewHolder)viewHolder;

        // Disabled menus get gray text on both lines and a disabled row view; enabled ones get
        // white text.
        childViewHolder.itemTitle.setTextColor(menu.isEnabled() ? mContext.getResources().getColor(android.R.color.white):
                mContext.getResources().getColor(android.R.color.darker_gray));
        childViewHolder.itemContent.setTextColor(menu.isEnabled() ? mContext.getResources().getColor(android.R.color.white) :
                mContext.getResources().getColor(android.R.color.darker_gray));
        viewHolder.getItemView().setEnabled(menu.isEnabled());



        childViewHolder.itemTitle.setText(menu.getName());

        List<LinkMenuOption> options = menu.getOptions();

        // The active index must fall in [0, options.size()), otherwise the value line is blank.
        // Example: with three options, active 3 shows nothing, while active 1 shows the second
        // option's display text, or its name when that display text is empty.
        if (options == null || options.isEmpty() || menu.getActive() < 0 || menu.getActive() >=  options.size()) {

            childViewHolder.itemContent.setText("");
        } else {

            LinkMenuOption linkMenuOption = options.get(menu.getActive());
            if (!TextUtils.isEmpty(linkMenuOption.getDisplay())) {

                childViewHolder.itemContent.setText(linkMenuOption.getDisplay());
            } else {

                childViewHolder.itemContent.setText(linkMenuOption.getName());
            }
        }
        // INVISIBLE rather than GONE keeps the tag's space, so rows without a tag keep the same
        // layout as rows with one.
        if (childData.hasRightTag()) {
            childViewHolder.rightTagImage.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.rightTagImage.setVisibility(View.INVISIBLE);
        }

        // setListener must be called before a clickable child is tapped, since mListener is used
        // without a null check. The adapter passed on is the one given to this bind. A row that
        // cannot be clicked drops the listener a reused holder may still carry.
        if (childData.isCanClick()) {
            viewHolder.getItemView().setOnClickListener(v -> {
                mListener.onItemClick(menu,childPosition,adapter);
            });
        } else {
            viewHolder.getItemView().setOnClickListener(null);
        }

    }

    @Override
    public int getChildLayoutID() {
        return R.layout.child_menu_item_view;
    }

    @Override
    public BaseViewHolder getChildViewHolder(View childView) {
        return new ChildViewHolder(childView);
    }

    @Override
    public int getGroupLayoutID() {
        return R.layout.view_menu_expand_layout;
    }

    @Override
    public BaseViewHolder getGroupViewHolder(View groupView) {
        return new GroupViewHolder(groupView);
    }

    @Override
    public void groupBindView(BaseViewHolder viewHolder, int groupPosition) {

        MenuGroup groupData = itemDataList.get(groupPosition).groupData;
        GroupViewHolder groupViewHolder = (GroupViewHolder)viewHolder;
        groupViewHolder.titleView.setText(groupData.getName());
        MenuGroup.GroupType groupType = groupData.groupType;
        int imageResource = 0;
        // PHOTO and VERSION share the photo icon; types not listed leave the resource at 0.
        switch (groupType) {
            case VIDEO:
                imageResource = R.mipmap.ic_menu_type_recording;
                break;
            case PHOTO:
            case VERSION:
                imageResource = R.mipmap.ic_menu_type_photo;
                break;
            case QUALITY:
                imageResource = R.mipmap.ic_menu_type_quality;
                break;
            case DEVICE:
                imageResource = R.mipmap.ic_menu_type_device;
            default:
                break;
        }
        groupViewHolder.groupIconImage.setImageResource(imageResource);
        // The arrow points down while rightAnimStatus is true and up while false, the same mapping
        // onBaseItemClick uses.
        groupViewHolder.rightImage.setImageResource(groupData.rightAnimStatus ? R.mipmap.ic_menu_expand_view_down : R.mipmap.ic_menu_expand_view_up);

    }


    /**
     * position is used as a group index into itemDataList. The flag flips and the tapped holder's
     * arrow updates at once; the full refresh then rebinds every group from its flag.
     */
    @Override
    public void onBaseItemClick(BaseViewHolder baseViewHolder, int position) {

            ItemData<MenuGroup,MenuChild> itemData = itemDataList.get(position);
            itemData.groupData.rightAnimStatus = !itemData.groupData.rightAnimStatus;

            GroupViewHolder groupViewHolder = (GroupViewHolder)baseViewHolder;

            int imgRes = itemData.groupData.rightAnimStatus ? R.mipmap.ic_menu_expand_view_down : R.mipmap.ic_menu_expand_view_up;
            groupViewHolder.rightImage.setImageResource(imgRes);
            notifyDataSetChanged();

    }

    //设置子项点击监听事件
    public void setListener(ChildItemOnclickListener listener) {
        // Replaces any earlier listener; click handlers read this field at tap time, so rows bound
        // earlier also use the new one.
        mListener = listener;
    }

    //子项点击监听事件
    public interface ChildItemOnclickListener {
        /**
         * listAdapter is the adapter that was passed to childBindView for the tapped row.
         */
        public void onItemClick(LinkMenu menu, int childPosition, RecyclerView.Adapter listAdapter);
    }


    public class ChildViewHolder extends BaseViewHolder {
        public TextView itemTitle = null;
        public TextView itemContent = null;

        public ImageView rightTagImage = null;

        /**
         * Child rows hold no nested list, so null is returned.
         */
        @Override
        public RecyclerView getRecyclerView() {
            return null;
        }

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.menu_item_view_title);
            itemContent = itemView.findViewById(R.id.menu_item_view_content);
            rightTagImage = itemView.findViewById(R.id.right_tag_img);
        }
    }

    public class GroupViewHolder extends BaseViewHolder {
        public TextView titleView = null;
        public ImageView rightImage = null;
        public RecyclerView recyclerView = null;
        public ImageView groupIconImage = null;
        /**
         * Returns the nested RecyclerView looked up from the group layout.
         */
        @Override
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.menu_expand_layout_title);
            rightImage = itemView.findViewById(R.id.menu_expand_layout_indicator);
            groupIconImage = itemView.findViewById(R.id.group_icon);
            recyclerView = itemView.findViewById(R.id.group_recyclerview);
        }
    }


}
