/*
 * Shows the comment_dialog layout as a ChoiceDialog wired to four ids; a click on any of them
 * closes the dialog and hands the clicked view to the listener, which tells them apart by id.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.view.View;

import com.galvivo.cn.diypip.basic.ChoiceDialog;

/**
 * Asks for a rating in the store; the leave button closes the app.
 */
public class CommentDialog extends ChoiceDialog {
    public interface DialogListener extends View.OnClickListener {
        void onClick(View view);
    }

    public CommentDialog(Context context, int theme, DialogListener listener) {
        super(context, theme, listener, R.layout.comment_dialog, R.id.c_declare, R.id.c_thanks, R.id.go_to_comment, R.id.c_leave);
    }
}
