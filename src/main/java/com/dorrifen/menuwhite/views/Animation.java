/*
 * Each constant bundles four anim resource ids in the order enter, exit, pop enter, pop exit, the
 * same order FragmentTransaction.setCustomAnimations takes. The getters hand them out unchanged.
 * The values are fixed at compile time and shared by every caller.
 */
package com.dorrifen.menuwhite.views;

import com.dorrifen.menuwhite.R;

/**
 * Enter, exit and back-stack pop animations for activity and fragment transitions.
 */
public enum Animation {
    ACTIVITY_SLIDE(R.anim.activity_slide_in, R.anim.activity_slide_out, R.anim.activity_slide_in, R.anim.activity_slide_out),
    NO_ANIMATION(R.anim.no_animation, R.anim.no_animation, R.anim.no_animation, R.anim.no_animation),
    /**
     * The new screen slides up on entry and slides down only when popped off; the screen beneath
     * does not move either way.
     */
    POP(R.anim.slide_up, R.anim.no_animation, R.anim.no_animation, R.anim.slide_down),
    /**
     * Only the forward step animates; popping back shows no animation.
     */
    POP_NO_BACKSTACK(R.anim.pop_slide_in, R.anim.pop_slide_out, R.anim.no_animation, R.anim.no_animation),
    SLIDE(R.anim.fragment_slide_in_enter, R.anim.fragment_slide_in_exit, R.anim.fragment_slide_out_enter, R.anim.fragment_slide_out_exit),
    /**
     * Has its own forward slides but shares SLIDE's pop pair.
     */
    SLIDE_FASTER(R.anim.slide_in, R.anim.slide_out, R.anim.fragment_slide_out_enter, R.anim.fragment_slide_out_exit);

    private final int animationEnter;
    private final int animationExit;
    private final int animationPopEnter;
    private final int animationPopExit;

    Animation(int animationEnter, int animationExit, int animationPopEnter, int animationPopExit) {
        this.animationEnter = animationEnter;
        this.animationExit = animationExit;
        this.animationPopEnter = animationPopEnter;
        this.animationPopExit = animationPopExit;
    }

    public int getAnimationEnter() {
        return animationEnter;
    }

    public int getAnimationExit() {
        return animationExit;
    }

    public int getAnimationPopEnter() {
        return animationPopEnter;
    }

    public int getAnimationPopExit() {
        return animationPopExit;
    }
}
