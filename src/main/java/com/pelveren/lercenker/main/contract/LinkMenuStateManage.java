/*
 * A process-wide singleton wraps each posted LinkMenu in a Change with an increasing sequence
 * number, and one LiveData holds the latest. Each observer remembers the sequence current when it
 * subscribed and forwards only later changes, which skips the value LiveData replays to a new
 * observer.
 */
package com.pelveren.lercenker.main.contract;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pelveren.open.link.LinkMenu;

/**
 * Tells the preview which camera setting the menu has just changed. Observers get only the changes
 * posted after they start observing (an observer added again on onStart gets no old change).
 */
public class LinkMenuStateManage {

    private static final LinkMenuStateManage INSTANCE = new LinkMenuStateManage();

    private final MutableLiveData<Change> mChanges = new MutableLiveData<>();
    private long mSequence = 0;

    public static LinkMenuStateManage getInstance() {
        return INSTANCE;
    }

    public void observeLinkMenuState(LifecycleOwner owner, Observer<LinkMenu> observer) {
        Change last = mChanges.getValue();
        // A last change with sequence 5 gives since 5, so the replayed change 5 is skipped and
        // change 6 is forwarded; with no change yet, since is 0 and every change passes.
        long since = last == null ? 0 : last.sequence;
        mChanges.observe(owner, change -> {
            if (change != null && change.sequence > since) {
                observer.onChanged(change.menu);
            }
        });
    }

    public void removeCommandStateObserver(LifecycleOwner owner) {
        mChanges.removeObservers(owner);
    }

    /**
     * Synchronized so concurrent calls never share a sequence number; off the main thread
     * postValue is used, and several posts made before it dispatches reach observers only as the
     * last.
     */
    public synchronized void postValue(LinkMenu menu) {
        Change change = new Change(++mSequence, menu);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mChanges.setValue(change);
        } else {
            mChanges.postValue(change);
        }
    }

    private static final class Change {
        final long sequence;
        final LinkMenu menu;

        Change(long sequence, LinkMenu menu) {
            this.sequence = sequence;
            this.menu = menu;
        }
    }
}
