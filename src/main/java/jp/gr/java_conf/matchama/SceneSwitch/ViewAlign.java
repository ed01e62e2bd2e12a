/*
 * Static factory methods that build Gravity bit masks for the nine positions of a view's
 * placement, joining one horizontal and one vertical setting.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.view.Gravity;

//表示位置用のGravity値
public class ViewAlign {
    private ViewAlign(){
//使用しないインスタンス化抑止のprivateコンストラクタ
    }

    public static int leftTop(){
        return  Gravity.LEFT | Gravity.TOP;
    }
    public static int leftBottom(){
        return  Gravity.LEFT | Gravity.BOTTOM;
    }
    public static int centerRight(){
        // OR-ing a side over CENTER replaces that axis's center bits, so this yields right-aligned
        // and vertically centered; the other center methods work the same way.
        return  Gravity.CENTER | Gravity.RIGHT;
    }
    public static int centerLeft(){
        return  Gravity.CENTER | Gravity.LEFT;
    }
    public static int centerTop(){
        return  Gravity.CENTER | Gravity.TOP;
    }
    public static int centerBottom() {
        return  Gravity.CENTER | Gravity.BOTTOM;
    }
    public static int centerCenter(){
        return  Gravity.CENTER;
    }
    public static int rightTop(){
        return  Gravity.RIGHT | Gravity.TOP;
    }
    public static int rightBottom(){
        return  Gravity.RIGHT | Gravity.BOTTOM;
    }
}
