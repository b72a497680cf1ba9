/*
 * Plain data holder pairing a list of id-and-name categories with a count.
 */
package com.galvivo.cn.diypip.basic;

import java.util.ArrayList;

public class Bar {
    public class Category{
        public int id;
        public String name;
    }
    public ArrayList<Category> categories;
    public int count;
}
