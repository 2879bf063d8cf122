/*
 * Screen for selling a card to a matched member. It hosts a content fragment and listens on the
 * event bus for a selected card, then builds an order and asks the presenter to create the bill.
 * When the bill comes back, it fetches the member's assets or skips that step, fills the payment
 * panel and slides it in. Picking a payment type hands off to the pay activity, and a pay-success
 * broadcast closes the screen. orderSave and title carry the order between these steps, so the
 * bill and payment callbacks only work after an order has been saved.
 */
package com.youzan.meiye.banka.ui

import android.view.View
import android.widget.TextView

import com.youzan.meiye.banka.R
import com.youzan.meiye.banka.presenter.BankaPresenter
import com.youzan.meiye.banka.presenter.BankaPresenter.BankaView
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.IntentDumper
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.bus.EventBus
import com.youzan.meiye.common.constants.bankcard.BankCardConstants
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.common.widget.MatchMemberView
import com.youzan.meiye.common.widget.PaymentLayout
import com.youzan.meiye.common.widget.ShadowAnimLayout
import com.youzan.meiye.goodsapi.model.card.MeiyeCard
import com.youzan.meiye.memberapi.model.MemberListEntity
import com.youzan.meiye.memberapi.model.OrderAssetsInfo
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity
import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity
import com.youzan.meiye.orderapi.model.item.OrderItemEntity
import com.youzan.meiye.payapi.PayConstants
import com.youzan.mobile.analytics.Analytics
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.router.annotation.Nav

@AutoLifePresenterClass
@Nav("//banka/main")
class BanKaMainActivity : RxActivity(), BankaView, MatchMemberView.OnEntityListener, PaymentLayout.PaymentSelectListener, ShadowAnimLayout.AnimListener {

    @AutoLifePresenter
    private var presenter: BankaPresenter? = null

    private var matchMemberView: MatchMemberView? = null

    /**
     * True only when the current member has a non-empty mobile. Card selections are ignored while
     * it is false.
     */
    private var hasMobile = false
    private var member: MemberListEntity? = null
    private var shadowLayout: ShadowAnimLayout? = null
    private var titleView: TextView? = null
    private var paymentLayout: PaymentLayout? = null
    private var title: String? = null
    private var orderSave: OrderSaveEntity? = null
    /**
     * True while the payment panel is hidden. showShadowOnce sets it to false, and only
     * onAnimationHidden sets it back to true.
     */
    private var shadowReady = true

    override fun onBeforeCreate() {
        super.onBeforeCreate()
        presenter = BankaPresenter()
    }

    //卡类型转换为订单商品类型
    private fun mapCardType(cardType: Int): Int {
        // Unknown card types map to 0. Item type 4, from card type 3, later selects prepaidId and
        // the second order argument 2.
        return when (cardType) {
            1 -> 2
            2 -> 3
            3 -> //余额卡
                4
            else -> 0
        }
    }

    private fun bindCardSelection() {
        compositeSubscription.add(EventBus.getInstance().observeIntent().subscribe { intent ->
            val action = intent?.action
            ZanLog.info(logTag, "initSubscription broadcast action = $action data = ${IntentDumper.dump(intent)}")
            when (action) {
                BankCardConstants.BAN_KA_SELECTED_CARD_EVENT -> {
                    //取出选中的卡
                    val cardEntity = intent!!.getParcelableExtra<MeiyeCard>("EXTRA_CARD_ENTITY")
                    // All three checks must pass: a card must arrive, the member must have a
                    // mobile, and the match view must validate. Otherwise the event is dropped
                    // without feedback.
                    if (cardEntity != null && hasMobile && matchMemberView?.validateEntity() == true) {
                        ZanLog.info(logTag, "EVENT_BAN_KA_SELECTED_CARD MemberEntity= ${JsonUtil.toJson(member)}")
                        val mutableListOf = mutableListOf<OrderItemEntity>()
                        val cardType = mapCardType(cardEntity.cardType)
                        // A single item is built from the card's price. For example, card type 3
                        // gives item type 4 with prepaidId as the id, and other types use cardId.
                        mutableListOf.add(OrderItemEntity(if (cardType == 4) cardEntity.prepaidId else cardEntity.cardId, cardType, cardEntity.cardPrice))
                        // Without a member the buyer uid is 0. A zero uid later skips the asset
                        // lookup and makes the analytics event report "yes".
                        val buyer = OrderBuyerEntity(member?.yzUid ?: 0L, member?.name, member?.mobile)
                        // The first argument is 6 when SwipeCardUtil.isSupport() is true and 7
                        // otherwise. The second is 2 for item type 4 and 1 otherwise.
                        val entity = OrderSaveEntity(if (SwipeCardUtil.isSupport()) 6 else 7,
                                if (cardType == 4) 2 else 1,
                                "",
                                "",
                                buyer,
                                null,
                                mutableListOf)
                        // The order is stored before the bill request so the bill, asset and
                        // payment callbacks can read its first item.
                        orderSave = entity
                        presenter?.createCardBill(entity)
                    }

                }
                PayConstants.paySuccessAction -> {
                    val analytics = Analytics.getInstance()
                    // Reports "no" when there is no saved order, as well as when the buyer uid is
                    // nonzero.
                    analytics.onEvent(context, "success_card_order_is_new_member", if (orderSave?.buyer?.yzUid == 0L) "yes" else "no")
                    finish()
                }
            }
        })
    }

