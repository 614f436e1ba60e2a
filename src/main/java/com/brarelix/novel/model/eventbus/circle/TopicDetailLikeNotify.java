/*
 * Pairs a topic id with an int like flag; the constructor and setters store both as given, with no
 * limit on the values isLike may take.
 */
package com.brarelix.novel.model.eventbus.circle;

public class TopicDetailLikeNotify {
    private String topicId;
    private int isLike;

    public TopicDetailLikeNotify(String topicId, int isLike) {
        this.topicId = topicId;
        this.isLike = isLike;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        // Unlike TopicDetailCommentNumNotify, topicId is printed without quotes here, so a null id
        // shows as the bare word null.
        return "TopicDetailLikeNotify{" +
                "topicId=" + topicId +
                ", isLike=" + isLike +
                '}';
    }
}
