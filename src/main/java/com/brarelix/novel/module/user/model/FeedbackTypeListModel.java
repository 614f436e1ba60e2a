/*
 * One selectable feedback type: its label and whether it is currently chosen, unselected by
 * default.
 */
package com.brarelix.novel.module.user.model;

public class FeedbackTypeListModel {
    public String type_desc;
    public boolean is_cur_select = false;
}
