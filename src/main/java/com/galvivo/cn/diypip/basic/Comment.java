/*
 * Plain data holder of two integers, a target and a count.
 */
package com.galvivo.cn.diypip.basic;

public class Comment {
    public int target;
    public int count;
}
