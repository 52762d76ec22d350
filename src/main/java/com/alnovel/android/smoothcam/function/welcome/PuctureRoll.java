/*
 * Shows a horizontally swipeable sequence of full-view bitmaps, with an optional row of indicator
 * dots and an enter button on the last page. addPicture decodes the images and must run before the
 * first measure pass, because onMeasure reads picList.size() to lay out the dots. onTouchEvent
 * turns a drag into currentoffset and picks the next page and a direction on release. onDraw then
 * slides the pages by speed pixels per frame, calling invalidate until reset draws the settled
 * page. A tap that starts and ends inside the button on the last page goes to the Rollback
 * registered through onclickback.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.function.publictool.Style;

import java.util.ArrayList;
import java.util.List;

public class PuctureRoll  extends View{

    private int width;
    private int height;

    private Paint paint;
    private Paint paintline;

    private List<Bitmap> picList;

    /**
     * Indicator dots, rebuilt on every measure pass and all placed at 92% of the view height.
     */
    private List<cricle> clist;
    private boolean isHasPoint = true;
    /**
     * Pixels the pages move per frame while settling after release; onMeasure replaces this
     * default.
     */
    private int  speed = 100;

    private Rollback rback;

    private Paint buttonpaint;

    private String entretext = "立即体验";



    /**
     * Bounds of the button as last drawn; isclick tests against these, so they stay zero until the
     * last page has been drawn once.
     */
    private int btnleft,btnright,btntop,btnbottom;



    private boolean touching = false;

    private String TAG = "PuctureRoll";

    private Rect src,dst1;

    /**
     * Page currently shown; index2 is the neighbour drawn beside it during a drag or slide.
     */
    private int index = 0;

    private int index2 = 0;

    /**
     * Horizontal shift of the current page in pixels; positive means dragged right, which exposes
     * the previous page on the left.
     */
    private int currentoffset = 0;

    private int origin = 0;

    private Context context;

    /**
     * While false, dragging is blocked past the first and last pages even though changeIndex can
     * wrap around.
     */
    private boolean iscirculation = false;

    /**
     * Set on ACTION_UP to "left", "right" or "null", and tells onDraw which settle animation to
     * run.
     */
    private String direction = "left";

    /**
     * Minimum drag, width/7, that turns a release into a page change.
     */
    private int distance;

    public PuctureRoll(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The string resource replaces the field's default button text.
        entretext = context.getString(R.string.enter_into);
        Log.i(TAG, "PuctureRoll: "+entretext);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);

        paintline = new Paint();
        paintline.setAntiAlias(true);
        paintline.setColor(Style.adv_circle_color);
        paintline.setStyle(Paint.Style.FILL);

        buttonpaint = new Paint();
        buttonpaint.setColor(Style.adv_circle_color);
        buttonpaint.setAntiAlias(true);
        buttonpaint.setStyle(Paint.Style.STROKE);

        this.context = context;


    }

    /**
     * Set when ACTION_DOWN lands on the button of the last page; while set, moves are ignored
     * until the finger is lifted or the gesture is cancelled.
     */
    private boolean click = false;




    private void preclick(float x,float y){

        if (isclick(x,y)){
            click = true;
        }

    }

    private boolean isclick(float x,float y){

        // Strict comparisons, so a touch exactly on an edge does not count as a hit.
        return  x > btnleft && x < btnright && y > btntop && y < btnbottom;

    }

    public void prepare(){
        this.invalidate();
    }

    public interface Rollback{

        void click(int index);

    }

    public class cricle {

        int radius;
        int centerX;
        int centerY;

        public int getR() {
            return radius;
        }

        public int getRx() {
            return centerX;
        }

        public int getRy() {
            return centerY;
        }

        public void setR(int radius) {
            this.radius = radius;
        }

        public void setRx(int rx) {
            this.centerX = rx;
        }

        public void setRy(int ry) {
            this.centerY = ry;
        }

    }


    /**
     * Odd and even dot counts are laid out by separate helpers because the middle of the row falls
     * on a dot in one case and in the gap between two dots in the other.
     */
    private void addcircle(int r,int num,int dstance){
        clist = new ArrayList<>();
        if (num % 2 != 0){//奇数

            addcircle2(r,num,dstance);

        }else {//偶数

            addcircle3(r,num,dstance);

        }
    }

    /**
     * Worked example with width 1080, r 10, num 4, distance 60: mid 2, halfdistance 40,
     * alldistance 70, giving x = 430, 500, 570, 640, so the centres are 70 apart.
     */
    private void addcircle3(int r,int num,int distance){

        int mid = num / 2;
        int halfdistance = distance/2+r;
        int alldistance = distance+r;

        for (int i = 0 ; i < num;i++ ){

            cricle c = new cricle();
            c.setR(r);
            int rx = 0;
            c.setRy((int) (height*0.92));

            if (i == mid){

                rx = width / 2 + halfdistance -r;

            }else if ((i + 1) == mid){

                rx = width/2 - halfdistance;

            }else {//计算左右边

                if (i < mid){

                    rx = width / 2 - halfdistance - (mid - i - 1) * alldistance;

                }else {

                    rx = width / 2 + halfdistance -r + (i - mid)*alldistance;

                }

            }


            c.setRx(rx);
            clist.add(c);

        }

    }

    /**
     * Worked example with width 1080, r 10, num 3, distance 60: midpointindex 1 gives x = 465,
     * 535, 605, a spacing of r + distance = 70.
     */
    private void addcircle2(int r,int num,int distance){


        int midpointindex = (num - 1)/2;

        for (int i = 0 ;i < num;i++){

            cricle c = new cricle();
            c.setR(r);
            c.setRy((int) (height*0.92));
            int index = i - midpointindex;
            if (index <= 0){

                int rx = width / 2 - r/2 - (midpointindex-i ) * (r + distance);
                c.setRx(rx);

            }else if (index ==1){

                int rx = width / 2 + r/2 + distance;
                c.setRx(rx);

            }else {

                int rx = width / 2 - r/2 + index * (r + distance);
                c.setRx(rx);

            }

            clist.add(c);

        }


    }


    private void drawbutton(Canvas canvas){
        Log.i(TAG, "drawbutton: ");
        // Button height is a twelfth of the view width, and the text size is 70% of that.
        int h = width/12;

        double tmph = h;

        buttonpaint.setTextSize((int) (tmph*0.7));

        paintline.setTextSize((int) (tmph*0.7));

        buttonpaint.setStrokeWidth(2);

        // The box is the measured text width plus 20, widened by another 10 on each side.
        int len = getTextLeng(entretext,buttonpaint)+20;

        btnleft = width /2 - len/2 -10;
        btntop = (int) (height*0.8);
        btnright = width /2 + len/2 +10;
        btnbottom = btntop + h;

        int textleng = getTextLeng(entretext,buttonpaint);

        canvas.drawRoundRect(new RectF(btnleft,btntop,btnright,btnbottom),10,10,buttonpaint);

        // Text is centred on the view and its baseline sits 80% of the button height below the
        // button top.
        canvas.drawText(entretext,width / 2 - textleng / 2  , (float) (height * 0.8 + h * 0.8),paintline);

    }

    /**
     * Variant used when dots are hidden: a button with 50% text, centred at five sixths of the
     * width and 5% of the height down from the top.
     */
    private void drawRightButton(Canvas canvas){
        int h = (int) (width/12);

        double tmph = h;

        buttonpaint.setTextSize((int) (0.5*tmph));

        paintline.setTextSize((int) (0.5*tmph));

        buttonpaint.setStrokeWidth(2);

        int len = getTextLeng(entretext,buttonpaint)+20;

        btnleft = width *5/ 6 - len/2 -10;
        btntop = (int) (height*0.05);
        btnright = width * 5 / 6 + len/2 +10;
        btnbottom = (int) (btntop + h);

        int textleng = getTextLeng(entretext,buttonpaint);

        canvas.drawRoundRect(new RectF(btnleft,btntop,btnright,btnbottom),10,10,buttonpaint);

        canvas.drawText(entretext,width * 5 / 6 - textleng / 2  , (float) (height * 0.05 + tmph * 0.7),paintline);

    }




    private void drawcircle(Canvas canvas){

        if (clist  == null || clist.size() <=0){

            return;

        }

        // The current page's dot uses the accent paint and every other dot uses gray.
        for (int i = 0;i<clist.size();i++){

            if (i == index){

                canvas.drawCircle(clist.get(i).getRx(),clist.get(i).getRy(),clist.get(i).getR(),paintline);

            }else {

                canvas.drawCircle(clist.get(i).getRx(),clist.get(i).getRy(),clist.get(i).getR(),paint);

            }

        }

    }

    /**
     * Ends any motion: draws the current page unshifted, then the dots and, on the last page only,
     * the button, so the button never appears mid-slide.
     */
    private void reset(Canvas canvas){

        currentoffset = 0;

        this.draw(picList.get(index),0,canvas);
        if (isHasPoint){
            drawcircle(canvas);
        }

        if (index == picList.size() - 1){
            if (isHasPoint){

                this.drawbutton(canvas);

            } else {

                this.drawRightButton(canvas);

            }
        }



    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // While the finger is down, the current page follows the drag and the neighbour on the
        // exposed side fills the gap.
        if (touching){

            if (currentoffset > 0){

                index2 = changeIndex(index - 1);

                draw(picList.get(index),currentoffset,canvas);
                draw(picList.get(index2),currentoffset - width , canvas);

            }else {

                index2 = changeIndex(index +1);

                draw(picList.get(index),currentoffset,canvas);
                draw(picList.get(index2),currentoffset + width , canvas);

            }

            if (isHasPoint){
                drawcircle(canvas);
            }


        }else {

            // "left" follows a rightward swipe: index already points at the previous page, which
            // slides in from the left while the old page, index + 1, slides out to the right.
            if (direction.equals("left")){

                if (currentoffset == 0){//preview move is over

                    reset(canvas);


                    return;

                }else {

                    // Stops when less than one step remains; with width 1080 and speed 60, a
                    // release at 200 moves 260, 320 … 1040, and the next frame resets.
                    if (width - currentoffset < speed){



                        reset(canvas);

                        return;

                    }

                    index2 = changeIndex(index +1);

                    currentoffset += speed;

                    draw(picList.get(index),currentoffset - width,canvas);

                    draw(picList.get(index2),currentoffset,canvas);

                    if (isHasPoint){
                        drawcircle(canvas);
                    }

                }

            }else if (direction.equals("right")){

                if (currentoffset == 0){//preview move is over

                    reset(canvas);

                    return;

                }else {

                    // Mirror of "left": currentoffset is negative and is pushed further negative
                    // until less than one step from -width remains.
                    if (width + currentoffset < speed){


                        reset(canvas);

                        return;

                    }

                    index2 = changeIndex(index - 1);

                    currentoffset -=speed ;

                    draw(picList.get(index),width + currentoffset,canvas);

                    draw(picList.get(index2),currentoffset ,canvas);

                    if (isHasPoint){
                        drawcircle(canvas);
                    }

                }



            }else {

                // The drag fell short, so the page slides back to zero, reusing the index2 chosen
                // in the last drag frame.
                if (currentoffset > 0){

                    if (currentoffset < speed){


                        reset(canvas);

                        return;

                    }

                    currentoffset -= speed;

                    draw(picList.get(index),currentoffset,canvas);

                    draw(picList.get(index2),currentoffset - width , canvas);

                    if (isHasPoint){
                        drawcircle(canvas);
                    }

                }else if (currentoffset < 0){


                    if (currentoffset > -speed){


                        reset(canvas);

                        return;

                    }

                    currentoffset += speed;

                    draw(picList.get(index2),width + currentoffset,canvas);

                    draw(picList.get(index),currentoffset,canvas);

                    if (isHasPoint){
                        drawcircle(canvas);
                    }

                }else {


                    reset(canvas);

                    return;

                }

            }



            // Asks for another frame; the loop ends only when a branch above calls reset and
            // returns.
            invalidate();

        }

    }

    private void draw(Bitmap bitmap ,int strx,Canvas canvas){

        // Each bitmap is stretched into a rect the size of the view, shifted by strx.
        dst1 = new Rect(strx,0,width+strx,height);
        canvas.drawBitmap(bitmap, src, dst1, paint);

    }

    private Bitmap getBitmap(int index){

        if (index < 0){

            return picList.get(picList.size()-1);

        }else if (index == picList.size()){

            return picList.get(0);

        }else {

            return picList.get(index);

        }

    }

    /**
     * Wraps one step past either end: -1 becomes the last index and size becomes 0; other values
     * are returned unchanged.
     */
    private int changeIndex(int index){



        if (index < 0){

            return picList.size()-1;

        }else if (index == picList.size()){

            return  0;

        }else {

            return index;

        }


    }

    /**
     * Replaces all pages with bitmaps decoded from the given resource ids; a null or empty list
     * leaves the current pages in place.
     */
    public void addPicture(List<Integer> id){

        if (id == null || id.size() <= 0){return;}

        picList = new ArrayList<>();

        for (int i:id){

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), i);
            picList.add(bitmap);

        }

        // The source rect comes from the first image only, so every page is drawn using that
        // image's dimensions.
        src = new Rect( 0,0,picList.get(0).getWidth(),picList.get(0).getHeight() );



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        Log.i(TAG, "onMeasure: "+ width+":"+height);

        clist = new ArrayList<>();

        // Wider views move faster per frame, 150 instead of 60, so the slide does not take longer.
        speed = width < 1100 ? 60:150;

        distance = width/7;

        // Dot radius 10 and gap 60 are fixed, and the gap does not depend on the width-based
        // distance field.
        addcircle(10,picList.size(),60);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void onclickback(Rollback rb){

        this.rback = rb;

    }

    private int getTextLeng(String text,Paint mpaint)
    {
        return (int) mpaint.measureText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:

                // The button exists only on the last page, so a click can only begin there.
                if (index == picList.size() - 1){

                    preclick(event.getX(),event.getY());

                }

                touching = true;

                // Zeroing the offset here also interrupts any slide still running from the
                // previous release.
                currentoffset = 0;

                origin = (int) event.getX();

                return true;

            case MotionEvent.ACTION_MOVE:

                if (click){

                    return true;

                }


                // Without circulation, a rightward drag on the first page or a leftward drag on
                // the last page is swallowed while the offset is still on that side.
                if (!iscirculation){



                    if (index == 0 && event.getX() - origin > 0 && currentoffset >= 0){

                        return true;

                    }

                    if (index == (picList.size() - 1) && event.getX() - origin < 0 && currentoffset <= 0){

                        return true;

                    }

                }

                // The offset is measured from the ACTION_DOWN position, not from the previous
                // move.
                currentoffset = (int) event.getX() - origin;

                invalidate();

                break;

            case MotionEvent.ACTION_UP:

                // The click fires only if the finger lifts inside the same bounds where it went
                // down.
                if (click){

                    if (isclick( event.getX(),event.getY())){
                        rback.click(0);
                    }


                    click = false;

                    return true;

                }


                // Defaults to snapping back unless the drag passed distance.
                direction = "null";

                // Example with width 1080 and distance 154: a release at -200 moves to the next
                // page and slides "right", while one at -100 snaps back.
                if (currentoffset < 0){

                    if ( -currentoffset > distance ){

                        index = changeIndex(index + 1);

                        direction = "right";

                    }

                }else {

                    if (currentoffset > distance){

                        index = changeIndex(index - 1);

                        direction = "left";


                    }

                }

                touching = false;

                invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:

                // Cancelling clears any pending click and lets onDraw snap the page back to zero.
                click = false;

                direction = "null";

                touching = false;

                invalidate();

                break;

            default:

                // Other actions are reported as unhandled.
                return false;
        }


        return true;
    }

    /**
     * True shows the dots with the centred bottom button; false hides the dots and uses the
     * top-right button instead.
     */
    public void setHasPoint(boolean hasPoint) {

        this.isHasPoint = hasPoint;

    }
}
