/*
 * Reports a picker's result: three area levels for a city choice, or one company.
 */
package com.lordemex.channel.view.citywheel.callback;

import com.green.dao.Areas;
import com.green.dao.Company;

public interface onWheelCallBack {
    void onCityResult( Areas provinceCode,  Areas cityCode,  Areas distrinctCode);

    void onCompanyResult( Company company);
}
