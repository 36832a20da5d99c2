package com.green.dao;

import com.lordemex.channel.view.citywheel.WheelViewBuilder;

/**
 * A company as a wheel choice (id, name); only onWheelCallBack names it, so it has no table.
 */
public class Company extends WheelViewBuilder.WheelItem {
}
