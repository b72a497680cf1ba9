/*
 * Plain data holder of an integer version code and a version string.
 */
package com.galvivo.cn.diypip.basic;

public class VersionData {
    public int code;
    public String version;

}
