/*
 * Draws a swipeable picture carousel that wraps at both ends, with a row of indicator dots, and
 * reports a tap inside a button area on the last picture through a Rollback callback. addPicture
 * must run before the view is measured, because onMeasure reads the picture list to lay out one
 * dot per picture. onMeasure also sets the animation step and the swipe threshold from the width.
 * onTouchEvent records the drag as currentoffset and, on release, chooses the next page and a
 * direction. onDraw then either follows the finger or moves currentoffset by speed each frame,
 * calling invalidate until reset draws the current picture at rest at offset zero.
 */
package com.alnovel.android.smoothcam.function.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

public class PuctureRollUA2 extends View
{
    private Context context;
    private List<Bitmap> picList;
    private Paint paint, paintline, buttonpaint;
    private Rect src, dst1;
    private int width, height;
    /**
     * One indicator dot per picture, rebuilt on every measure pass; dot i belongs to picture i.
     */
    private List<cricle> clist;
    /**
     * Pixels the offset moves per animation frame; onMeasure replaces it with 40 or 80 depending
     * on width.
     */
    private int speed = 100;
    /**
     * The btn* fields bound the tap area that isclick tests; distance is the swipe threshold set
     * in onMeasure, not the dot spacing passed to addcircle.
     */
    private int btnleft, btnright, btntop, btnbottom, distance;
    private String entretext = "立即体验";
    /**
     * When true, dragging right on the first picture or left on the last is ignored, so the
     * carousel stops at its ends instead of wrapping.
     */
    private boolean iscirculation = false;
    private boolean touching = false;
    private String TAG = "PuctureRoll";
    private int index = 0;
    /**
     * Set when a press starts inside the button area on the last picture; while it is set, moves
     * are ignored and the release counts as a tap.
     */
    private boolean click = false;
    /**
     * Neighbouring picture drawn beside index; the snap-back branch of onDraw reuses the value
     * left by the last frame drawn while touching.
     */
    private int index2 = 0;
    /**
     * Horizontal shift of the current picture in pixels: positive while dragged right, negative
     * while dragged left, zero at rest.
     */
    private int currentoffset = 0;
    private int origin = 0;
    /**
     * "left" or "right" animate toward the page chosen on release; any other value, such as
     * "null", makes onDraw slide back to zero.
     */
    private String direction = "left";
    private Rollback rback;

    public PuctureRollUA2(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        entretext = ctx.getString(R.string.enter_into);
        Log.i(TAG, "PuctureRoll: " + entretext);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paintline = new Paint();
        paintline.setAntiAlias(true);
        paintline.setColor(Color.WHITE);
        paintline.setStyle(Paint.Style.FILL);
        buttonpaint = new Paint();
        buttonpaint.setColor(Color.WHITE);
        buttonpaint.setAntiAlias(true);
        buttonpaint.setStyle(Paint.Style.STROKE);
        this.context = ctx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        Log.i(TAG, "onMeasure: " + width + ":" + height);
        // A 1080 px wide view moves 40 px per frame, a 1440 px one moves 80.
        speed = (width < 1100) ? 40 : 80;
        // At 1080 px wide a drag must go past 154 px to change page.
        distance = width / 7;
        // The parameter named distance inside addcircle hides this field, so the dots are spaced
        // 60 px apart with radius 10.
        addcircle(10, picList.size(), 60);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (touching)
        {
            // Dragged right: the previous picture sits one width to the left.
            if (currentoffset > 0)
            {
                index2 = changeIndex(index - 1);
                draw(picList.get(index), currentoffset, canvas);
                draw(picList.get(index2), currentoffset - width, canvas);
            } else
            {
                // Dragged left or not moved: the next picture sits one width to the right.
                index2 = changeIndex(index + 1);
                draw(picList.get(index), currentoffset, canvas);
                draw(picList.get(index2), currentoffset + width, canvas);
            }
            drawcircle(canvas);
        } else
        {
            if (direction.equals("left"))
            {
                // Nothing is left to animate, so draw the resting frame and stop asking for
                // redraws.
                if (currentoffset == 0)
                {
                    reset(canvas);
                    return;
                }
                // The new index enters from the left while the old page (index + 1) leaves to the
                // right; with width 1080 and speed 40, an offset of 1050 leaves 30 < 40 and ends
                // the slide.
                if (width-currentoffset < speed)
                {
                    reset(canvas);
                    return;
                } else
                {
                    index2 = changeIndex(index + 1);
                    currentoffset += speed;
                    draw(picList.get(index), currentoffset - width, canvas);
                    draw(picList.get(index2), currentoffset, canvas);
                }
            } else if (direction.equals("right"))
            {
                if (currentoffset == 0)
                {
                    reset(canvas);
                    return;
                }
                // Mirror case: the offset falls toward -width while the old page (index - 1)
                // leaves to the left; an offset of -1050 gives 30 < 40 and ends the slide.
                if (width + currentoffset < speed)
                {
                    reset(canvas);
                    return;
                } else
                {
                    index2 = changeIndex(index - 1);
                    currentoffset -= speed;
                    draw(picList.get(index), currentoffset +width, canvas);
                    draw(picList.get(index2), currentoffset, canvas);
                }
            } else
            {
                // The drag did not pass the threshold, so index is unchanged and the offset
                // shrinks toward zero by speed each frame.
                if (currentoffset > 0)
                {
                    if (currentoffset < speed)
                    {
                        reset(canvas);
                        return;
                    }
                    currentoffset -= speed;
                    draw(picList.get(index), currentoffset, canvas);
                    draw(picList.get(index2), currentoffset-width, canvas);
                } else if (currentoffset < 0)
                {
                    if (currentoffset > -speed)
                    {
                        reset(canvas);
                        return;
                    }
                    currentoffset += speed;
                    draw(picList.get(index2), currentoffset+width, canvas);
                    draw(picList.get(index), currentoffset, canvas);
                } else
                {
                    reset(canvas);
                    return;
                }
            }
            drawcircle(canvas);
            // Each frame asks for the next one; only the reset branches return without doing so,
            // which ends the loop.
            invalidate();
        }
    }



