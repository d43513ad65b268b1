/*
 * Feeds an AnimatedExpandableListView with channel groups as headers and their channels as child
 * rows. A child row loads the channel logo by joining the URL prefix and the logo path, and shows
 * the name, the current programme, its start and end times and a progress bar. Row sizes come from
 * TVFontSizeUtils for the list mode stored in preferences. On tablets, the selected channel gets a
 * dark background and its tvg id as tag. A group row picks its icon by matching its title against
 * localized category names, and sets its arrow's rotation only when the group is not animating;
 * stopAnimation clears that flag.
 */
package org.ixvilin.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.listener.AnimateFirstDisplayListener;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.android.utils.TVFontSizeUtils;

/**
 * List adapter for ExpandableListView in ChannelFragment.
 */
public class ChannelListAdapter
    extends AnimatedExpandableListView.AnimatedExpandableListAdapter
{


    /**
     * Channel groups to display.
     */
    private List<ChannelGroup> mItems;

    /**
     * Logos urlPrefix.
     */
    private String mUrlPrefix;

    /**
     * Static, so the formatter is shared by all adapter instances and uses the default time zone.
     */
    private static final SimpleDateFormat mSDF_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);


    // ImageLoader options and listener
    private DisplayImageOptions options;
    /**
     * One listener instance handles every logo load made by this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private LayoutInflater mInflater;
    private Context mContext;
    private OTTPPrefs_ mPrefs;


    public ChannelListAdapter(Context context, List<ChannelGroup> items, String urlPrefix) {
        this.mContext = context;
        // With a null context, inflation falls back to the application context from OTTPApp. The
        // preferences always use the inflater's context, so they exist in both cases.
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        } else {
            mInflater = LayoutInflater.from(OTTPApp.get().getApplicationContext());
        }
        mPrefs = new OTTPPrefs_(mInflater.getContext());
        mItems = items;
        mUrlPrefix = urlPrefix;

        //Default image loading options
        options =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.im_channel_placeholder).showImageForEmptyUri(
                R.drawable.im_channel_placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        // A position past the end of the group list or of the group's channels gives an empty
        // Channel instead of throwing. Example: with 2 groups, groupPosition 2 binds a blank row.
        if (mItems.size() <= groupPosition || mItems.get(groupPosition).getChannels().size() <= childPosition) {
            return new Channel();
        }
        return mItems.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position within its group, so the same id appears in every
        // group.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent) {

        ChildHolder holder;
        Channel item = getChild(groupPosition, childPosition);

        if (convertView == null) {
            holder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.li_channel, parent, false);
            holder.root = (ViewGroup) convertView.findViewById(R.id.vg_root);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeFrom = (TextView) convertView.findViewById(R.id.tv_from);
            holder.timeTo = (TextView) convertView.findViewById(R.id.tv_to);
            holder.seek = (SeekBar) convertView.findViewById(R.id.sb_time);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // If the row has no holder or no title view, nothing is bound and the inflated row is
        // returned as it is.
        if (holder != null && holder.title != null) {
            holder.title.setText(item.getTvgName());
            // The sizes of the list mode chosen in settings, as its samples show them.
            TVFontSizeUtils sizes = TVFontSizeUtils.getInstance();
            // The list mode is read from preferences on every bind, so a change in settings shows
            // as rows are bound again.
            holder.root.setMinimumHeight(sizes.adjustedChannelRowHeight(mPrefs.listMode().get()));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.baseFontSize(mPrefs.listMode().get()));
            // Every child of the name view's parent is cast to TextView and given the small font,
            // so that container must hold only TextViews.
            ViewGroup secondLine = (ViewGroup) holder.name.getParent();
            for (int i = 0; i < secondLine.getChildCount(); i++) {
                ((TextView) secondLine.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.smallFontSize());
            }

            // The placeholder shows while loading and for an empty URI; logos are cached in memory
            // and on disk, so a recycled row loads again quickly.
            ImageLoader.getInstance().displayImage(mUrlPrefix + item.getTvgLogo(), holder.logo, options,
                animateFirstListener);

            holder.name.setText(item.getProgramName());

            holder.timeFrom.setText(mSDF_time.format(new Date(item.getTimeFrom() * 1000L)));
            holder.timeTo.setText(mSDF_time.format(new Date(item.getTimeTo() * 1000L)));

            //Set up seek bar - current progress (time)
            holder.seek.setMax((int) (item.getTimeTo() - item.getTimeFrom()));
            // Example: a programme from 1200 to 3000 seconds, at 2100, gives a max of 1800 and a
            // progress of 900. The bar is disabled, so it only shows progress.
            holder.seek.setProgress((int) ((System.currentTimeMillis() / 1000L) - item.getTimeFrom()));
            holder.seek.setEnabled(false);

            // Only tablets change the background and tag: the selected channel gets the dark
            // background and its tvg id as tag, so it can be found by tag later; others get the
            // light background and a null tag. On phones both are left as they are.
            if (item.isSelected() && mContext.getResources() != null
                &&  mContext.getResources().getBoolean(R.bool.isTablet) ) {
                holder.root.setBackgroundResource(R.color.dark_bg);
                holder.root.setTag(item.getTvgId());
            } else if (!item.isSelected() && mContext.getResources() != null
                && mContext.getResources().getBoolean(R.bool.isTablet) ) {
                holder.root.setBackgroundResource(R.color.light_bg);
                holder.root.setTag(null);
            }
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Reads the group list directly, with no range check like the one in getChild.
        return mItems.get(groupPosition).getChannels().size();
    }

    @Override
    public ChannelGroup getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;
        ChannelGroup item = getGroup(groupPosition);

        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.li_channel_group, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_details);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());

        // Titles are compared without case against localized category strings, and the first match
        // picks the icon; a title with no match gets the general icon.
        if (mContext.getString(R.string.sport).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sport, 0, 0, 0);
        } else if (mContext.getString(R.string.movie).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_movie, 0, 0, 0);
        } else if (mContext.getString(R.string.music).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music, 0, 0, 0);
        } else if (mContext.getString(R.string.children).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_children, 0, 0, 0);
        } else if (mContext.getString(R.string.cognitive).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cognitive, 0, 0, 0);
        } else if (mContext.getString(R.string.adult).equalsIgnoreCase(item.getTitle())) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adult, 0, 0, 0);
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_general,
                0, 0, 0);
        }

        // While the group is rotating, the animation controls the arrow. Otherwise the arrow is
        // set to 90 degrees when expanded and 0 when collapsed.
        if (!item.isRotating()) {
            if (isExpanded) {
                holder.icon.setRotation(90);
            } else {
                holder.icon.setRotation(0);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids here are positions, so they stay stable only while the order of groups and channels
        // does not change.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public void stopAnimation(int groupPosition) {
        super.stopAnimation(groupPosition);
        getGroup(groupPosition).setRotating(false);
    }

    private static class GroupHolder {
        TextView title;
        ImageView icon;
    }

    private static class ChildHolder {
        TextView title, name, timeFrom, timeTo;
        ImageView logo;
        SeekBar seek;
        ViewGroup root;
    }
}
