/*
 * Callback contract for reacting to one chosen TogMessage, which RssListActivity implements and
 * RssListFragment calls.
 */
package dk.me.findstog;

import dk.me.findstog.rss.TogMessage;

public interface RssLineListener
{
  void onRssSelected(TogMessage message);
}
