/*
 * Tracks a fragment's lifecycle and transition-animation phase in a single State value. The state
 * becomes ADDED when the view is created and REMOVED when it is destroyed. Enter animations move
 * it through OPENING to OPENED, and exit animations through CLOSING to CLOSED. Every change goes
 * through setState, which records the value and then iterates over the listener queue.
 */
package com.fenlerix.android.n3.view.component;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;

import eu.rennorex.fragment.RennoRexFragment;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CustomFragment extends RennoRexFragment {

    public enum State {
        INIT, ADDING, ADDED, OPENING, OPENED, CLOSING, CLOSED, REMOVING, REMOVED
    }

    private ConcurrentLinkedQueue<Object> listeners;
    /**
     * Starts at INIT. This class never sets ADDING or REMOVING itself.
     */
    private State state = State.INIT;

    final void setState(State newState) {
        this.state = newState;
        if (listeners != null) {
            for (Object listener : listeners) {

            }
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        AnimatorSet animatorSet = null;
        // A nextAnim of 0 means no animation resource: null is returned and no animation-driven
        // state change happens. Any other resource must inflate to an AnimatorSet, or the cast
        // fails.
        if (nextAnim != 0) {
            animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                    if (enter) {
                        setState(State.OPENING);
                    } else {
                        setState(State.CLOSING);
                    }
                }
                @Override
                public final void onAnimationRepeat(Animator animator) {}
                @Override
                public final void onAnimationEnd(Animator animator) {
                    if (enter) {
                        setState(State.OPENED);
                    } else {
                        setState(State.CLOSED);
                    }
                }
                // A cancelled animation counts as finished, so the state still settles on OPENED
                // or CLOSED.
                @Override
                public final void onAnimationCancel(Animator animator) {
                    if (enter) {
                        setState(State.OPENED);
                    } else {
                        setState(State.CLOSED);
                    }
                }
            });
        }

        return animatorSet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setState(State.ADDED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setState(State.REMOVED);
    }
}
