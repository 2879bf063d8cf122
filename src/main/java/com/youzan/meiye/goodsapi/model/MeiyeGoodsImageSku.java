package com.youzan.meiye.goodsapi.model;

import android.support.annotation.Keep;

/**
 * A node of a goods' SKU tree.
 */
@Keep
public class MeiyeGoodsImageSku {
}
