package com.youzan.meiye.common.constants.shop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 店铺审核类型常量
 */
public interface ShopVerifyConstant {

    /**
     * 审核状态类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VerifyType {
    }

}
