/*
 * Menu adapter that keeps divider rows from doubling up or trailing. Each item's view type is the
 * ordinal of its a() enum, and getView inflates the divider layout for DIVIDER items and the base
 * layout for every other type. addItem ignores a divider that would directly follow another
 * divider, and addAll drops a single trailing divider before handing the list to the base adapter.
 */
package com.belrozo.videobox.view.sip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.zoom.androidlib.widget.ZMMenuAdapter;
import us.zoom.videomeetings.R;

public class PhonePBXContextMenuItemAdapter extends ZMMenuAdapter<PhonePBXContextMenuItem> {
    /**
     * Picks the layout for a row: the divider layout for a DIVIDER view type, otherwise the base
     * adapter's default layout.
     */
    private int getLayoutId(int position) {
        if (getItemViewType(position) == PhonePBXContextMenuItem.MenuItemViewType.DIVIDER.ordinal()) {
            return R.layout.zm_menu_divider;
        }
        return getLayoutId();
    }

    public PhonePBXContextMenuItemAdapter(Context mContext) {
        super(mContext, false);
    }

    @Override
    public void addAll(List<PhonePBXContextMenuItem> list) {
        int size = list.size();
        // Only the last element is checked, and it is removed from the caller's own list, so the
        // list must be mutable; for example [A, DIVIDER] is added as [A].
        if (size > 0 && list.get(size - 1).a() == PhonePBXContextMenuItem.MenuItemViewType.DIVIDER) {
            list.remove(size - 1);
        }
        super.addAll(list);
    }

    @Override
    public int getViewTypeCount() {
        // The count is the number of enum constants, so every ordinal returned by getItemViewType
        // is in range.
        return PhonePBXContextMenuItem.MenuItemViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).a().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only when a new view is inflated; a recycled convertView is
            // assumed to match this row's view type.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(position), parent, false);
        }
        PhonePBXContextMenuItem item = getItem(position);
        if (item == null) {
            return null;
        }
        onBindView(convertView, item);
        return convertView;
    }

    @Override
    public void addItem(PhonePBXContextMenuItem item) {
        boolean isAppendDivider = item.a() == PhonePBXContextMenuItem.MenuItemViewType.DIVIDER;
        // A divider is skipped only when the last existing row is already a divider, so a divider
        // can still be the first row of an empty adapter.
        if (isAppendDivider && getCount() > 0 && getItemViewType(getCount() - 1) == PhonePBXContextMenuItem.MenuItemViewType.DIVIDER.ordinal()) {
            return;
        }
        super.addItem(item);
    }

    @Override
    public void onBindView(View v, PhonePBXContextMenuItem item) {
        switch (item.a()) {
            case DIVIDER:
                // The divider background is set only for a nonzero color value; otherwise the
                // layout's own background stays.
                if (item.getTextColor() != 0) {
                    v.setBackgroundColor(item.getTextColor());
                    return;
                }
                return;
            default:
                super.onBindView(v, item);
                return;
        }
    }
}
