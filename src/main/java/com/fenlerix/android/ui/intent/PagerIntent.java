/*
 * Holds only the Page enum and adds no constructor or extras. The string that getPage returns for
 * each page matches the constant's own name.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class PagerIntent extends Intent {

    public enum Page {
        COYOTE("COYOTE"),
        AR("AR"),
        NAV("NAV"),
        UNDEFINED("UNDEFINED");

        private String page;

        Page(String page) {
            this.page = page;
        }
        public final String getPage() {
            return page;
        }
    }


}
