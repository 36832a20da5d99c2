package com.lordemex.channel.view.numberseparateedittext;

/**
 * 类用途:
 * 分割EditText的参数接口
 */

public interface ExpandParameter {
    /**
     * 间隔参数配置
     * @param index edittext字符串中的位置
     * @return
     */
    boolean matching(int index);
}
