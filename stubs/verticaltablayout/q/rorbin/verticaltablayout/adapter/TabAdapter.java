package q.rorbin.verticaltablayout.adapter;

import q.rorbin.verticaltablayout.widget.ITabView;

/**
 * Stand-in for the TabAdapter of VerticalTabLayout (q.rorbin.verticaltablayout), which no registry
 * serves: what each tab shows.
 */
public interface TabAdapter {

    int getCount();

    /** Not shown: this stand-in draws no badges. */
    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    /** The tab's background colour. */
    int getBackground(int position);
}