    /**
     * Wraps one step past either end: with 4 pictures, -1 becomes 3 and 4 becomes 0; any other
     * value comes back unchanged.
     */
    private int changeIndex(int i)
    {
        return i < 0 ? picList.size() - 1 : (i == picList.size() ? 0 : i);
    }

    /**
     * Does not call invalidate, so it ends any animation.
     */
    private void reset(Canvas canvas)
    {
        currentoffset = 0;
        draw(picList.get(index), 0, canvas);
        drawcircle(canvas);
    }


    /**
     * Each picture fills a full-width box over the top 85% of the view, shifted by offset; src
     * comes from the first bitmap's size, so every picture uses that same source rectangle.
     */
    private void draw(Bitmap bitmap, int offset, Canvas canvas)
    {
        dst1 = new Rect(offset, 0, width + offset, (int) (height * 0.85));
        canvas.drawBitmap(bitmap, src, dst1, paint);
    }


    /**
     * Replaces the dot list and centres the row on width / 2, with one layout for odd counts and
     * another for even counts.
     */
    private void addcircle(int r, int count, int distance)
    {
        clist = new ArrayList<>();
        if (count % 2 != 0)
        {
            addcircle2(r, count, distance);
        } else
        {
            addcircle3(r, count, distance);
        }

    }

    /**
     * Odd count: with width 1080, r 10, spacing 60 and 3 dots, mid is 1 and the x values are 465,
     * 535 and 605.
     */
    private void addcircle2(int r, int count, int distance)
    {
        int mid = (count - 1) / 2;
        for (int i = 0; i < count; i++)
        {
            cricle cc = new cricle();
            cc.setR(r);
            cc.setRy((int) (height * 0.92));
            if (i - mid <= 0)
            {
                cc.setRx(width / 2 - r / 2 - ((mid - i)) * (distance + r));
            } else if (i - mid == 1)
            {
                cc.setRx(width / 2 + r / 2 + distance);
            } else
            {
                cc.setRx(width / 2 + r / 2 + (i - mid) * (distance + r));
            }
            clist.add(cc);
        }
    }

    /**
     * Even count: with width 1080, r 10, spacing 60 and 4 dots, mid is 2, basedistance is 40 and
     * the x values are 430, 500, 570 and 640, each 70 apart.
     */
    private void addcircle3(int r, int count, int distance)
    {
        int mid = count / 2;
        int basedistance = r + distance / 2;
        for (int i = 0; i < count; i++)
        {
            cricle cc = new cricle();
            cc.setR(r);
            cc.setRy((int) (height * 0.92));
            if (i == mid)
            {
                cc.setRx(width / 2 + basedistance - r);
            } else if (i + 1 == mid)
            {
                cc.setRx(width / 2 - basedistance);
            } else
            {
                if (i < mid)
                {
                    cc.setRx(width / 2 - (basedistance) - (mid - i - 1) * (distance + r));
                } else
                {
                    cc.setRx(width / 2 + basedistance + (i - mid) * (distance + r) - r);
                }
            }
            clist.add(cc);
        }
    }

