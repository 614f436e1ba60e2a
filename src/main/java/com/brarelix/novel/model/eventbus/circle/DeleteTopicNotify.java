package com.brarelix.novel.model.eventbus.circle;

/**
 * A circle topic was deleted; lists holding it drop the entry with this id.
 */
public class DeleteTopicNotify {

    private String dynamicId;

    public DeleteTopicNotify(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getDynamicId() {
        return dynamicId;
    }
}
