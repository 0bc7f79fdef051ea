/*
 * Callback interface that asks implementers to display the given Page through showPage.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.PagerIntent.Page;

public interface PagerListener {

    void showPage(Page page);

}
