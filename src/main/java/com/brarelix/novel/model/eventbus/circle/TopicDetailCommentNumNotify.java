/*
 * Pairs a topic id with a comment count; both come in through the constructor, can be replaced by
 * setters, and are stored without checks.
 */
package com.brarelix.novel.model.eventbus.circle;

public class TopicDetailCommentNumNotify {
    private String topicId;
    private int commentNum;

    /**
     * A zero or negative count is stored exactly as passed.
     */
    public TopicDetailCommentNumNotify(String topicId, int commentNum) {
        this.topicId = topicId;
        this.commentNum = commentNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        // topicId is wrapped in single quotes here, while commentNum is printed bare.
        return "TopicDetailCommentNumNotify{" +
                "topicId='" + topicId + '\'' +
                ", commentNum=" + commentNum +
                '}';
    }
}
