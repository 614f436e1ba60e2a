/*
 * Holds no data, so an instance conveys nothing beyond its type.
 */
package com.brarelix.novel.model.eventbus.user;

public class RefreshLoginBackFinishNotify {
}
