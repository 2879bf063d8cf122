/*
 * Service goods model that adds a service duration and a technician list to the shared goods
 * fields. It is kept through code shrinking by @Keep.
 */
package com.youzan.meiye.goodsapi.model.service;

import android.support.annotation.Keep;

import com.youzan.meiye.goodsapi.model.MeiyeGoods;
import com.youzan.meiye.goodsapi.model.TechnicianInfo;

import java.util.List;

@Keep
public class MeiyeGoodsService extends MeiyeGoods {

    private long serviceDuration;

    /**
     * Stored and returned as the same reference. The accessors do not copy it, and it stays null
     * until set.
     */
    private List<TechnicianInfo> technicianVOList;

    public long getServiceDuration() {
        return serviceDuration;
    }

    public List<TechnicianInfo> getTechnicianVOList() {
        return technicianVOList;
    }

    public void setServiceDuration(final long serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public void setTechnicianVOList(final List<TechnicianInfo> technicianVOList) {
        this.technicianVOList = technicianVOList;
    }

}
