/*
 * The layout is inflated once in the constructor; a caller then sets the scale with setScreenWidth
 * and the direction with setSinAndCos, fills head, name and first distance with setOwerEquBean,
 * and moves the marker with later setDistance calls. Until setScreenWidth and setSinAndCos have
 * run, width and angle are zero, so setDistance produces no movement. Every move goes through
 * changePositionWithAnimator, which animates from the current translation.
 */
package com.telvivo.anxincircle.android.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;

/**
 * Slave marker on the parent's radar: pushed from its start along the angle given by
 * setSinAndCos, by an amount proportional to the distance. Distance and battery readings are
 * written into the held bean.
 */
public class ParentSlaveDeviceView extends FrameLayout {

    private ImageView imageView;
    private TextView distanceView;
    private TextView nameView;

    private int mDistance;
    private int mScreenWidth;

    private float msin;
    private float mcos;

    /**
     * The distance that maps to half the screen width; larger readings are clamped to it.
     */
    private double mMaxLength = 60.0;

    private OwerEquBean mOwerEquBean;

    public ParentSlaveDeviceView(Context context) {
        this(context, null);
    }

    public ParentSlaveDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View convertView = inflate(getContext(), R.layout.widget_slave_device_teacher, this);
        imageView = Views.find(convertView, R.id.img_slave_head);
        distanceView = Views.find(convertView, R.id.tv_slave_distance);
        nameView = Views.find(convertView, R.id.tv_slave_name);
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    /**
     * Direction of the marker, in degrees.
     */
    public void setSinAndCos(double degrees) {
        double radians = Math.toRadians(degrees);
        msin = (float) Math.sin(radians);
        mcos = (float) Math.cos(radians);
    }

    /**
     * Changes under 3 do not move the marker once a nonzero distance is set, and the move is
     * capped at 60.
     */
    public void setDistance(int distance) {
        if (mOwerEquBean != null) {
            mOwerEquBean.distance = distance;
        }
        distanceView.setText(distance + "m");
        // The first reading always moves the marker; after that, at 30, a new 32 only updates the
        // label and the bean.
        if (mDistance != 0 && Math.abs(distance - mDistance) < 3) {
            return;
        }
        mDistance = distance > mMaxLength ? (int) mMaxLength : distance;
        // Fraction of the cap times half the width: width 1080 and distance 30 give 30 / 60 * 540
        // = 270 pixels; anything from 60 up gives 540.
        float translation = (int) (((float) mDistance / mMaxLength) * (mScreenWidth / 2));
        // Screen y grows downward, so 90 degrees (sin 1, cos 0) moves the marker straight down.
        changePositionWithAnimator(this, mcos * translation, msin * translation);
    }

    public void setBattery(int battery) {
        if (mOwerEquBean != null) {
            mOwerEquBean.battery = battery;
        }
    }

    public void setOwerEquBean(OwerEquBean owerEquBean) {
        this.mOwerEquBean = owerEquBean;
        // The bean is dereferenced at once, so it must not be null; the label shows the safe
        // distance until a reading arrives.
        ImageDisplayUtil.displayImage(mOwerEquBean.equHead, imageView);
        nameView.setText(mOwerEquBean.equNickname);
        distanceView.setText(mOwerEquBean.safeDistance + "m");
    }

    public OwerEquBean getOwerEquBean() {
        return mOwerEquBean;
    }

    public void changePositionWithAnimator(View view, float toX, float toY) {
        // Starting from the current translation lets a new move continue from wherever the
        // previous animation left off.
        final float oldX = view.getTranslationX();
        final float oldY = view.getTranslationY();
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX", oldX, toX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", oldY, toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }
}