    private void drawcircle(Canvas canvas)
    {
        // clist stays null until the first measure pass.
        if (clist == null || clist.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < clist.size(); i++)
        {
            float rx, ry, r;
            Paint colorpaint;
            // The current picture's dot uses the white fill; the others use the gray paint that is
            // also used for pictures.
            if (i == index)
            {
                rx = clist.get(i).getRx();
                ry = clist.get(i).getRy();
                r = clist.get(i).getR();
                colorpaint = paintline;
            } else
            {
                rx = clist.get(i).getRx();
                ry = clist.get(i).getRy();
                r = clist.get(i).getR();
                colorpaint = paint;
            }
            canvas.drawCircle(rx, ry, r, colorpaint);

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A press on the last picture inside the button area starts a tap instead of a
                // drag.
                if (index == picList.size() - 1) preclick(event.getX(), event.getY());
                touching = true;
                // Each press restarts the drag at zero, which cuts off any slide still running.
                currentoffset = 0;
                origin = (int) event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (click) return true;

                if (iscirculation)
                {
                    if (index == 0)
                    {
                        if ((event.getX() - origin) > 0 && currentoffset >= 0) return true;
                    }
                    if (index == picList.size() - 1)
                    {
                        if ((event.getX() - origin) < 0 && currentoffset <= 0) return true;
                    }
                }

                // The offset follows the finger from the press point: moving 200 px left gives
                // -200.
                currentoffset = (int) event.getX() - origin;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                click = false;
                // A cancelled gesture never changes page; "null" makes onDraw slide back.
                direction = "null";
                touching = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The tap fires only if the release is also inside the button area, and it always
                // passes position 0.
                if (click)
                {
                    if (isclick(event.getX(), event.getY()))
                    {
                        rback.click(0);
                    }
                    click = false;
                    return true;
                }
                // A drag past distance in either direction moves index one page and picks the
                // matching animation; shorter drags keep index and slide back. At width 1080 a
                // release at -200 passes 154, so index becomes index + 1 with direction "right".
                direction = "null";
                if (currentoffset < 0)
                {
                    if (-currentoffset > distance)
                    {
                        index = changeIndex(index + 1);
                        direction = "right";
                    }
                } else
                {
                    if (currentoffset > distance)
                    {
                        index = changeIndex(index - 1);
                        direction = "left";
                    }
                }
                touching = false;
                invalidate();
                return true;
        }
        return false;
    }

    private boolean isclick(float x, float y)
    {
        // The bounds are strict, so a touch exactly on an edge does not count.
        if (x > btnleft && x < btnright && y > btntop && y < btnbottom) return true;
        return false;
    }

    private void preclick(float x, float y)
    {
        if (isclick(x, y))
        {
            click = true;
        }
    }

    public interface Rollback
    {
        void click(int pos);
    }

    public void onclickback(Rollback rback)
    {
        this.rback = rback;
    }

    /**
     * Decodes every resource id into a bitmap in a new list; null or empty input returns at once
     * and leaves picList as it was.
     */
    public void addPicture(List<Integer> ids)
    {
        if (ids == null || ids.size() <= 0) return;
        picList = new ArrayList<>();
        for (int id : ids)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), id);
            picList.add(bitmap);
        }
        src = new Rect(0, 0, picList.get(0).getWidth(), picList.get(0).getHeight());
    }


    /**
     * With touching false and the offset at zero, this redraw shows the current picture at rest
     * with its dots.
     */
    public void prepare()
    {
        invalidate();
    }

    /**
     * Holds one dot's centre and radius, filled in by addcircle2 or addcircle3.
     */
    public class cricle
    {
        int rx, ry, radius;

        public int getR()
        {
            return radius;
        }

        public int getRx()
        {
            return rx;
        }

        public int getRy()
        {
            return ry;
        }

        public void setR(int r)
        {
            radius = r;
        }

        public void setRx(int rx)
        {
            this.rx = rx;
        }

        public void setRy(int ry)
        {
            this.ry = ry;
        }
    }


}
