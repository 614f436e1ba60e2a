package com.brarelix.novel.model.eventbus.circle;

/**
 * Tags chosen for the topic being published, as comma-joined tag ids; the listening page sends the post.
 */
public class PublishCircleNotify {

    private String tag;

    public PublishCircleNotify(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
