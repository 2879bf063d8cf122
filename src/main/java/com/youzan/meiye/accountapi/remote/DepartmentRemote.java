/*
 * Fetches department data for the account held in AccountStore. A fetched department is saved back
 * to the store, and a stored department is what AccountApi.isLoggedIn checks for. The
 * serving-department list is returned without touching the store.
 */
package com.youzan.meiye.accountapi.remote;

import com.youzan.meiye.accountapi.AccountStore;
import com.youzan.meiye.accountapi.service.DepartmentService;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.network.ServiceFactory;
import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class DepartmentRemote extends BaseRemote {

    private AccountStore store;
    private DepartmentService service;

    public DepartmentRemote(AccountStore accountStore) {
        this.store = accountStore;
        this.service = ServiceFactory.createService(DepartmentService.class, "https://shop.example/");
    }

    /**
     * The deptId comes from the stored account and is 0 when none is stored. saveDepartment calls
     * LiveData.setValue, so results must arrive on the main thread.
     */
    public Observable<DepartmentInfo> fetchDepartment() {
        Map<String, Object> params = new HashMap<>();
        params.put("deptId", store.getDeptId());
        String json = JsonUtil.toJson(params);
        return service.getDepartment(json).compose(new ResponseTransformer()).doOnNext(new Action1<DepartmentInfo>() {
            @Override
            public void call(DepartmentInfo departmentInfo) {
                store.saveDepartment(departmentInfo);
            }
        });
    }

    public Observable<List<DepartmentInfo>> getServingDepartments() {
        return service.getServingDepartments("").compose(new ResponseTransformer());
    }
}
