/*
 * Builds its view in code: a BoardView takes the remaining height above a row of two equal-width
 * buttons. BoardView keeps each stroke as a Path, starting one on ACTION_DOWN and extending the
 * last one on ACTION_MOVE. Upload renders the view into a bitmap of at least 1×1 and names it by
 * the current time in milliseconds. The callbacks are set only by newInstance, so a fragment the
 * system recreates has none, and its buttons then do nothing.
 */
package com.yinghe.whiteboardlib.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WhiteBoardFragment of whiteboardlib (com.yinghe.whiteboardlib), which no registry
 * serves. A white board that records the finger's strokes, with a button that hands the drawn
 * board as a bitmap to the UploadCallback and one that calls the QuitBtnCallback.
 */
public class WhiteBoardFragment extends Fragment {

    public interface QuitBtnCallback {
        void onQuitBtnClick();
    }

    public interface UploadCallback {
        void onUploadImage(Bitmap bitmap, String fileName);
    }

    private QuitBtnCallback quitBtnCallback;
    private UploadCallback uploadCallback;

    public static WhiteBoardFragment newInstance(QuitBtnCallback quitBtnCallback, UploadCallback uploadCallback) {
        WhiteBoardFragment fragment = new WhiteBoardFragment();
        fragment.quitBtnCallback = quitBtnCallback;
        fragment.uploadCallback = uploadCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final BoardView board = new BoardView(context);
        root.addView(board, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        Button upload = new Button(context);
        upload.setText("上传");
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadCallback != null) {
                    uploadCallback.onUploadImage(board.toBitmap(), "whiteboard_" + System.currentTimeMillis() + ".jpg");
                }
            }
        });
        Button quit = new Button(context);
        quit.setText("退出");
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quitBtnCallback != null) {
                    quitBtnCallback.onQuitBtnClick();
                }
            }
        });
        buttons.addView(upload, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(quit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /** The drawing surface: each touch from down to up is one stroke. */
    private static class BoardView extends View {

        private final List<Path> strokes = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BoardView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Path stroke = new Path();
                    stroke.moveTo(event.getX(), event.getY());
                    strokes.add(stroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                    strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Path stroke : strokes) {
                canvas.drawPath(stroke, paint);
            }
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
