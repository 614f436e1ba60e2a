/*
 * An eagerly created singleton that holds at most one SignAwardDialog and one
 * RecommendSignAwardDialog, closing them and clearing the references through its dismiss methods.
 * Both show methods first call dismissDialog, which closes the sign-award dialog, then build a new
 * dialog, set its listener and show it.
 */
package com.brarelix.novel.util;

import android.content.Context;

import com.brarelix.novel.module.bookcontent.model.DailyNovelModel;
import com.brarelix.novel.widget.dialog.RecommendSignAwardDialog;
import com.brarelix.novel.widget.dialog.SignAwardDialog;

public class DialogManager {


    /**
     * Null when no sign-award dialog is held; set in showDialog and cleared by dismissDialog.
     */
    private SignAwardDialog dialog;
    private RecommendSignAwardDialog dailyDialog;
    private static final DialogManager instance = new DialogManager();

    private DialogManager() {}

    public static DialogManager getInstance() {
        return instance;
    }

    public void showDialog(Context context,int type,String typeName,boolean isLevel,String content, SignAwardDialog.SignAwardListener listener){
        dismissDialog();
        dialog = new SignAwardDialog(context, type,typeName,isLevel,content);
        dialog.setListener(listener);
        dialog.show();
    }

    public void dismissDailyDialog(){
        // Because the reference is nulled after close, later calls find null and do nothing.
        if (dailyDialog != null){
            dailyDialog.close();
            dailyDialog = null;
        }
    }

    public void showDailyDialog(Context context, DailyNovelModel dailyNovelModel, String exchangeName,
                                String needAward,String typeName,String coverImg,
                                int examineDays,String identityId,int freeCount,RecommendSignAwardDialog.RecommendListener listener){
        dismissDialog();
        dailyDialog = new RecommendSignAwardDialog(context,dailyNovelModel,exchangeName,needAward,typeName,
                coverImg,examineDays,identityId,freeCount);
        dailyDialog.setListener(listener);
        dailyDialog.show();
    }

    public void dismissDialog(){
        if (dialog != null){
            dialog.close();
            dialog = null;
        }
    }

}
