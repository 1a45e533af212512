package com.eldaren.weclassapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldaren.weclassapp.MyApplication;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * The first external display that can show a presentation (Miracast, HDMI), or null when none
     * is connected.
     */
    public static Display getRemoteDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return displays.length > 0 ? displays[0] : null;
    }

    /**
     * Makes a ListView inside a ScrollView as tall as all its rows and dividers, so every row
     * shows.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are measured at the list's width, so a wrapping text counts all its lines; a list
        // not laid out yet has no width.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** Shows the adapter's current cards, fading in one after the other at the next layout. */
    public static void runLayoutAnimation(RecyclerView recyclerView) {
        LayoutAnimationController controller = new LayoutAnimationController(
                AnimationUtils.loadAnimation(recyclerView.getContext(), android.R.anim.fade_in), 0.15f);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /** 85.0 gives "85", 85.5 gives "85.5". */
    public static String formatZeroDecimal(Double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf(value.longValue());
        }
        return String.valueOf(value);
    }

    /** A frame of a local video file, or null when it can't be read. */
    public static Bitmap createVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The map's values, in the map's own order. */
    public static <K, V> List<V> mapTransitionList(Map<K, V> map) {
        return new ArrayList<>(map.values());
    }

    /**
     * Downloads a report into MyApplication.pdfDir, made first if missing (a missing folder would
     * be taken for the file's own name); the listener hears of its progress and end.
     */
    public static void downloadPDF(String url, DownloadListener listener, Context context) {
        MyApplication.pdfDir.mkdirs();
        DownloadTask task = new DownloadTask.Builder(url, MyApplication.pdfDir).build();
        task.enqueue(listener);
    }
}
