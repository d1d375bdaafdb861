/*
 * Draws a horizontal range slider: two draggable thumbs over a thin track. The track between the
 * thumbs is drawn in one colour and the parts outside them in another, and the integer range is
 * reported as a thumb moves. onLayout maps the values (minValue..maxValue, default 0..100) to
 * thumb x positions. Touch goes the other way: ACTION_DOWN picks a thumb by hit test, ACTION_MOVE
 * moves it, recomputes leftValue and rightValue and notifies OnChanged, and ACTION_UP releases it.
 * setMaxValue, setMinValue and setTwoButtonPosition only change fields, so their effect appears at
 * the next layout.
 */
package com.zalrevo.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

/**
 * 自定义双向SeekBar
 */
public class DoubleSeekBar extends View {

    private final static String TAG = "DoubleSeekBar";
    //左边图标索引坐标x,y
    private float indexLeftX, indexLeftY;
    //右边图标索引坐标x,y
    private float indexRightX, indexRightY;
    //起始X坐标
    private float startLeftX, startRightX;
    //最大值
    private int maxValue;
    //最小值
    private int minValue;

    //左侧值
    private int leftValue = 0;
    //右侧值
    private int rightValue = 0;
    //paddingLeft
    private float paddingLeft;
    //paddingRight
    private float paddingRight;
    //默认UI宽
    private int defaultWidth = 0;
    //默认UI高
    private int defaultHeight = 0;
    //View宽
    private int viewWidth;
    //View高
    private int viewHeight;
    private static final int CLICK_TYPE_NULL = 0;
    private static final int CLICK_TYPE_LEFT = 1;
    private static final int CLICK_TYPE_RIGHT = 2;

    /**
     * Which thumb the current gesture holds, as one of the CLICK_TYPE constants. Both move
     * handling and the thumb drawing read it.
     */
    private int clickedType = 0;

    //背景颜色
    private Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
    //背景颜色2
    private Paint paintBg2 = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //背景高
    private float bgHeight;
    //左侧图标
    private Bitmap leftIcon;
    //右侧图标
    private Bitmap rightIcon;
    //按下时图标
    private Bitmap clickIcon;
    private OnChanged mOnChanged;
    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three thumb bitmaps come from the same drawable. The range starts at 0..100 with the
     * thumbs at both ends.
     */
    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgHeight = MarketUtils.dip2px(context, 2);
        leftIcon = getBitmap(R.mipmap.ic_seekbar);
        rightIcon = getBitmap(R.mipmap.ic_seekbar);
        clickIcon = getBitmap(R.mipmap.ic_seekbar);
        paddingLeft = MarketUtils.dip2px(context, 16);
        paddingRight = MarketUtils.dip2px(context, 16);
        paintBg.setColor(getResources().getColor(R.color.textcolor_purple));
        paintBg2.setColor(getResources().getColor(R.color.bg_gray));
        maxValue = 100;
        minValue = 0;
        leftValue = 0;
        rightValue = 100;

        defaultWidth = MarketUtils.dip2px(context, 100);
        defaultHeight = MarketUtils.dip2px(context, 50);

        // BlurMaskFilter is not drawn under hardware acceleration on older Android versions, so
        // this view draws on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap. Vector resources can
     * then be drawn with drawBitmap, and their width and height serve the hit tests and the
     * position maths.
     */
    private Bitmap getBitmap(int vectorDrawableId) {
        Bitmap bitmap = null;
            Drawable vectorDrawable = getResources().getDrawable(vectorDrawableId);
            Canvas canvas = new Canvas();
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        vectorDrawable.draw(canvas);

        return bitmap;
    }
    /**
     * Negative values clamp to 0. Keep maxValue above minValue, since onLayout divides by their
     * difference.
     */
    public void setMaxValue(int max){
        maxValue = max;
        if(max < 0) {
            maxValue = 0;
        }
    }

    public void setMinValue(int min){
        minValue = min;
        if(min < 0) {
            minValue = 0;
        }
    }

    /**
     * Only raises left to minValue and lowers right to maxValue. It does not order the two values
     * or redraw; onLayout turns them into thumb positions.
     */
    public void setTwoButtonPosition(int leftXValue, int rightXValue){
        if(leftXValue < this.minValue) {
            leftValue = this.minValue;
        }else {
            leftValue = leftXValue;
        }
        if(rightXValue > this.maxValue) {
            rightValue = this.maxValue;
        }else {
            rightValue = rightXValue;
        }
    }

    public void setOnChanged(OnChanged change){
        this.mOnChanged = change;
    }
    /**
     * DOWN is consumed only when a thumb is hit, so otherwise the rest of the gesture reaches this
     * view only if super.onTouchEvent takes it. MOVE is always consumed, because handleMoveEvent
     * returns true. UP clears the held thumb and then falls through to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isClickedIcon(event)) {
                    postInvalidate();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (handleMoveEvent(event)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                clickedType = CLICK_TYPE_NULL;
                postInvalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hit-tests the touch against each thumb's bitmap rectangle with exclusive edges. The left
     * thumb is tested first, so it wins where the two overlap.
     */
    private boolean isClickedIcon(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (x < (indexLeftX + leftIcon.getWidth()) && x > (indexLeftX)
                && y > indexLeftY && y < (indexLeftY + leftIcon.getHeight())) {
            clickedType = CLICK_TYPE_LEFT;
            return true;
        }
        if (x < (indexRightX + rightIcon.getWidth()) && x > (indexRightX)
                && y > indexRightY && y < (indexRightY + rightIcon.getHeight())) {
            clickedType = CLICK_TYPE_RIGHT;
            return true;
        }
        clickedType = CLICK_TYPE_NULL;
        return false;
    }

