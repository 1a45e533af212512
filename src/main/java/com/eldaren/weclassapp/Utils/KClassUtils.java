/*
 * Maps numeric codes to display labels for course categories and course types, and maps image file
 * names taken from data to bundled drawable resources. The two maps are filled once when the class
 * loads and are read by the lookup methods. The image methods match names by substring and fall
 * back to a default drawable when nothing matches.
 */
package com.eldaren.weclassapp.Utils;

import com.eldaren.weclassapp.R;

import java.util.HashMap;

public class KClassUtils {

    /**
     * An instance initializer of an anonymous HashMap subclass fills this map once at class load;
     * codes step by ten, and getCategoryById treats 0 specially.
     */
    public final static HashMap<Integer, String> categories = new HashMap<Integer, String>() {
        {
            put(0, "全部");
            put(10, "标准课件");
            put(20, "暖场游戏");
            put(30, "短视频");
            put(40, "讨论/头脑风暴");
            put(50, "小组展示/汇报");
            put(60, "投票/测验");
        }
    };

    /**
     * The quote marks inside the labels for 10 and 20 are part of the stored text, and
     * getCourseTypeById returns them unchanged.
     */
    public final static HashMap<Integer, String> courseTypes = new HashMap<Integer, String>() {
        {
            put(0, "全部");
            put(10, "'校园'");
            put(20, "'企业'");
        }
    };

    /**
     * Returns an empty string for 0 instead of the map's label for 0, and null for any code not in
     * the map; for example, 30 yields its label while 15 yields null.
     */
    public static String getCategoryById(int id) {
        return (id == 0) ? "" : categories.get(id);
    }

    /**
     * Follows the same rule as getCategoryById: 0 gives an empty string, 10 or 20 give their
     * quoted labels, and any other value gives null.
     */
    public static String getCourseTypeById(int type) {
        return (type == 0) ? "" : courseTypes.get(type);
    }

    /**
     * Matching uses contains, so a full path or URL that ends in the file name still works; the
     * branches are tried top to bottom and the first hit wins. A name with no known file,
     * including a .jpg name, keeps the standard1 default, and a null name throws a
     * NullPointerException.
     */
    public static int getClassImage(String imageName) {
        int imageId = R.drawable.standard1;

        if (imageName.contains("standard1.png")) {
            imageId = R.drawable.standard1;
        } else if (imageName.contains("standard2.png")) {
            imageId = R.drawable.standard2;
        } else if (imageName.contains("standard3.png")) {
            imageId = R.drawable.standard3;
        } else if (imageName.contains("standard4.png")) {
            imageId = R.drawable.standard4;
        } else if (imageName.contains("standard5.png")) {
            imageId = R.drawable.standard5;
        } else if (imageName.contains("sz1.png")) {
            imageId = R.drawable.sz1;
        } else if (imageName.contains("sz2.png")) {
            imageId = R.drawable.sz2;
        } else if (imageName.contains("sz3.png")) {
            imageId = R.drawable.sz3;
        } else if (imageName.contains("sz4.png")) {
            imageId = R.drawable.sz4;
        }

        return imageId;
    }

    /**
     * Uses the same substring matching as getClassImage, but each key carries its own extension,
     * which must match exactly; for example, "tool-exam2.png" matches nothing and returns
     * c_standard1.
     */
    public static int getCourseImage(String imageName) {
        int imageId = R.drawable.c_standard1;

        if (imageName.contains("standard1.jpg")) {
            imageId = R.drawable.c_standard1;
        } else if (imageName.contains("standard2.jpg")) {
            imageId = R.drawable.c_standard2;
        } else if (imageName.contains("standard3.jpg")) {
            imageId = R.drawable.c_standard3;
        } else if (imageName.contains("standard4.jpg")) {
            imageId = R.drawable.c_standard4;
        } else if (imageName.contains("standard5.jpg")) {
            imageId = R.drawable.c_standard5;
        } else if (imageName.contains("sz-flag.jpg")) {
            imageId = R.drawable.sz_flag;
        } else if (imageName.contains("sz-flag2.jpg")) {
            imageId = R.drawable.sz_flag2;
        } else if (imageName.contains("sz-malie1.jpg")) {
            imageId = R.drawable.sz_malie1;
        } else if (imageName.contains("sz-malie2.jpg")) {
            imageId = R.drawable.sz_malie2;
        } else if (imageName.contains("sz-xi.jpg")) {
            imageId = R.drawable.sz_xi;
        } else if (imageName.contains("tool-activity.png")) {
            imageId = R.drawable.tool_activity;
        } else if (imageName.contains("tool-brainstorm1.png")) {
            imageId = R.drawable.tool_brainstorm1;
        } else if (imageName.contains("tool-brainstorm2.png")) {
            imageId = R.drawable.tool_brainstorm2;
        } else if (imageName.contains("tool-discuss.png")) {
            imageId = R.drawable.tool_discuss;
        } else if (imageName.contains("tool-exam1.png")) {
            imageId = R.drawable.tool_exam1;
        } else if (imageName.contains("tool-exam2.jpg")) {
            imageId = R.drawable.tool_exam2;
        } else if (imageName.contains("tool-report1.png")) {
            imageId = R.drawable.tool_report1;
        } else if (imageName.contains("tool-report2.png")) {
            imageId = R.drawable.tool_report2;
        } else if (imageName.contains("tool-teamshow1.png")) {
            imageId = R.drawable.tool_teamshow1;
        } else if (imageName.contains("tool-teamshow2.png")) {
            imageId = R.drawable.tool_teamshow2;
        } else if (imageName.contains("tool-video1.png")) {
            imageId = R.drawable.tool_video1;
        } else if (imageName.contains("tool-video2.png")) {
            imageId = R.drawable.tool_video2;
        } else if (imageName.contains("tool-warmgame1.png")) {
            imageId = R.drawable.tool_warmgame1;
        } else if (imageName.contains("tool-warmgame2.png")) {
            imageId = R.drawable.tool_warmgame2;
        }

        return imageId;
    }

}
