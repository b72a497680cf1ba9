/*
 * Plain data holder of an integer list and a separate length value.
 */
package com.galvivo.cn.diypip.basic;

import java.util.ArrayList;

public class Details {
    public ArrayList<Integer> list;
    public int length;
}
