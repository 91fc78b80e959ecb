// Stand-in for the Facebook SDK's Sharer: holds the result type of a share.
package com.facebook.share;

public interface Sharer {

    /** The result of a share that went through: the id of the post it made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
