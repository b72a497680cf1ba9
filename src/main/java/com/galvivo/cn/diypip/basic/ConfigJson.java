/*
 * Plain data holder for layout settings: background, frame and mask image urls, frame size and
 * offset, two flags, an icon url and integer geometry.
 */
package com.galvivo.cn.diypip.basic;

public class ConfigJson {
    public class Background{
        public String url;
    }
    public class Frame{
        public String url;
        public int width;
        public int height;
        public int left;
        public int top;
    }
    public class Mask{
        public String url;
    }
    public Background background;
    public Frame frame;
    public boolean interMaterial;
    public boolean bRetainFirst;
    public Mask mask;
    public String iconUrl;
    public int id, x, y, w, h, width, height;

}
