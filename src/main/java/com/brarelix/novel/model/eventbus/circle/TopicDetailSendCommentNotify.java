/*
 * Pairs a comment's text with its id, both strings taken in that order by the constructor and
 * stored as given.
 */
package com.brarelix.novel.model.eventbus.circle;

public class TopicDetailSendCommentNotify {
    private String commentText;
    private String commentId;

    /**
     * Both parameters are Strings, so passing the id and the text in swapped order still compiles.
     */
    public TopicDetailSendCommentNotify(String commentText, String commentId) {
        this.commentText = commentText;
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    @Override
    public String toString() {
        // commentText is wrapped in single quotes, while commentId is printed without them.
        return "TopicDetailSendCommentNotify{" +
                "commentText='" + commentText + '\'' +
                ", commentId=" + commentId +
                '}';
    }
}
