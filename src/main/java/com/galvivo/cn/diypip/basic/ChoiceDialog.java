/*
 * Lays out one resource and routes clicks of the listed button ids through itself: each click
 * first dismisses the dialog, then reaches the caller's listener with the tapped view.
 */
package com.galvivo.cn.diypip.basic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog of one layout whose buttons hand their click to the listener and close the dialog.
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener {
    private final int layout;
    private final int[] buttons;
    private final View.OnClickListener listener;

    public ChoiceDialog(Context context, int theme, View.OnClickListener listener, int layout, int... buttons) {
        super(context, theme);
        this.listener = listener;
        this.layout = layout;
        this.buttons = buttons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Runs after setContentView, so every id must exist in that layout; a missing one makes
        // findViewById return null here.
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
