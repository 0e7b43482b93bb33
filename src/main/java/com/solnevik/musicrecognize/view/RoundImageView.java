/*
 * Image view that clips its picture to a rounded rectangle inside the padding and can draw a
 * border along that edge. Clipping uses an outline on API 21+, and below that an offscreen layer
 * that a DST_IN mask trims in onDraw. updateRadii, run from onSizeChanged and setRadius, derives
 * both the mask bounds and the border rectangle from the current size and padding. onDraw then
 * strokes the border with cornerRadius when a non-transparent border colour was set.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solnevik.musicrecognize.R;
import com.solnevik.util.UiUtil;

/**
 * One radius is shared by all four corners, the mask and the border.
 */
public class RoundImageView extends ImageView {

    private float cornerRadius;
    private PaintDrawable maskDrawable;
    private Paint maskLayerPaint = new Paint();
    /**
     * Created on the first border draw and reused, so its width and colour are fixed from then on.
     */
    private Paint strokePaint;
    private int strokeColor = 0;
    /**
     * Set to 1dp in the constructor; no attribute changes it.
     */
    private int strokeWidth = 0;

    protected Rect contentBounds = new Rect();
    protected RectF strokeRect = new RectF();
    private Context context;

    public RoundImageView(@NonNull Context context) {
        this(context, null);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The default border colour 0 is transparent, which means no border.
        cornerRadius = a.getDimension(R.styleable.RoundImageView_cornerRadius, 0);
        strokeColor = a.getColor(R.styleable.RoundImageView_borderColor, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onDraw(canvas);
        } else {
            // Draws the picture into its own layer, then a DST_IN mask layer trims it, and the two
            // restores unwind in reverse order.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.saveLayer(0, 0, getWidth(), getHeight(), maskLayerPaint, Canvas.ALL_SAVE_FLAG);
            maskDrawable.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
        if (strokeColor == Color.TRANSPARENT) {
            return;
        }
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }

        // Drawn after the clipped picture and outside the mask layers, so the border sits on top;
        // on API 21+ the outline clip still applies to it.
        canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized view has no area, so the mask and border keep their previous geometry.
        if (w == 0 || h == 0) {
            return;
        }
        updateRadii();
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The border width is set before attributes are read; readAttributes only reads the radius
        // and colour.
        strokeWidth = UiUtil.dp2px(getContext(), 1);
        readAttributes(attrs);

        setLayerType(LAYER_TYPE_HARDWARE, null);
        maskDrawable = new PaintDrawable(Color.BLACK);
        Paint paint = maskDrawable.getPaint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        maskLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Below API 21, the mask layer drawn in onDraw does the clipping instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(getPaddingLeft(), getPaddingTop(),
                            getWidth() - getPaddingRight(),
                            getHeight() - getPaddingBottom(), cornerRadius);
                }
            });
        }
    }

    public void setRadius(float radius) {
        cornerRadius = radius;
        updateRadii();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
        requestLayout();
    }

    protected void updateRadii() {
        // All four corner pairs use the same radius.
        maskDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        contentBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        maskDrawable.setBounds(contentBounds);
        maskDrawable.setIntrinsicHeight(contentBounds.height());
        maskDrawable.setIntrinsicWidth(contentBounds.width());

        strokeRect.set(contentBounds);
        // The inset of half the stroke keeps a centred stroke inside contentBounds: a 2px stroke
        // has its path 1px in. Integer halving drops the remainder for odd widths, so a 3px stroke
        // is inset 1px.
        strokeRect.inset(strokeWidth / 2, strokeWidth / 2);
    }
}
