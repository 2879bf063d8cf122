package com.youzan.meiye.common.model.shop;

import android.support.annotation.Keep;

/**
 * A shop's address as the shop entity carries it.
 */
@Keep
public class MeiyeShopAddress {
}
