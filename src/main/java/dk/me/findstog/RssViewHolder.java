package dk.me.findstog;

import android.widget.TextView;

/**
 * Caches a row's title and time TextViews in the row's tag so that RssListAdapter can skip
 * findViewById on recycled rows.
 */
class RssViewHolder
{
  TextView timeView;
  TextView titleView;
}
