package com.garnelix.logiux.newjackcity.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.garnelix.logiux.newjackcity.R;

/**
 * System animation durations, and bookkeeping of the animator currently driving a view (kept in
 * the view's tags, with the target values it animates to), so callers can find, compare, replace
 * or stop it.
 */
public class AnimUtils {

    private AnimUtils() {
    }

    public static int getAndroidLongAnimationTime(Resources resources) {
        return resources.getInteger(android.R.integer.config_longAnimTime);
    }

    public static int getAndroidLongAnimationTime(Context context) {
        return getAndroidLongAnimationTime(context.getResources());
    }

    public static int getAndroidShortAnimationTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static void attacheAnimatorToView(View view, Animator animator) {
        attacheAnimatorToView(view, animator, null);
    }

    /**
     * Records animator as the one driving view, with the values it animates to.
     */
    public static void attacheAnimatorToView(View view, Animator animator, Object[] values) {
        view.setTag(R.id.anim_utils_animator, animator);
        view.setTag(R.id.anim_utils_animator_values, values);
    }

    public static Animator getAnimator(View view) {
        Object animator = view.getTag(R.id.anim_utils_animator);
        return animator instanceof Animator ? (Animator) animator : null;
    }

    public static Object[] getAnimatorValue(View view) {
        Object values = view.getTag(R.id.anim_utils_animator_values);
        return values instanceof Object[] ? (Object[]) values : null;
    }

    /**
     * Forgets animator, unless another animator has been attached to view since.
     */
    public static void detachAnimatorFromView(View view, Animator animator) {
        if (view.getTag(R.id.anim_utils_animator) == animator) {
            view.setTag(R.id.anim_utils_animator, null);
            view.setTag(R.id.anim_utils_animator_values, null);
        }
    }

    /**
     * Cancels the attached animator and any property or view animation running on view.
     */
    public static void stopAnimation(View view) {
        Animator animator = getAnimator(view);
        if (animator != null) {
            animator.cancel();
            detachAnimatorFromView(view, animator);
        }
        view.animate().cancel();
        view.clearAnimation();
    }
}
