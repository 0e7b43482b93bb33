/*
 * Builds a rounded-corner mask from the corner radii and the padded content area whenever the size
 * or radius changes. readAttributes fills the radii once in the constructor. onSizeChanged and
 * setRadius call updateRadii to set the mask's corners and bounds, and dispatchDraw uses that mask
 * only below API 21. On API 21+ the clipping comes from the outline provider, which reads the
 * single radius field rather than the per-corner values.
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
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solnevik.musicrecognize.R;

/**
 * Clips children to a rounded rectangle inside the padding. On API 21+ this uses the view outline.
 * Below that, the children are drawn in an offscreen layer that a mask trims to the rounded part.
 */
public class RoundFrameLayout extends FrameLayout {

    private float topLeftRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius = 0;
    private float topRightRadius;
    /**
     * Black rounded rectangle whose shape marks the area the children keep.
     */
    private PaintDrawable maskDrawable;
    /**
     * DST_IN keeps what was drawn underneath only where the mask is opaque.
     */
    private Paint maskLayerPaint = new Paint();

    protected Rect contentBounds = new Rect();
    private Context context;
    private float radius;

    public RoundFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // Each corner falls back to radius when it is not set.
        radius = a.getDimension(R.styleable.RoundFrameLayout_radius, 0);
        topLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_radiusLeftTop, radius);
        bottomLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_radiusLeftBottom, radius);
        bottomRightRadius = a.getDimension(R.styleable.RoundFrameLayout_radiusRightBottom, radius);
        topRightRadius = a.getDimension(R.styleable.RoundFrameLayout_radiusRightTop, radius);
        // Releases the TypedArray after all values are read.
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.dispatchDraw(canvas);
        } else {
            // Children are drawn into a separate layer. The mask's own layer then keeps them only
            // where the mask is drawn, and restore composites the result onto the canvas.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            // This layer's paint combines the mask with the children using DST_IN when the layer
            // is restored.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), maskLayerPaint, Canvas.ALL_SAVE_FLAG);
            maskDrawable.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized view has no area to mask, so the mask keeps its previous bounds.
        if (w == 0 || h == 0) {
            return;
        }
        updateRadii();
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes are read before the mask is built; the mask gets its geometry later from
        // updateRadii.
        readAttributes(attrs);

        // Runs on every API level, so both clipping paths draw into a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        maskDrawable = new PaintDrawable(Color.BLACK);
        Paint paint = maskDrawable.getPaint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        maskLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline bounds match contentBounds in updateRadii, so both paths clip
                    // inside the padding.
                    outline.setRoundRect(getPaddingLeft(), getPaddingTop(),
                            getWidth() - getPaddingRight(),
                            getHeight() - getPaddingBottom(), radius);
                }
            });
        }
    }

    public void setRadius(float radius) {
        // Overwrites every corner, dropping any per-corner values read from attributes.
        this.topLeftRadius = this.topRightRadius = this.bottomLeftRadius = this.bottomRightRadius = this.radius = radius;
        updateRadii();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
        requestLayout();
    }

    protected void updateRadii() {
        // Each corner takes an (x, y) pair, in clockwise order from the top-left: top-left,
        // top-right, bottom-right, bottom-left.
        maskDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        // The content area inside the padding: a 100x80 view with padding 10 gives (10, 10, 90,
        // 70), an 80x60 rectangle.
        contentBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        maskDrawable.setBounds(contentBounds);
        maskDrawable.setIntrinsicHeight(contentBounds.height());
        maskDrawable.setIntrinsicWidth(contentBounds.width());
    }
}