    override fun getContainerLayoutId() = R.layout.banka_activity_main

    override fun initViews() {
        setTitle(R.string.main_title_ban_card)
        matchMemberView = getViewFinder().findView(R.id.banka_match_member_view) as MatchMemberView?
        matchMemberView?.setListener(this)

        shadowLayout = getViewFinder().findView(R.id.payment_shadow) as ShadowAnimLayout?
        titleView = getViewFinder().findView(R.id.tv_payment_title_amount) as TextView?

        paymentLayout = getViewFinder().findView(R.id.view_payment) as PaymentLayout?
        shadowLayout?.setAnimListener(this)
        paymentLayout?.setPaymentLayoutListener(this)
        //隐藏支付choose面板
        getViewFinder().findView<View>(R.id.tv_payment_title_arrow).setOnClickListener {
            hideShadowIfShown()
        }
    }

    override fun initData() {
        // The fragment is placed in content_container before the event subscription starts.
        getPresenter().replace(BanKaContentFragment::class.java, R.id.content_container, null)
        bindCardSelection()
    }

    private fun showShadowOnce() {
        // Toggles only while hidden, so repeated asset callbacks cannot slide the panel back out.
        if (shadowReady) {
            shadowReady = false
            shadowLayout?.toggle()
        }
    }

    private fun hideShadowIfShown() {
        // shadowReady is not reset here; onAnimationHidden does that when the hide animation ends.
        if (!shadowReady) {
            shadowLayout?.toggle()
        }
    }

    override fun onAnimationHidden() {
        shadowReady = true
    }

    override fun onEntityChanged(entity: MemberListEntity?) {
        ZanLog.info(logTag, "onMemberInfoChange = ${JsonUtil.toJson(entity)}")
        member = entity
        // A null member or a null or empty mobile gives false.
        hasMobile = !member?.mobile.isNullOrEmpty()
    }

    override fun showMemberAssets(info: OrderAssetsInfo?) {
        // Throws unless orderSave has at least one item with a non-null realPay.
        paymentLayout?.setPayMoney(orderSave!!.orderItems!![0].realPay!!)
        // Item type 4 offers payment types 1 to 3 with no asset update. Other types get the
        // balance, a flag that is true for a nonzero buyer uid, and type 4 as well.
        if (orderSave?.orderItems?.get(0)?.itemType == 4) {
            paymentLayout?.setPaymentTypes(1, 2, 3)
        } else {
            // With no asset info, as on the zero-uid path, the balance is 0.
            val balance = info?.prepaidBalance ?: 0L
            paymentLayout?.updateAsset(orderSave!!.orderItems!![0].realPay!!,
                    balance,
                    orderSave?.buyer?.yzUid != 0L)
            paymentLayout?.setPaymentTypes(1, 2, 3, 4)
        }
        showShadowOnce()
    }

    override fun onBillCreated(billNo: String?) {
        //弹出支付框,获取member assest
        title = billNo
        titleView?.text = AmountUtil.formatAmountWithUnit(orderSave!!.orderItems!![0].realPay!!)
        // Only a known member whose uid is 0 skips the lookup and goes straight to
        // showMemberAssets(null).
        if (member == null || member?.yzUid != 0L) {
            presenter?.getMemberAssets(member?.yzUid.toString())
        } else {
            showMemberAssets(null)
        }
    }

    override fun setLoading(loading: Boolean) {

    }

    override fun onPaymentSelected(paymentType: Int) {
        hideShadowIfShown()
        PayUtil.gotoPayActivity(this,
                title!!,
                orderSave!!.orderItems!![0].realPay!!,
                orderSave!!.orderItems!![0].isPrepayCard()!!,
                paymentType)
        // Clearing title means a new bill must arrive before another payment selection, since
        // title!! would throw otherwise.
        title = null
    }

}
