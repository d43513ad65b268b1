/*
 * Shows archive entries as li_archive rows. Each row keeps its child views in a ViewHolder stored
 * in the row's tag. A row formats the entry's start and end seconds as clock times and a date, and
 * sets a disabled seek bar to the seconds elapsed since the start. The current clock, the entry's
 * current flag and the ArchiveFragment mode given to the constructor together choose the row's
 * icon, text colours and whether the bar shows.
 */
package org.ixvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ixvilin.android.R;
import org.ixvilin.android.fragment.ArchiveFragment;
import org.ixvilin.android.model.ArchiveEntry;

/**
 * List adapter for archive entries.
 */
public class ArchiveListAdapter
    extends ArrayAdapter<ArchiveEntry>
{

    /**
     * Static, so one formatter is shared by every adapter instance; it uses the default time zone
     * in place when the class is loaded.
     */
    private static final SimpleDateFormat mSDF_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat mSDF_date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private final ArchiveFragment.Mode mMode;
    private LayoutInflater mInflater;


    public ArchiveListAdapter(Context context, List<ArchiveEntry> items, ArchiveFragment.Mode mode) {
        super(context, R.layout.li_archive, items);
        mInflater = LayoutInflater.from(context);
        mMode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        ArchiveEntry item = getItem(position);

        // Rows are recycled, so every branch below sets the icon, both time colours, the thumb and
        // the bar's visibility; otherwise a reused row would keep the look of the entry it showed
        // before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.li_archive, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.to = (TextView) convertView.findViewById(R.id.tv_to);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.time = (SeekBar) convertView.findViewById(R.id.sb_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.details = (ImageView) convertView.findViewById(R.id.iv_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getName());
        // Entry times are Unix seconds; multiplying by 1000L gives the milliseconds that Date
        // expects.
        holder.from.setText(mSDF_time.format(new Date(item.getTimeFrom() * 1000L)));
        holder.to.setText(mSDF_time.format(new Date(item.getTimeTo() * 1000L)));

        //Progress between timeFrom and timeTo
        holder.time.setMax((int) (item.getTimeTo() - item.getTimeFrom()));

        // Example: start 1000, end 4600, now 2800 gives a max of 3600 and a progress of 1800, so
        // the bar is half full. Before the start the progress is negative, and SeekBar clamps it
        // to 0.
        holder.time.setProgress((int) ((System.currentTimeMillis() / 1000L) - item.getTimeFrom()));
        holder.time.setEnabled(false);
        holder.duration.setText(item.getDurationString());
        holder.date.setText(mSDF_date.format(new Date(item.getTimeFrom() * 1000L)));


        //If the [currentTime - timeFrom] is bigger than the entry duration -> completed - green
        if ((int) ((System.currentTimeMillis() / 1000L) - item.getTimeFrom())
            > item.getTimeTo() - item.getTimeFrom()) {
            // Reached only when elapsed time is strictly greater than the duration. With the
            // example above and now 4700, 3700 > 3600, so the row shows as done; an elapsed time
            // equal to the duration falls to the else branch.
            holder.icon.setImageResource(R.drawable.ic_done);
            holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
            holder.to.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
            try {
                // Failures while clearing the thumb are only printed, so drawing the row goes on.
                holder.time.setThumb(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.time.setVisibility(View.INVISIBLE);
        } else {
            // The entry has not yet run its full length; the next branches decide whether it is on
            // air, planned, or shown as done anyway.
            holder.to.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
            // In NEW mode the entry marked current, the programme on air, is marked as playing.
            if (item.isCurrent() && mMode == ArchiveFragment.Mode.NEW ) {
                //This entry is on air at this moment
                holder.icon.setImageResource(R.drawable.ic_play_small);
                holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                try {
                    // Only the on-air row gets a visible thumb and bar, to mark how far into the
                    // programme it is.
                    holder.time.setThumb(getContext().getResources().getDrawable(R.drawable.ic_thumb));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.time.setVisibility(View.VISIBLE);
            } else {
                //Not played and still not done
                if (mMode == ArchiveFragment.Mode.NEW ) {
                    // In NEW mode, an entry that is neither finished nor current is future, so it
                    // shows the plan icon in white. In any other mode it gets the same done icon
                    // and green times as a finished entry.
                    holder.from.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
                    holder.icon.setImageResource(R.drawable.ic_plan);
                } else {
                    holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                    holder.to.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                    holder.icon.setImageResource(R.drawable.ic_done);
                }
                try {
                    holder.time.setThumb(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.time.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name, from, to, duration, date;
        SeekBar time;
        ImageView icon, details;
    }
}
