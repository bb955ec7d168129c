/*
 * Integer arrays paired with index constants. Each constant is a position within the array whose
 * name starts it; for example, GifTextureView_isOpaque = 1 selects the second of its two entries.
 */
package com.norvomex.styles;

/**
 * Desc: 主题属性定义，对应attrs文件
 */
public final class ThemeAttrs {
    public static final class Styleable {


        public static final int[] CustomTheme = { 2130772185 };
        public static final int CustomTheme_gifViewStyle = 0;// 根据属性排序

        public static final int[] GifTextureView = { 2130772205, 2130772206 };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        public static final int[] GifView = { 2130772207 };
        public static final int GifView_freezesAnimation = 0;


    }
}
