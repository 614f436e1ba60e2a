/*
 * Carries one boolean flag, isChoose, set in the constructor; isChoose() reads it and setChoose
 * replaces it.
 */
package com.brarelix.novel.model.eventbus.circle;

//    是否选择标签完成
public class IsChooseTagFinishNotify {

    private boolean isChoose;

    public IsChooseTagFinishNotify(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