    /**
     * The left thumb moves only while x stays right of startLeftX and more than one icon width
     * left of the right thumb; the right thumb mirrors this. An x outside these bounds is ignored,
     * not clamped, so a fast drag can stop short of the end.
     */
    private boolean handleMoveEvent(MotionEvent event) {
        float x = event.getX();
        Log.w("wenyang", String.valueOf(x));
        if (clickedType == CLICK_TYPE_LEFT) {
            if (x < indexRightX - leftIcon.getWidth() && x > startLeftX) {
                indexLeftX = x;
            }
        } else if (clickedType == CLICK_TYPE_RIGHT) {
            if (x > (indexLeftX + rightIcon.getWidth()) && x < startRightX) {
                indexRightX = x;
            }
        }
        // Maps x back to a value. With range 0..100, startLeftX 10, startRightX 410 and the thumb
        // at 210, the value is 0 + floor(100*200/400) = 50. The left value is floored and the
        // right is ceiled. Both are recomputed and reported on every move, even when the x was
        // rejected.
        leftValue = minValue + (int) Math.floor((( (maxValue - minValue) * (indexLeftX - startLeftX)) / (startRightX - startLeftX) ));
        rightValue = minValue + (int) Math.ceil((( (maxValue - minValue) * (indexRightX - startLeftX)) / (startRightX - startLeftX) ));

        if(mOnChanged!=null)mOnChanged.onChange(leftValue,rightValue);
        postInvalidate();
        return true;
    }

    /**
     * Receives the left and right values after each move event while a thumb is held.
     */
    public interface OnChanged{
        void onChange(int left, int right);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Thumb x positions are the bitmap's left edge, and startLeftX and startRightX place the
     * thumb's centre at the padded ends of the track. Values map to x linearly: with range 0..100,
     * startLeftX 10 and startRightX 410, a value of 25 gives x 110. Because this runs on every
     * layout, positions are rebuilt from the stored values.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        startLeftX = paddingLeft + 0 - leftIcon.getWidth() / 2;
        indexLeftY = viewHeight / 2 - bgHeight / 2 - leftIcon.getHeight() / 2;
        startRightX = viewWidth - paddingRight - rightIcon.getWidth() / 2;
        indexRightY = viewHeight / 2 - bgHeight / 2 - rightIcon.getHeight() / 2;


        indexLeftX = (leftValue - minValue) * (startRightX - startLeftX) / (maxValue - minValue) + startLeftX;
        indexRightX = (rightValue - minValue) * (startRightX - startLeftX) / (maxValue - minValue) + startLeftX;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawLeftIcon(canvas);
        drawRightIcon(canvas);
    }

    /**
     * Paints the whole track with round caps in the first colour. It then covers the stretches
     * outside the thumb centres in the second colour, so only the selected range keeps the first.
     */
    private void drawBg(Canvas canvas) {

        paintBg.setAntiAlias(true);
        float sx = paddingLeft + 0;
        float ex = viewWidth - paddingRight;
        canvas.drawCircle(sx , viewHeight / 2 , bgHeight / 2 , paintBg);
        canvas.drawCircle(ex , viewHeight / 2 , bgHeight / 2 , paintBg);
        canvas.drawRect(new RectF(sx, viewHeight / 2 - bgHeight / 2, ex, viewHeight / 2 + bgHeight / 2), paintBg);

        // Thumb centres, truncated to int. Each outer stretch is painted only when its thumb is
        // away from that end of the track.
        int left = (int) (indexLeftX + leftIcon.getWidth()/2);
        int right = (int) (indexRightX + rightIcon.getWidth()/2);



        if (left > sx) {
            canvas.drawCircle(sx , viewHeight / 2 , bgHeight / 2 , paintBg2);
            canvas.drawRect(new RectF(sx, viewHeight / 2 - bgHeight / 2, left, viewHeight / 2 + bgHeight / 2), paintBg2);
        }
        if (right < ex) {
            canvas.drawCircle(ex , viewHeight / 2 , bgHeight / 2 , paintBg2);
            canvas.drawRect(new RectF(right, viewHeight / 2 - bgHeight / 2, ex, viewHeight / 2 + bgHeight / 2), paintBg2);
        }
    }

    /**
     * A held thumb is drawn with the press bitmap and an inner blur of radius 50. Otherwise the
     * mask is cleared, because iconPaint is shared by both thumbs.
     */
    private void drawLeftIcon(Canvas canvas) {
        if (clickedType == CLICK_TYPE_LEFT) {
            BlurMaskFilter filter = new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER);
            iconPaint.setMaskFilter(filter);
            canvas.drawBitmap(clickIcon, indexLeftX, indexLeftY, iconPaint);
        } else {
            iconPaint.setMaskFilter(null);
            canvas.drawBitmap(leftIcon, indexLeftX, indexLeftY, iconPaint);
        }
    }

    /**
     * Same as the left thumb, keyed on CLICK_TYPE_RIGHT.
     */
    private void drawRightIcon(Canvas canvas) {
        if (clickedType == CLICK_TYPE_RIGHT) {
            BlurMaskFilter filter = new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER);
            iconPaint.setMaskFilter(filter);
            canvas.drawBitmap(clickIcon, indexRightX, indexRightY, iconPaint);
        } else {
            iconPaint.setMaskFilter(null);
            canvas.drawBitmap(rightIcon, indexRightX, indexRightY, iconPaint);
        }
    }

    /**
     * A wrap_content (AT_MOST) dimension falls back to 100dp wide or 50dp high. EXACTLY and
     * UNSPECIFIED dimensions keep the size super.onMeasure set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultHeight);
        }
    }

}
