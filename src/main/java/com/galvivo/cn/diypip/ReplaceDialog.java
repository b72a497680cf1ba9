/*
 * Shows replace_dialog as a ChoiceDialog with two buttons, camera and gallery; either one closes
 * the dialog first and then passes the tapped view to the listener, which acts on its id.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.view.View;

import com.galvivo.cn.diypip.basic.ChoiceDialog;

/**
 * Asks where the new picture comes from: the camera or the gallery.
 */
public class ReplaceDialog extends ChoiceDialog {
    public interface DialogListener extends View.OnClickListener {
        void onClick(View view);
    }

    public ReplaceDialog(Context context, int theme, DialogListener listener) {
        super(context, theme, listener, R.layout.replace_dialog, R.id.btnSltCamera, R.id.btnSltPhoto);
    }
}
