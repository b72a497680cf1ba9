/*
 * Compound view that inflates the thumb_item layout and keeps references to its icon and remove
 * button. The icon switches between checked and unchecked images through setSelected and
 * setUnSelected. The remove button is shown only while the item is still removable, and once
 * deleted() is called it can no longer be made visible.
 */
package com.galvivo.cn.diypip.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvivo.cn.diypip.R;

public class IconItem extends LinearLayout {
    public ImageView icon, remove;
    private boolean removable;

    public IconItem(Context context) {
        super(context);
        init(context);
    }

    public IconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        removable = true;
        View.inflate(context, R.layout.thumb_item, this);
        icon = (ImageView) findViewById(R.id.icon);
        remove = (ImageView) findViewById(R.id.imageRemoveBtn);
    }

    /**
     * Lets a click handler tell whether a given view id belongs to this item's remove button.
     */
    public boolean IsRemove(int id) {
        return remove.getId() == id;
    }

    public void setRemoveVisible(boolean set) {
        if (set && removable) {
            remove.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the item does
            // not change size.
            remove.setVisibility(View.INVISIBLE);
        }
    }

    public void deleted() {
        removable = false;
    }

    public void setUnSelected() {
        icon.setImageResource(R.drawable.unchecked);
    }

    public void setSelected() {
        icon.setImageResource(R.drawable.checked);
    }
}
