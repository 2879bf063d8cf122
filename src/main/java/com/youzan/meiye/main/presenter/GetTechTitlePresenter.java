/*
 * Loads the technician title from the repository and, when the title is non-empty, writes it into
 * the stored department info through the account store. The request's subscription is kept in a
 * composite that detach clears. attach ignores the view, so the result reaches only the store and
 * the log.
 */
package com.youzan.meiye.main.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.model.technician.TechTitleEntity;
import com.youzan.meiye.main.api.TechTitleRepository;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

public class GetTechTitlePresenter implements IPresenter<IView> {

    /**
     * Holds the in-flight request so that detach can unsubscribe it.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private String tag = "GetTechTitlePresenter";

    public void loadTechTitle() {
        subscriptions.add(new TechTitleRepository().getTechTitle()
                .subscribe(new SilentSubscriber<TechTitleEntity>() {
                    @Override
                    public void onNext(TechTitleEntity techTitleEntity) {
                        super.onNext(techTitleEntity);
                        ZanLog.info(tag, "获取技师Title" + JsonUtil.toJson(techTitleEntity));
                        // A null entity or an empty title skips the update, so the previously
                        // stored techTitle stays in place.
                        if (techTitleEntity != null && !TextUtils.isEmpty(techTitleEntity.title)) {
                            // Read-modify-write: only techTitle changes, and every other
                            // department value is saved back as it was read.
                            DepartmentInfo info = AccountApi.getInstance().getStore().getDepartmentOrEmpty();
                            info.techTitle = techTitleEntity.title;
                            AccountApi.getInstance().getStore().saveDepartment(info);
                        }
                    }

                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        // A network failure is logged only, and the stored department is left
                        // untouched.
                        ZanLog.error(tag, e, "获取技师Title Error");
                    }
                }));
    }

    @Override
    public void attach(@NonNull IView view) {

    }

    @Override
    public void detach() {
        // clear unsubscribes pending requests but keeps the composite usable, so loadTechTitle can
        // run again after detach.
        subscriptions.clear();
    }
}
