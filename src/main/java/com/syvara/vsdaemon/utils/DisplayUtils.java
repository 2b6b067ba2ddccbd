/*
 * Converts between dp, px and a point unit, and positions views by editing the leftMargin and
 * topMargin of their MarginLayoutParams. Each view must therefore use MarginLayoutParams and
 * already be measured. showViewInQuadrant uses getQuadrant to place one view beside another,
 * toward the parent's centre. getDirection classifies a drag, and both moveBy overloads shift a
 * view, optionally clamped inside its parent.
 */
package com.syvara.vsdaemon.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;

public class DisplayUtils {
    public static float dip2px(Context context, float dipValue) {
        // density is pixels per dp, so at density 2.0, 10dp becomes 20px. The result is not
        // rounded.
        float scale = context.getResources().getDisplayMetrics().density;
        return (dipValue * scale);
    }

    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * 磅转像素
     * 输入磅数,返回像素
     *
     * @param pounds 磅数
     * @return 像素单位
     */
    public static float pounds2px(Context context, float pounds) {
        // Points are scaled by 20/9 and then treated as dp. For example, 9 points become 20dp,
        // which is 40px at density 2.
        return dip2px(context, pounds * 20 / 9);
    }

    /**
     * 根据v2所在象限，将v1显示在v2旁边
     */
    public static void showViewInQuadrant(View v2, View v1) {
        View parent = (View) v2.getParent();
        MarginLayoutParams params2 = (MarginLayoutParams) v2.getLayoutParams();
        int x2 = params2.leftMargin + v2.getMeasuredWidth() / 2;
        int y2 = params2.topMargin + v2.getMeasuredHeight() / 2;
        Point c2 = new Point(x2, y2);
        // c1 is the parent's centre and c2 is v2's centre taken from its margins. The quadrant
        // therefore tells which side of the middle v2 lies on.
        Point c1 = new Point(parent.getMeasuredWidth() / 2, parent.getMeasuredHeight() / 2);
        MarginLayoutParams params1 = (MarginLayoutParams) v1.getLayoutParams();
        // v1 goes on v2's corner that faces the centre. In quadrant 1 (upper right) v1 sits left
        // of and below v2, and in quadrant 3 (lower left) it sits right of and above v2.
        switch (getQuadrant(c1, c2)) {
            case 1:
                params1.leftMargin = (params2.leftMargin - v1.getMeasuredWidth());
                params1.topMargin = (params2.topMargin + v2.getMeasuredHeight());
                break;
            case 2:
                params1.leftMargin = (params2.leftMargin + v2.getMeasuredWidth());
                params1.topMargin = (params2.topMargin + v2.getMeasuredHeight());
                break;
            case 3:
                params1.leftMargin = (params2.leftMargin + v2.getMeasuredWidth());
                params1.topMargin = (params2.topMargin - v1.getMeasuredHeight());
                break;
            case 4:
                params1.leftMargin = (params2.leftMargin - v1.getMeasuredWidth());
                params1.topMargin = (params2.topMargin - v1.getMeasuredHeight());
                break;
        }
        v1.setLayoutParams(params1);
        v1.setVisibility(View.VISIBLE);
    }

    public static int getQuadrant(Point center, Point target) {
        int quadrant;
        // Screen y grows downward, so a smaller y means above. A point on a centre line falls to
        // 2, 3 or 4 by the tests below, and the exact centre gives 4.
        if (target.y < center.y) {
            if (target.x > center.x) {
                quadrant = 1;
            } else {
                quadrant = 2;
            }
        } else {
            if (target.x < center.x) {
                quadrant = 3;
            } else {
                quadrant = 4;
            }
        }
        return quadrant;
    }

    public static int getDirection(float x,float y,float moveX ,float moveY){
        int direction;
        // Compares horizontal and vertical travel, and a tie counts as vertical. The result is 3
        // for left, 4 for right, 2 for down and 1 for up. For example, (0,0) to (5,-10) is mostly
        // vertical and upward, so it gives 1, and no movement also gives 1.
        if(Math.abs(moveX-x) > Math.abs(moveY-y)){
            if(moveX -x < 0){
                direction = 3;
            }else{
                direction =4;
            }
        }else{
            if(moveY -y > 0){
                direction =2;
            }else{
                direction =1;
            }
        }
        return direction;
    }

    public static void moveBy(float dx, float dy, View control) {
        View parent = (View) control.getParent();
        MarginLayoutParams params = (MarginLayoutParams) control.getLayoutParams();
        // The float sum is cast back to int, so the fraction is dropped on each move.
        params.leftMargin += dx;
        params.topMargin += dy;
        // Clamps the view so it stays inside the parent. If the view is larger than the parent,
        // the upper bound is negative, and a non-negative margin is set to that negative bound.
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else if (params.leftMargin > (parent.getMeasuredWidth() - control.getMeasuredWidth())) {
            params.leftMargin = (parent.getMeasuredWidth() - control.getMeasuredWidth());
        }
        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if (params.topMargin > (parent.getMeasuredHeight() - control.getMeasuredHeight())) {
            params.topMargin = (parent.getMeasuredHeight() - control.getMeasuredHeight());
        }
        control.setLayoutParams(params);
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system decoration areas that getMetrics leaves out.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static void moveBy(View child, float dx, float dy, boolean autoRestrictInBorder) {
        if (autoRestrictInBorder) {
            moveBy(dx, dy, child);
        } else {
            // With no clamping, the view can move partly or wholly outside its parent.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            params.leftMargin += dx;
            params.topMargin += dy;
            child.setLayoutParams(params);
        }
    }
}
