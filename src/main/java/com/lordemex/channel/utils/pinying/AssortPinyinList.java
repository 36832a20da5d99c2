package com.lordemex.channel.utils.pinying;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names for sorting and grouping (pinyin4j). A Chinese character with several readings
 * takes its first one, except a few whose usual reading in surnames and place names comes later
 * (曾 zeng, 长沙 chang, 成都 du...); other characters are kept as they are.
 */
public class AssortPinyinList {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    /** Characters and the reading used for them in names. */
    private static final String READINGS = "长chang 重chong 厦xia 都du 曾zeng 单shan 仇qiu 查zha 朴piao 蚌beng 覃qin 柏bai ";

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public AssortPinyinList() {
    }

    /**
     * The group letter of a name: the upper-case first letter of its pinyin ("张三" gives "Z",
     * "amy" gives "A"), or "#" for an empty name or one that starts with anything else.
     */
    public static String getFirstChar(String str) {
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().charAt(0);
        String py = charPinyin(c);
        if (py != null) {
            c = py.charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * Full pinyin without tones: "北京市" gives "beijingshi", "A座" gives "Azuo". Null gives "".
     */
    public static String getPinYin(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String py = charPinyin(c);
            if (py != null) {
                sb.append(py);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The sort key: the full pinyin in lower case, so names of one group letter stay together and
     * names that start with a digit or sign (group "#") come first.
     */
    public static String getPinyinChars(String str) {
        return getPinYin(str).toLowerCase();
    }

    /** The reading of a Chinese character (READINGS, else pinyin4j's first), or null for others. */
    private static String charPinyin(char c) {
        if (c < 0x80) {
            return null;
        }
        int at = READINGS.indexOf(c);
        if (at >= 0) {
            return READINGS.substring(at + 1, READINGS.indexOf(' ', at));
        }
        try {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return py != null && py.length > 0 && py[0].length() > 0 ? py[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
