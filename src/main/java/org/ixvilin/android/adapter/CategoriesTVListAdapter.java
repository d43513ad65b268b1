/*
 * Lists channel groups in a TV-style category column. setScheme, called by the constructor and
 * again whenever the caller wants, builds a text colour state list from the scheme colour and a
 * row height from TVFontSizeUtils, then refreshes the list. getView gives those shared values to
 * each recycled row. It also adds a settings icon, picked by colour index, to any row whose title
 * matches the settings action label.
 */
package org.ixvilin.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.ixvilin.android.R;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.android.utils.TVFontSizeUtils;

public class CategoriesTVListAdapter
    extends ArrayAdapter<ChannelGroup>
{

    private LayoutInflater mInflater;
    private ColorStateList mFocusedColorList;
    private AbsListView.LayoutParams mRowLayoutParams;
    private int mColorIndex;


    public CategoriesTVListAdapter(Context context, List<ChannelGroup> items, int schemeColor, int colorIndex) {
        super(context, R.layout.li_tv_channel_group, items);
        mInflater = LayoutInflater.from(context);
        setScheme(schemeColor, colorIndex);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        GroupHolder holder;
        ChannelGroup item = getItem(position);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.li_tv_channel_group, parent, false);
            holder.rootRoot = (ViewGroup) convertView.findViewById(R.id.vg_root_root);
            holder.root = (ViewGroup) convertView.findViewById(R.id.vg_root);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Both the row and its title carry the position as their tag, so a handler can find the
        // group index from the view. It is reset on every bind because rows are reused.
        holder.root.setTag(position);
        holder.title.setTag(position);

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(mFocusedColorList);

        // One LayoutParams object is shared by every row, and setScheme replaces it for all of
        // them.
        holder.rootRoot.setLayoutParams(mRowLayoutParams);

        // The size is in pixels and is read from the TVFontSizeUtils singleton on each bind.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize());

        //The settings icon
        if (getContext().getString(R.string.action_settings).equalsIgnoreCase(item.getTitle())) {
            // Colour indexes 0 to 7 each pick their own settings icon. Any other index makes no
            // drawable call in this branch.
            if (mColorIndex == 0) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector, 0);
            } else if (mColorIndex == 1) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector2, 0);
            } else if (mColorIndex == 2) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector3, 0);
            } else if (mColorIndex == 3) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector4, 0);
            } else if (mColorIndex == 4) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector5, 0);
            } else if (mColorIndex == 5) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector6, 0);
            } else if (mColorIndex == 6) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector7, 0);
            } else if (mColorIndex == 7) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector8, 0);
            }
        } else {
            // Every non-settings row clears its drawables, so a recycled row that once showed the
            // settings icon loses it.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    public void setScheme(int schemeColor, int colorIndex) {
        mColorIndex = colorIndex;
        // ColorStateList takes the first state set that matches. A view that is not selected gets
        // white; a selected view gets the scheme colour.
        int[][] states =
            new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused}, new int[]{android.R.attr.state_pressed},};
        int[] colors = new int[]{getContext().getResources().getColor(R.color.tv_text_white),
            schemeColor, schemeColor, schemeColor
        };
        mFocusedColorList = new ColorStateList(states, colors);
        // Rows fill the width, and their height comes from TVFontSizeUtils each time the scheme is
        // set.
        mRowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
            TVFontSizeUtils.getInstance().adjustedCategoryRowHeight());
        // Makes the visible rows bind again, so they pick up the new colours and height at once.
        notifyDataSetChanged();
    }

    private static class GroupHolder {
        TextView title;
        ViewGroup root, rootRoot;
    }
}
