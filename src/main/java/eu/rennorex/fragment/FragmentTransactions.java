package eu.rennorex.fragment;

import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Provides static methods for fragment related actions.
 */
public final class FragmentTransactions {
    /**
     * Executes alrady pending fragment transactions on the main thread.
     *
     * @param manager FragmentManager to be used for execution of pending transactions.
     */
    public static void executePendingTransactions(final FragmentManager manager) {
        final Looper looper = Looper.getMainLooper();
        // When already on the main thread the transactions run synchronously. From any other
        // thread they are only posted, so they have not run yet when this method returns.
        if (looper.equals(Looper.myLooper())) {
            manager.executePendingTransactions();
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    manager.executePendingTransactions();
                }
            });
        }
    }
}
