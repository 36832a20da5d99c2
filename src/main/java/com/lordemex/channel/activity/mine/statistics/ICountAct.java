/*
 * Declares the steps a statistics screen implements: type and time-range setup, index-based data
 * adaptation, and count requests.
 */
package com.lordemex.channel.activity.mine.statistics;

public interface ICountAct {
    void initType();
    void initTimeType();
    void initTimeTypeData();
    void initImageData(int index);
    void adapterPageData(int index);
    void adapterListData(int Index);
    void requestCount(String time);
    void requestPageCount();
}
