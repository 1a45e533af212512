package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for the OnRefreshListener of SmartRefreshLayout (com.scwang.smartrefresh.layout), which
 * no registry serves: called when a refresh starts, by a pull or by autoRefresh.
 */
public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
