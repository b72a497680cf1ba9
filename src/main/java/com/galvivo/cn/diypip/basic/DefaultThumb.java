/*
 * Data holder for an id, thumb and zip, printable as key:value pairs.
 */
package com.galvivo.cn.diypip.basic;

public class DefaultThumb {
    public int id;
    public String thumb;
    public String zip;

    public String toString() {
        return "id:" + id + ",thumb:" + thumb + ",zip:" + zip;
    }

}
