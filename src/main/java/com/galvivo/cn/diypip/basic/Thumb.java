/*
 * Data holder for a named group of products, each with an id, a thumb string and a zip string.
 */
package com.galvivo.cn.diypip.basic;

import java.util.ArrayList;

public class Thumb{
    public class IconInfo {
        public int id;
        public String thumb;
        public String zip;
    }
    public String name;
    public ArrayList<IconInfo> products;
}
