/*
 * Dim overlay that slides its first child in and out. show and hide fade this layout's alpha and
 * translate the child by one child height, both over 200 ms. Visibility and the shown flag change
 * only in this view's own animation callbacks: onAnimationStart makes the overlay visible before a
 * show, and onAnimationEnd hides it after a hide and flips shown. The child must exist, because
 * onFinishInflate captures it and both animations use it.
 */
package com.youzan.meiye.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.youzan.meiye.common.CommonResources;

/**
 * 带动画的ShadowLayout
 */
public class ShadowAnimLayout extends RelativeLayout {
    private static final int shadowColor = Color.parseColor("#80000000");
    private boolean shown;
    private View contentView;
    private AnimListener animListener;
    private Context context;
    /**
     * Read from the reverse attribute. When true, the child slides from and to below rather than
     * above, and it is pinned to the parent's bottom.
     */
    private boolean reverse = false;

    public ShadowAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    @TargetApi(21)
    public ShadowAnimLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * Besides reading reverse, this sets the starting state: shadow background, INVISIBLE, and a
     * click handler so a tap on the overlay hides it.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, CommonResources.styleable.ShadowAnimLayout);
        reverse = a.getBoolean(CommonResources.styleable.ShadowAnimLayout_reverse, false);
        a.recycle();
        setBackgroundColor(shadowColor);
        setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        // Does nothing while already shown. shown itself flips only when this view's alpha
        // animation ends, not when the call is made.
        if (!shown) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            startAnimation(alphaAnimation);

            // The child starts one full child height above its place (below it when reverse) and
            // slides to 0; RELATIVE_TO_SELF measures by the child's own size.
            TranslateAnimation translateAnimation
                    = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    reverse ? 1 : -1,
                    Animation.RELATIVE_TO_SELF,
                    0);
            translateAnimation.setDuration(200);
            contentView.startAnimation(translateAnimation);
        }
    }

    public void hide() {
        if (shown) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            startAnimation(alphaAnimation);

            TranslateAnimation translateAnimation
                    = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    reverse ? 1 : -1);
            translateAnimation.setDuration(200);
            contentView.startAnimation(translateAnimation);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // shown still holds the pre-animation state here, so true means a hide just finished. The
        // alpha animation does not fill after, so without INVISIBLE the overlay would snap back to
        // full opacity.
        if (shown) {
            setVisibility(INVISIBLE);
            if (animListener != null) {
                animListener.onAnimationHidden();
            }
        }
        // Flipped on every end of this view's own animation, so each show or hide that runs
        // toggles it once.
        shown = !shown;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // Made visible before the fade-in runs; otherwise the alpha animation would play on an
        // invisible view.
        if (!shown) {
            setVisibility(VISIBLE);
            if (reverse) {
                // Pins the child to the bottom edge each time a reverse show starts, so its slide
                // from below ends flush with the bottom.
                LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                contentView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is animated, and show and hide dereference it, so the layout needs
        // at least one inflated child.
        contentView = getChildAt(0);
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Fired only after a hide completes; no callback reports a finished show.
     */
    public interface AnimListener {
        void onAnimationHidden();
    }
}
