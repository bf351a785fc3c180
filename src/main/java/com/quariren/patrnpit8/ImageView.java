/*
 * Shows either a splash image with "start from the menu" text, or a pattern drawn by the pattern
 * object at a zoom level with a cm or inch grid and scale numbers. onTouchEvent and onDraw share
 * the zoom factor mEnlargeTimes, the pattern centre mDispCpt and the draw offset moffset. Touch
 * changes that state and requests a redraw, and onDraw reads it. One finger drags to pan, a short
 * tap zooms in one step, a two-finger pinch zooms in or out, and touching the corner icon returns
 * to zoom 1. onDraw sets the corner icon rectangle that touches are tested against.
 */
package com.quariren.patrnpit8;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quariren.pattern.pattern;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageView extends View {

    /**
     * These bitmaps are static, so all instances share them. Each constructor call decodes them
     * again and replaces the shared references.
     */
    private static Bitmap image,imgzoom,imgrestore,imgDesign,imgUpward;
    /**
     * The pattern is static and shared by all instances. While it is null, onDraw shows only the
     * splash screen.
     */
    private static pattern	mPtn = null;
    private Rect	mImgRect1 = new Rect();
    /**
     * Width and height are refreshed from the canvas on every onDraw. mUnit 0 labels the grid in
     * cm; 1 scales the cm interval by 2.54 and labels it in inches.
     */
    private static int		mWide,mHigh,mUnit;
    /**
     * mDispCpt is the screen point of the pattern centre at the current zoom. moffset is mDispCpt
     * minus half the view size times the zoom, and is passed to allflush as the drawing offset.
     */
    private Point 	mDispCpt = new Point(0,0) , moffset = new Point(0,0); //中心点の求め方
    /**
     * Zoom factor, starting at 1. Pinch keeps it between 1 and 9, and a tap can take it up to 10.
     */
    private int		mEnlargeTimes;
    /**
     * Down and up positions, indexed by pointer id 0 or 1. mptd[1].x above 10 is taken to mean
     * that a second finger went down.
     */
    private PointF  mptd[],mptu[];
    /**
     * mMoved is set once a drag has panned, so the following ACTION_UP does not zoom.
     */
    private static boolean	mMoved,mGraded; //タッチして移動中かどうか,グレーディングしているか
    private boolean	bmJapanese=false;

    //--- 描画用の作業変数
    private Rect  src = new Rect();
    private Rect  dst = new Rect( );
    private Point d = new Point(0,0);
    /**
     * Glyph width buffer for the grid title; the titles are 11 characters long.
     */
    private float fchar[] = new float[16];

    /**
     * Decodes every icon and the default design image from resources, then resets the touch state.
     */
    public ImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(0xffffffff); //白
        Resources res = context.getResources();
        image = BitmapFactory.decodeResource(res,R.drawable.icon);
        imgzoom = BitmapFactory.decodeResource(res,R.raw.zoom);
        imgrestore = BitmapFactory.decodeResource(res,R.raw.restore);
        imgDesign = BitmapFactory.decodeResource(res,R.raw.quariren);
        imgUpward = BitmapFactory.decodeResource(res,R.raw.upward);

        initialize();
    }

    private void initialize() {
        mEnlargeTimes = 1;
        mptd = new PointF[2];
        mptu = new PointF[2];
        mptd[0] = new PointF();
        mptd[1] = new PointF();
        mptu[0] = new PointF();
        mptu[1] = new PointF();
        initPoint();
        setFocusable( true );
        setFocusableInTouchMode(true);
    }


    /**
     * Recycles the bitmaps and drops the arrays and points. onDraw and onTouchEvent use these
     * fields, so the view must not draw or take touches after this call.
     */
    public void onEndImageView() {
        mptd = null;
        mptu = null;
        image.recycle();
        imgzoom.recycle();
        imgrestore.recycle();
        imgDesign.recycle();
        imgUpward.recycle();
        mPtn = null;
        mDispCpt = null;
        moffset = null;
    }

    /**
     * Loads a JPEG next to a ".dat" file. For example, "/x/p.dat" becomes "/x/p.jpg", and any text
     * after ".dat" is cut off. If decoding fails, the previous design image is kept. File errors
     * are printed and swallowed. No redraw is requested here.
     */
    public void changeImage(String filePath) {
        try{
            int vl = filePath.indexOf(".dat");
            if (vl > 0) {
                filePath = filePath.substring(0, vl) + ".jpg";
            }
            InputStream files = new FileInputStream(filePath);         //ファイルを読みだします
            InputStream streams = new BufferedInputStream(files);    //ファイルを読みだすためのデータフォーマットを設定
            Bitmap decoded = BitmapFactory.decodeStream(streams);              //ビットマップを保存します
            if (decoded != null) imgDesign = decoded;
            files.close();
            streams.close();
        }catch(FileNotFoundException er){
            er.printStackTrace();

        }catch(IOException er){
            er.printStackTrace();
        }
    }

    /**
     * Zeroing both slots makes the "second finger" test on mptd[1].x false until
     * ACTION_POINTER_DOWN records one.
     */
    private void initPoint() {
            mptd[0].x = 0;
            mptd[0].y = 0;
            mptd[1].x = 0;
            mptd[1].y = 0;
            mptu[0].x = 0;
            mptu[0].y = 0;
            mptu[1].x = 0;
            mptu[1].y = 0;
    }
    /**
     * Changing the unit also resets the zoom to 1.
     */
    public void setUnit(int mode) {
        mUnit = mode;
        mEnlargeTimes = 1;
    }

    protected void onDraw( Canvas canvas ) {
        mHigh = canvas.getHeight();
        mWide = canvas.getWidth();
        int iw,ih;
        int iWide = 320;
        int small = mWide;
        if (mWide > mHigh) {
            small = mHigh;
        }
        // Text scale grows at a quarter of the screen's ratio to 320 px. For example, a shorter
        // side of 720 gives (2.25-1)/4+1 = 1.3125.
        float scaleX = ((float)small/iWide-1.0f)/4.0f + 1.0f;

        iw=imgzoom.getWidth();
        ih=imgzoom.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);

        // Only at zoom 1 is the view recentred and the corner icon rectangle placed at the
        // bottom-left with the zoom icon's size. At other zooms, the rectangle from the last
        // zoom-1 draw stays in use.
        if (mEnlargeTimes == 1) {
            mDispCpt.x = mWide / 2;
            mDispCpt.y = mHigh / 2;
            moffset.x = 0;
            moffset.y = 0;
            mImgRect1.left = 0 ;
            mImgRect1.top = mHigh - ih;
            mImgRect1.right = iw;
            mImgRect1.bottom = mHigh;
        }

        //----- パターンがなければ"QuariRen"だけを表示し、終了する
        if (mPtn == null) {
            int imgx=imgDesign.getWidth();
            int imgy=imgDesign.getHeight();

            src.left = 0;
            src.top  = 0;
            src.right  = imgx;
            src.bottom   = imgy;
            // Fits the design image to 70% of the shorter side and keeps its aspect ratio. For
            // example, a 1080-wide portrait view gives a width of 756.
            if (mHigh > mWide) {
                iw = (int)((mWide * 0.7));
                ih = (int)(iw*((float)imgy/imgx));
            } else {
                ih = (int)((mHigh * 0.7));
                iw = (int)(ih*((float)imgx/imgy));
            }
            // Each zoom step enlarges the splash image by 20%, so zoom 3 gives a factor of 1.4.
            imgx=(int)(iw*(1+(double)(mEnlargeTimes-1)*0.2));
            imgy=(int)(ih*(1+(double)(mEnlargeTimes-1)*0.2));
            int ofx=(mWide-imgx)/2;
            int ofy=(mHigh-imgy-20)/2;
            dst.left = ofx;
            dst.top  = ofy;
            dst.right  = ofx+imgx;
            dst.bottom   = ofy+imgy;
            canvas.drawBitmap(imgDesign,src,dst,null);
            // -------- Patrnpitの表示 ----------
            if (Build.VERSION.SDK_INT > 18) {
                canvas.drawBitmap(imgUpward, mWide - imgUpward.getWidth(), 0.0f, null);
            }
            paint.setStrokeWidth(2.0f);
            paint.setTextSize(mWide / 24);
            paint.setColor(Color.DKGRAY);
            if (!bmJapanese) {
                // The text is drawn in dark grey, then in green 2 px up and left, which gives a
                // shadow.
                canvas.drawText("Start with the menu!!", mWide / 6, mHigh / 40, paint);
                paint.setColor(Color.GREEN);
                canvas.drawText("Start with the menu!!", mWide / 6 - 2, mHigh / 40 - 2, paint);

                // The translate and rotate are undone in reverse order, so the canvas returns to
                // its earlier state.
                canvas.translate(mWide * scaleX / 10.0f, mHigh / 3);
                canvas.rotate(-10.8f);
                paint.setTextSize(36.0f * scaleX);
                paint.setColor(Color.MAGENTA);
                canvas.drawText("Patrnpit makes",0,0, paint);
                canvas.drawText("the patterns fitting you.",0,40*scaleX, paint);
                canvas.rotate(10.8f);
                canvas.translate(-mWide * scaleX / 10.0f, -(mHigh / 3));
            } else {
                canvas.drawText("メニューから始めましょう！.", mWide / 8, mHigh / 40, paint);
                paint.setColor(Color.GREEN);
                canvas.drawText("メニューから始めましょう！.", mWide / 8 - 2, mHigh / 40 - 2, paint);
            }
            return;
        }

        paint.setStyle(Paint.Style.STROKE);

        // The full virtual size of the pattern at this zoom; the pattern draws itself at this
        // size, shifted by moffset.
        d.x = mWide*mEnlargeTimes ;
        d.y = mHigh*mEnlargeTimes ;

        mPtn.allflush(canvas,d,moffset,0,false);

        //--- 単位ごとの線の間隔を求める
        float t = mPtn.GetIntervalPerCm();
        if (mUnit == 1) t *= 2.54;
        int gn = 1;
        String ustr;
        if (mEnlargeTimes == 1) {
            t *= 5;
            gn = 5;
            ustr= mUnit==0 ? "5cm":"5in";
        } else {
            ustr= mUnit==0 ? "1cm":"1in";
        }
        float txtSize = mHigh/32;
        // Grid origin in screen pixels; lines are laid out at whole multiples of t from it.
        Point gbase = mPtn.GetGBasePt();
        int   xs = gbase.x;
        int   ys = gbase.y;
        int w=0;
        String title;
        paint.setColor(Color.argb(255,255,0,0));
        paint.setTextSize(txtSize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        if (mGraded == false) {
            title = "*original* ";
        } else {
            title = "*your size*";
        }
        // Adds up the glyph widths so that ".grid:" starts right after the title.
        w = paint.getTextWidths(title,fchar);
        iw = 0;
        for (int i = 0;i < w;i++) {
            iw = iw + (int)fchar[i];
        }
        canvas.drawText(title, mWide/3, txtSize+2, paint);

        paint.setColor(Color.BLUE);
        canvas.drawText(".grid:"+ustr, mWide/3+iw, txtSize+2, paint);
        paint.setTextSize(12);   //目盛り文字の大きさ
        paint.setStrokeWidth(1);   //目盛り線幅は１ pixel
        paint.setColor(Color.GRAY);

        // Starts at -ys/t so the first line is at or above the top edge, and stops once past the
        // bottom. For example, with ys=300 and t=100, i starts at -3 (y=0, not drawn). A label is
        // drawn where gn*i is a multiple of 5: every line at zoom 1, every fifth line otherwise.
        for (int i =  (int)(-ys/t); ;i++) {
            int y = ys + (int)(i * t);
            if ( y > mHigh) break;
            if ( y > 0 ) {
                canvas.drawLine(0, y, mWide, y, paint );
                // Above zoom 4, a dashed line marks each half step.
                if (mEnlargeTimes > 4) drawDashLine(canvas, true, y+(int)t/2, paint);
                int wy = gn * i;
                if (wy % 5 == 0) {
                    canvas.drawText(Integer.toString(wy), mWide - 30, y, paint);
                }
            }
        }
        for (int i = (int)(-xs/t); ;i++) {
            int x = xs + (int)(i * t);
            if (x > mWide) break;
            if (x > 0) {
                canvas.drawLine( x, 0, x, mHigh, paint );
                if (mEnlargeTimes > 4) drawDashLine(canvas,false, x+(int)t/2, paint);
                int wx = gn * i;
                if (wx % 5 == 0) {
                    // Column numbers sit at the vertical middle of the corner icon's rectangle.
                    canvas.drawText(Integer.toString(wx), x, (mImgRect1.top + mImgRect1.bottom)/2, paint);
                }
            }
        }
        // The corner shows the zoom icon at zoom 1 and the restore icon at any other zoom.
        if (mEnlargeTimes == 1) canvas.drawBitmap(imgzoom,0,mImgRect1.top,null);
        else canvas.drawBitmap(imgrestore,0,mImgRect1.top,null);
    }
    /**
     * Draws every other segment of length mWide/64. type true draws horizontally at y=line; false
     * draws vertically at x=line, with the same segment length.
     */
    private  void drawDashLine(Canvas canvas,boolean type,int line,Paint paint) {
        int   unit = mWide / 64;
        int i=0;
        if (type == true) {
            while (mWide >= i * unit) {
                canvas.drawLine(i*unit,line,(i+1)*unit,line,paint);
                i = i + 2;
            }
        } else {
            while (mHigh >= i * unit) {
                canvas.drawLine(line,i*unit,line,(i+1)*unit,paint);
                i = i + 2;

            }
        }
    }
    //------ パターンのデータを設定
    public void setPattern(pattern ptn) {
        // A new pattern always starts at zoom 1.
        mPtn = ptn;
        mEnlargeTimes = 1;
    }
    public void setGradingMode(boolean mode) {
        mGraded = mode;
    }
    public void setLanguage(boolean language) {
        bmJapanese = language;
    }
    /**
     * Uses the sum of the absolute x and y differences, not the straight-line distance.
     */
    private  float dist2pts(PointF p1,PointF p2 ) {
        float dx,dy;
        dx = p1.x - p2.x;
        dy = p1.y - p2.y;
        return (Math.abs(dx) + Math.abs(dy));
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only pointer ids 0 and 1 fit the point arrays; any other pointer is consumed and
        // ignored.
        int   index = motionEvent.getActionIndex();
        int   pointerId = motionEvent.getPointerId(index);
        if (pointerId > 1) return true ;
        int px = (int)motionEvent.getX(index);
        int py = (int)motionEvent.getY(index);
        boolean flush = false;
        float   nd,sd;

        // Any action inside the corner icon rectangle resets the zoom. onDraw then recentres the
        // view because the zoom is 1.
        if ((py > mImgRect1.top)&&(py < mImgRect1.bottom)&&(px > mImgRect1.left)&&(px < mImgRect1.right)) {
            if (mEnlargeTimes != 1) {
                mEnlargeTimes = 1;
                flush = true;
            }
        } else
            switch( motionEvent.getAction()&MotionEvent.ACTION_MASK )
        {
            case MotionEvent.ACTION_DOWN:
                initPoint();
                mptd[pointerId].x = px;
                mptd[pointerId].y = py;
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mptd[pointerId].x = px;
                mptd[pointerId].y = py;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mptu[pointerId].x = px;
                mptu[pointerId].y = py;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a second finger is recorded, moves do not pan.
                if (mptd[1].x > 10) break;
                // moffset holds the finger's travel since the anchor point for a moment. Panning
                // starts only past 20 px. Then the centre shifts, moffset is rebuilt from it, and
                // the anchor moves to the finger.
                moffset.x = (int)mptd[pointerId].x - px;        	//移動量
                moffset.y = (int)mptd[pointerId].y - py;
                if (Math.abs(moffset.x) > 20 || Math.abs(moffset.y) > 20) {
                    mMoved = true;
                    mDispCpt.x -= moffset.x;
                    mDispCpt.y -= moffset.y;
                    moffset.x = mDispCpt.x - (mWide/2)*mEnlargeTimes;
                    moffset.y = mDispCpt.y - (mHigh/2)*mEnlargeTimes;
                    flush = true;
                    mptd[pointerId].x = px;        	//移動量
                    mptd[pointerId].y = py;
                }
                break;
            case MotionEvent.ACTION_UP:
                // No zoom at 10 or more, or after a drag.
                if (mEnlargeTimes >= 10) break;
                if (mMoved) break;
                // Pinch: compares the finger spread at down with the spread at up. The other
                // finger's up point was stored at ACTION_POINTER_UP. A difference over 50 px zooms
                // in if the fingers spread apart, and out if they came together.
                if (mptd[1].x > 10) {
                    mptu[pointerId].x = px;
                    mptu[pointerId].y = py;
                    nd=dist2pts(mptd[0],mptd[1]);
                    sd=dist2pts(mptu[0],mptu[1]);
                    if (Math.abs(nd-sd) > 50) {
                        boolean up = false;
                        if (nd < sd) {
                            mEnlargeTimes++;
                            up = true;
                        } else {
                            mEnlargeTimes--;
                        }
                        if (mEnlargeTimes < 1) mEnlargeTimes = 1;
                        if (mEnlargeTimes > 9) mEnlargeTimes = 9;
                        px=(int)(mptd[0].x+mptd[1].x)/2;
                        py=(int)(mptd[0].y+mptd[1].y)/2;
                        if (mEnlargeTimes == 1) {
                            moffset.x = 0; moffset.y = 0;
                        } else if (up) {
                            // The pinch midpoint's distance from the centre is scaled by n/(n-1).
                            // For example, going from 1 to 2 with a gap of 100 makes it 200, and
                            // the centre is placed that far from the midpoint.
                            moffset.x = (px - mDispCpt.x) * mEnlargeTimes / (mEnlargeTimes - 1);
                            moffset.y = (py - mDispCpt.y) * mEnlargeTimes / (mEnlargeTimes - 1);
                        } else {
                            // When zooming out, the gap is scaled by (n-1)/n. For example,
                            // reaching 2 with a gap of 90 gives 45.
                            moffset.x = (px - mDispCpt.x) * (mEnlargeTimes - 1) / mEnlargeTimes;
                            moffset.y = (py - mDispCpt.y) * (mEnlargeTimes - 1) / mEnlargeTimes;
                        }
                        mDispCpt.x = (px - moffset.x);
                        mDispCpt.y = (py - moffset.y);

                        // Turns the new centre back into the offset that allflush expects.
                        moffset.x = mDispCpt.x - (mWide / 2) * mEnlargeTimes;
                        moffset.y = mDispCpt.y - (mHigh / 2) * mEnlargeTimes;
                        postInvalidate(); // 画面の更新
                    }
                } else {  //一点のとき
                    // One finger: a travel of 30 px or less in each direction counts as a tap and
                    // zooms in one step around the tap point.
                    moffset.x = (int)mptd[pointerId].x - px;        	//移動量
                    moffset.y = (int)mptd[pointerId].y - py;
                    if (Math.abs(moffset.x) <= 30 && Math.abs(moffset.y) <= 30) { //移動が小さければタップとして拡大
                        mEnlargeTimes++;
                        if (mEnlargeTimes == 1) {
                            moffset.x = 0;
                            moffset.y = 0;
                        } else {
                            // For example, going from 2 to 3 with the tap 60 px from the centre:
                            // 60*3/2 = 90.
                            moffset.x = (px - mDispCpt.x) * mEnlargeTimes / (mEnlargeTimes - 1);
                            moffset.y = (py - mDispCpt.y) * mEnlargeTimes / (mEnlargeTimes - 1);
                        }
                        mDispCpt.x = (px - moffset.x);
                        mDispCpt.y = (py - moffset.y);
                        moffset.x = mDispCpt.x - (mWide / 2) * mEnlargeTimes;
                        moffset.y = mDispCpt.y - (mHigh / 2) * mEnlargeTimes;
                        postInvalidate(); // 画面の更新
                    }
                }
                break;
        }
        if (flush == true) {
            // Redraws the whole view after a pan or a reset from the corner icon.
            invalidate(0, 0, mWide, mHigh);
        }
        return true;
    }
}
