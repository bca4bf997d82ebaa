// Stand-in for the shelwee UpdateHelper, which MainActivity starts with the new-version hint off and
// auto-install on. This stand-in installs nothing and, with the hint off, has nothing to show, so its
// check does nothing; the drawer's update check (UpdateChecker) is the project's own.
package com.shelwee.update;

import android.content.Context;

public class a_2 {

    /** The update check: nothing to do with the hint off and no installing. */
    public void a() {
    }

    public static class b_2 {

        public b_2(Context context) {
        }

        /** The address of the update description JSON. */
        public b_2 a(String checkUrl) {
            // The address is dropped, so nothing is ever fetched, whereas the library's check
            // reads the update JSON from it.
            return this;
        }

        /** Whether a new version would be installed; this stand-in never installs. */
        public b_2 a(boolean autoInstall) {
            return this;
        }

        /** Whether a newer version is announced; the project turns this off. */
        public b_2 b(boolean hintNewVersion) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
