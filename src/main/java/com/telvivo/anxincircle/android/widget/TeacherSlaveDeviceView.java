/*
 * Shows one device's head image, name and safe distance, and moves itself away from its layout
 * spot along a direction picked at random once. setDistance turns a distance, capped at 60, into a
 * shift of up to half the screen width along that direction, animated over one second. After the
 * first post, a random distance between 30 and 50 is applied. setScreenWidth must run before that,
 * or the shift is zero.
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

import java.util.Random;

public class TeacherSlaveDeviceView extends FrameLayout {

    private ImageView imageView;
    private TextView distanceView;
    private TextView nameView;

    private int mDistance;
    private int mScreenWidth;

    private float msin;
    private float mcos;

    /**
     * Distance at which the view reaches half the screen width. Larger distances are clamped to
     * it.
     */
    private double mMaxLength = 60.0;

    private OwerEquBean mOwerEquBean;

    public TeacherSlaveDeviceView(Context context) {
        this(context, null);
    }

    public TeacherSlaveDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherSlaveDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void initView() {
        View convertView = inflate(getContext(), R.layout.widget_slave_device_teacher, this);
        imageView = Views.find(convertView, R.id.img_slave_head);
        distanceView = Views.find(convertView, R.id.tv_slave_distance);
        nameView = Views.find(convertView, R.id.tv_slave_name);
        setRadomSinAndCos();
        // Posting defers the first move until after construction, giving the caller a chance to
        // call setScreenWidth first.
        convertView.post(new Runnable() {
            @Override
            public void run() {
                setDistance(getRadomDistance());
            }
        });

    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public void setDistance(int distance) {
        // Once a distance is set, changes under 3 are ignored: from 40, a new value of 42 is
        // skipped but 43 applies. mDistance starts at 0, so the first nonzero call always applies.
        if (mDistance != 0 && Math.abs(distance - mDistance) < 3) {
            return;
        }
        mDistance = distance > mMaxLength ? (int) mMaxLength : distance;
        // For example, distance 45 on a 1080-pixel screen gives 45 / 60 * 540 = 405, truncated to
        // int. If mScreenWidth is still 0 the result is 0 and the view doesn't move.
        float translationX = (int) (((float) mDistance / mMaxLength) * (mScreenWidth / 2));
        // x uses cos and y uses sin, so the view always moves along the same direction by
        // translationX pixels.
        changePositionWithAnimator(this, mcos * translationX, msin * translationX);
    }

    /**
     * The label shows the bean's safeDistance, not mDistance. The bean must be non-null.
     */
    public void setOwerEquBean(OwerEquBean owerEquBean) {
        this.mOwerEquBean = owerEquBean;
        ImageDisplayUtil.displayImage(mOwerEquBean.equHead, imageView);
        nameView.setText(mOwerEquBean.equNickname);
        distanceView.setText(mOwerEquBean.safeDistance + "m");
    }


    /**
     * Starts from the current translation, so a call during a running animation continues from
     * where the view is. Both axes move together for 1000 ms.
     */
    public void changePositionWithAnimator(View view, float toX, float toY) {
        final float oldX = view.getTranslationX();
        final float oldY = view.getTranslationY();
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX", oldX, toX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", oldY, toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }


    public void setRadomSinAndCos() {
        Random random = new Random();
        //设置sin值
        float sinIsPositive = random.nextBoolean() ? 1 : -1;
        // nextFloat gives a value in [0, 1), and the random sign puts msin in (-1, 1).
        msin = random.nextFloat() * sinIsPositive;

        float cosIsPositive = random.nextBoolean() ? 1 : -1;
        // Deriving cos from sin makes cos² + sin² = 1, a unit direction. Because msin² < 1, the
        // square root's argument stays positive.
        mcos = (float) Math.sqrt(1 - msin * msin) * cosIsPositive;
    }


    public int getRadomDistance() {

        // nextInt(50) gives 0 to 49, % 21 folds that into 0 to 20, and adding 30 gives 30 to 50.
        // For example, 44 % 21 = 2, giving 32.
        return new Random().nextInt(50) % 21 + 30;
    }
}
