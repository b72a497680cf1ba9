/*
 * Shows update_dialog as a ChoiceDialog with two buttons; a tap on either closes it and then hands
 * the view to the listener, which chooses by id.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.view.View;

import com.galvivo.cn.diypip.basic.ChoiceDialog;

/**
 * Tells of a newer version: go to the store, or cancel.
 */
public class UpdateDialog extends ChoiceDialog {
    public interface DialogListener extends View.OnClickListener {
        void onClick(View view);
    }

    public UpdateDialog(Context context, int theme, DialogListener listener) {
        super(context, theme, listener, R.layout.update_dialog, R.id.go_to_update, R.id.cancle_update);
    }
}
