/*
 * Shows a dialog at the bottom of the screen for writing a reply to a post comment, and keeps any
 * unsent draft in the host activity, which must implement TextHolder. onCreateDialog reads the
 * reply type, comment id and hint prefix from the arguments. It then restores the draft from the
 * activity, focuses the field and opens the soft keyboard, and only after that wires up the text
 * watcher and the send button. Sending clears the field and, for reply type 1, posts a
 * TopicDetailSendCommentNotify on EventBus before dismissing. Every dismissal passes through
 * onDismiss, which writes the current text back to the activity as the draft.
 */
package com.brarelix.novel.module.circle.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.model.eventbus.circle.TopicDetailSendCommentNotify;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.util.TextHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论回复输入Dialog
 */
public class CommentDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onAttach(Context context) {
        // The check runs before super.onAttach, so a host without TextHolder fails at attach time
        // rather than at the cast in restoreDraft.
        if (!(getActivity() instanceof TextHolder)) {
            throw new IllegalStateException("DialogFragment 所在的 activity 必须实现 " +
                    "DialogFragmentDataCallback 接口");
        }
        super.onAttach(context);
    }

    /**
     * These argument keys are read in onCreateDialog; the caller must supply an arguments Bundle,
     * because getArguments() is dereferenced there without a null check.
     */
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_REPLY_TYPE = "reply_type";
    public static final String KEY_COMMENT_ID = "comment_id";
    public static final String KEY_REPLY_PREFIX = "reply_prefix";

    private InputMethodManager inputMethodManager;
    private EditText commentInput;
    private TextView sendButton;
    /**
     * The host activity, used as the draft store; it is assigned in restoreDraft during
     * onCreateDialog and read again in saveDraft on dismissal.
     */
    private TextHolder callback;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    private String commentId;
    private String contentId;
    private int replyType;
    /**
     * This watcher is attached only after restoreDraft has run, so a restored draft does not pass
     * through it and the button keeps its layout style until the first edit; the setText("") in
     * onClick does trigger it.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.white));
                sendButton.setBackgroundResource(R.drawable.bg_comment_send_button);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.main_text_gray_color));
                sendButton.setBackgroundResource(R.drawable.bg_comment_send_button_grey);
            }
        }
    };

    /**
     * 发送评论按钮
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_send_comment) {
            // The network is checked before the content, so with no connection the toast appears
            // even for an empty field; the dialog stays open after either early return.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                ToastUtil.showToast(getString(R.string.expert_retry_network_connection));
                return;
            }
            // Text made only of whitespace counts as empty, e.g. "  " returns here; a non-blank
            // message is sent exactly as typed, without trimming.
            if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                return;
            }

            String message = commentInput.getText().toString();
            // Clearing the field before dismiss means onDismiss saves an empty draft, so a sent
            // reply does not come back the next time the dialog opens; the hint also falls back to
            // the generic text, dropping any "回复:" prefix.
            commentInput.setText("");
            commentInput.setHint(getString(R.string.hint_comment_edit));
            // Any other reply type posts nothing and only closes the dialog.
            if (replyType == 1) {
                //回复贴子评论
                EventBus.getDefault().post(new TopicDetailSendCommentNotify(message, commentId));
            }
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window has no title, sits on the bottom edge and spans the full width; a touch
        // outside it cancels the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_comment_layout);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        commentInput = dialog.findViewById(R.id.et_comment);
        sendButton = dialog.findViewById(R.id.tv_send_comment);

        Bundle bundle = getArguments();
        // A missing key gives 0 for the reply type and null for the strings, so an absent prefix
        // selects the generic hint.
        replyType = bundle.getInt(KEY_REPLY_TYPE);
        commentId = bundle.getString(KEY_COMMENT_ID);
        contentId = bundle.getString(KEY_CONTENT_ID);
        String replyPrefix = bundle.getString(KEY_REPLY_PREFIX);
        if (TextUtils.isEmpty(replyPrefix)) {
            commentInput.setHint(getString(R.string.hint_comment_edit));
        } else {
            commentInput.setHint("回复:" + replyPrefix);
        }

        // restoreDraft must run before saveDraft can be reached, because restoreDraft is where
        // callback is assigned.
        restoreDraft();
        setupInput();

        commentInput.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs for sends, outside touches and back presses alike, so whatever is in the field
        // at that moment becomes the activity's draft.
        saveDraft();
        super.onDismiss(dialog);
    }

    private void restoreDraft() {
        callback = (TextHolder) getActivity();
        // A non-empty draft is restored with the cursor after its last character, e.g. a
        // 12-character draft gets selection 12.
        if (!TextUtils.isEmpty(callback.getValue())) {
            commentInput.setText(callback.getValue());
            commentInput.setSelection(callback.getValue().length());

            if (callback.getValue().length() == 0) {
                sendButton.setEnabled(false);
            }
        } else {
            commentInput.setText("");
            commentInput.setSelection(0);
        }
    }

    private void setupInput() {
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        // The keyboard request is repeated on each layout pass until showSoftInput reports
        // success, and the listener then removes itself, so the request waits until the field is
        // laid out.
        commentInput.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        inputMethodManager =
                                (InputMethodManager) getActivity().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null
                                && inputMethodManager.showSoftInput(commentInput, 0)) {
                            commentInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        //监听软键盘“发送”按钮点击事件
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so that no newline enters the comment; editor
                // actions that arrive with a null event return false and get the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //屏蔽换行符回车
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 保存编辑草稿
     */

    private void saveDraft() {
        // Empty input stores "", so the holder always receives a non-null string, and a cleared
        // field wipes the previous draft.
        String input = commentInput.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            callback.setValue(input);
        } else {
            callback.setValue("");
        }
    }

}
