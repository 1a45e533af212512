package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the RefreshLayout interface of SmartRefreshLayout (com.scwang.smartrefresh.layout),
 * which no registry serves: the layout handed to an OnRefreshListener.
 */
public interface RefreshLayout {

    /** Ends the refresh: the spinner goes away. */
    void finishRefresh();
}
