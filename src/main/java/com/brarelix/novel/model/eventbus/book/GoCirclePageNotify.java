/*
 * Empty marker type with no fields, so only its type carries meaning.
 */
package com.brarelix.novel.model.eventbus.book;

public class GoCirclePageNotify {
}
