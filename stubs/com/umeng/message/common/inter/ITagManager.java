// Stand-in for the Umeng push SDK's ITagManager (com.umeng.message.common.inter), whose real
// classes fail to load under Robolectric: holds the result type tag calls answer with.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        /** "ok" or "fail". */
        public final String status;

        public Result(String status) {
            this.status = status;
        }
    }
}
