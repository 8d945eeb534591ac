/*
 * A VideoView built from layout XML through its two-argument constructor, keeping that context in
 * mContext; onMeasure defers entirely to VideoView, so sizing is unchanged.
 */
package com.fenmenia.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    Context mContext;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
