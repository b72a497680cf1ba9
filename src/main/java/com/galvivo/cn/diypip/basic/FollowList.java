/*
 * A RelativeLayout subclass that adds nothing of its own; its only constructor takes a Context.
 */
package com.galvivo.cn.diypip.basic;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The follow row of the share page: the "follow" label at the left, the follow icons at the right.
 */
public class FollowList extends RelativeLayout {

    public FollowList(Context context) {
        super(context);
    }
}
