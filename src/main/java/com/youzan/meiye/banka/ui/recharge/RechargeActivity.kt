/*
 * Shows a two-column grid of recharge cards for the member picked in MatchMemberView, and takes
 * the chosen card through billing and payment. CardListPresenter loads the pages of cards, and
 * they come back through showCards and appendCards. Tapping a card builds an OrderSaveEntity and
 * passes it to BankaPresenter.createCardBill. onBillCreated then fills in the amount and toggles
 * the payment panel open. Picking a payment type hands orderNo to PayUtil, and a pay-success
 * broadcast on EventBus closes the page. The order matters: orderEntity is stored before the bill
 * request and orderNo before payment, because the later callbacks dereference both with !!.
 */
package com.youzan.meiye.banka.ui.recharge

import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.youzan.meiye.banka.R
import com.youzan.meiye.banka.presenter.BankaPresenter
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.DensityUtil
import com.youzan.meiye.base.utils.IntentDumper
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.bus.EventBus
import com.youzan.meiye.common.presenter.CardListPresenter
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.common.widget.GridSpacingItemDecoration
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
import com.youzan.titan.SingleLayoutAdapter
import com.youzan.titan.TitanRecyclerView
import com.youzan.titan.holder.ViewHolder
import com.youzan.titan.internal.AdapterHelper

/**
 * Acts as the view for both presenters and as the listener for the member picker, payment picker,
 * panel animation, load-more and item clicks.
 */
@AutoLifePresenterClass
@Nav(value = ["//banka/recharge_main"])
class RechargeActivity : RxActivity(),
        BankaPresenter.BankaView,
        CardListPresenter.CardListView,
        MatchMemberView.OnEntityListener,
        PaymentLayout.PaymentSelectListener,
        ShadowAnimLayout.AnimListener,
        TitanRecyclerView.OnLoadMoreListener,
        AdapterHelper.OnItemClickListener {

    /**
     * Despite its name this presenter supplies the card list; onBeforeCreate gives it card type 3
     * before initData calls refresh.
     */
    @AutoLifePresenter
    private var paymentPresenter: CardListPresenter? = null
    @AutoLifePresenter
    private var orderPresenter: BankaPresenter? = null
    private var paymentLayout: PaymentLayout? = null
    private var amountTextView: TextView? = null
    private var memberView: MatchMemberView? = null
    private var emptyView: View? = null
    private var recyclerView: TitanRecyclerView? = null

    private var cardAdapter: SingleLayoutAdapter<MeiyeCard>? = null

    private var layoutManager:GridLayoutManager? = null
    private var shadowLayout: ShadowAnimLayout? = null

    /**
     * The adapter is built over this list; later changes go through clearItems and addItems.
     */
    private var cards: ArrayList<MeiyeCard> = arrayListOf()

    /**
     * Holds the last entity reported by onEntityChanged; it may be null, and then the buyer fields
     * of a new order are null, with a uid of 0.
     */
    private var member: MemberListEntity? = null
    private var orderEntity: OrderSaveEntity? = null
    /**
     * Set by onBillCreated and cleared right after the payment hand-off, so each payment needs a
     * fresh bill; onPaymentSelected uses !! on it.
     */
    private var orderNo: String? = null

    /**
     * Derived from member in onEntityChanged; it gates onItemClick and picks the colour scheme in
     * bindItem.
     */
    private var hasMobile: Boolean = false

    /**
     * True while the payment panel is closed. playShadowAnim toggles only when this is true and
     * then sets it false. stopShadowAnim toggles only when it is false. onAnimationHidden sets it
     * back to true, so repeated calls never toggle the panel twice.
     */
    private var animPending: Boolean = true

    /* LIFECYCLE */
    override fun onBeforeCreate() {
        super.onBeforeCreate()
        paymentPresenter = CardListPresenter()
        // The type is set here, before initData's refresh, so the first request already carries
        // it.
        paymentPresenter!!.setCardType(3)

        orderPresenter = BankaPresenter()
    }

    /* UI */
    override fun getContainerLayoutId(): Int {
        return R.layout.activity_recharge
    }

    override fun initViews() {
        setTitle(R.string.recharge_title)
        memberView = viewFinder.findView(R.id.recharge_member_view)
        memberView?.setListener(this)

        shadowLayout = viewFinder.findView(R.id.payment_shadow)
        shadowLayout?.setAnimListener(this)

        amountTextView = viewFinder.findView(R.id.tv_payment_title_amount)

        paymentLayout = viewFinder.findView(R.id.view_payment)
        paymentLayout?.setPaymentLayoutListener(this)
        paymentLayout?.setPaymentTypes(1, 2, 3)

        emptyView = viewFinder.findView(R.id.empty_view)
        recyclerView = viewFinder.findView(R.id.recharge_recycler_view)

        recyclerView?.setOnLoadMoreListener(this)
        recyclerView?.setOnItemClickListener(this)

        // The arrow in the payment title closes the panel without starting a payment.
        viewFinder.findViewWithClick<View>(R.id.tv_payment_title_arrow, View.OnClickListener {
            stopShadowAnim()
        })
    }

    override fun initData() {
        layoutManager = GridLayoutManager(context, SPAN_COUNT)
        // SingleSpanLookup gives each item one of the SPAN_COUNT columns.
        layoutManager!!.setSpanSizeLookup(SingleSpanLookup())
        recyclerView?.setLayoutManager(layoutManager)
        // MARGIN dp is converted to pixels here for the spacing between cards.
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(SPAN_COUNT, DensityUtil.dp2px(context, MARGIN), false))
        cardAdapter = createCardAdapter()
        recyclerView?.setAdapter(cardAdapter)
        // The first page of cards comes back through showCards; the next pages are asked for in
        // onLoadMore.
        paymentPresenter?.refresh()

        // Subscribing here means a pay-success broadcast from the pay screen finishes this
        // activity.
        subscribePayResult()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.recharge_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The QR item opens RechargeQrActivity; the super result is returned in every case.
        if (item != null && item.itemId == R.id.menu_qr) {
            openActivity(RechargeQrActivity::class.java, null)
        }
        return super.onOptionsItemSelected(item)
    }

    /* INTERFACE */
    override fun onLoadMore() {
        paymentPresenter?.loadNextPage()
    }

    override fun onEntityChanged(data: MemberListEntity?) {
        ZanLog.info(logTag, "onMemberInfoChange data = " + JsonUtil.toJson(data))
        member = data
        // A null member or a null or empty mobile gives false; notifyDataSetChanged re-binds every
        // card so its colours follow the new value.
        hasMobile = !member?.mobile.isNullOrEmpty()
        cardAdapter?.notifyDataSetChanged()
    }

    override fun showMemberAssets(data: OrderAssetsInfo?) {
    }

    override fun onAnimationHidden() {
        animPending = true
    }

    /**
     * Replaces the list wholesale; a null or empty result hides the grid and shows emptyView
     * instead.
     */
    override fun showCards(cards: List<MeiyeCard>?) {
        cardAdapter?.clearItems()
        cardAdapter?.addItems(cards)
        if (cards == null || cards.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Later pages are only appended; the empty and grid visibility set by showCards is left as it
     * is.
     */
    override fun appendCards(cards: List<MeiyeCard>?) {
        cardAdapter?.addItems(cards)
    }

    override fun onBillCreated(orderNo: String?) {
        ZanLog.info(logTag, "createOrderSuccess orderNo = " + orderNo)
        ZanLog.info(logTag, "createOrderSuccess orderEntity = " + JsonUtil.toJson(orderEntity))
        this.orderNo = orderNo
        // onItemClick builds an order with exactly one item, so index 0 is the chosen card;
        // realPay must be non-null because of the !! on the next line.
        amountTextView?.text = AmountUtil.formatAmountWithUnit(orderEntity!!.orderItems[0].realPay)
        paymentLayout?.setPayMoney(orderEntity!!.orderItems[0].realPay!!)
        playShadowAnim()
    }

    override fun setLoading(loading: Boolean) {
        if (loading) {
            showLoadingView()
        } else {
            hideStatusViews()
        }
    }

    override fun showError() {
        showErrorView()
    }

    override fun onPaymentSelected(paymentType: Int) {
        ZanLog.info(logTag, "onPaymentListener paymentType = " + paymentType)
        stopShadowAnim()
        // orderNo is nulled after the hand-off, so a second payment choice without a new bill
        // would fail on the !!.
        PayUtil.gotoPayActivity(this, orderNo!!, orderEntity!!.orderItems[0].realPay, true, paymentType)
        orderNo = null
    }

    override fun setHasMore(hasMore: Boolean) {
        cardAdapter?.setLoadMoreEnabled(hasMore)
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retry reloads through loadCards, not refresh.
        paymentPresenter?.loadCards()
    }

    override fun onItemClick(parent: RecyclerView?, view: View?, position: Int, id: Long) {
        val card = cardAdapter?.getItem(position)
        ZanLog.info(logTag, "onItemClick model = " + JsonUtil.toJson(card))
        // Taps are ignored when the position has no card or the member has no mobile, which
        // matches the greyed-out look from bindItem.
        if (card == null || !hasMobile) return
        if (memberView?.validateEntity() == true) {
            ZanLog.info(logTag, "onItemClick user = " + JsonUtil.toJson(member))
            val entities = ArrayList<OrderItemEntity>()
            entities.add(OrderItemEntity(card.prepaidId, card.cardPrice))
            // The order type is 6 when SwipeCardUtil.isSupport() is true, otherwise 7. A missing
            // member gives yzUid 0, which the pay-success handler logs as a new member.
            val orderEntity = OrderSaveEntity(if (SwipeCardUtil.isSupport()) 6 else 7, "",
                    OrderBuyerEntity(member?.yzUid ?: 0L, member?.name, member?.mobile), entities)
            // Stored before the request because onBillCreated and onPaymentSelected read the
            // amount from it.
            this.orderEntity = orderEntity
            orderPresenter?.createCardBill(orderEntity)
        }
    }


    /* PRIVATE */
    private fun createCardAdapter(): SingleLayoutAdapter<MeiyeCard> {
        return object : SingleLayoutAdapter<MeiyeCard>(R.layout.item_recharge_card, cards) {
            override fun bindItem(holder: ViewHolder, position: Int, model: MeiyeCard?) {
                val amountTextView: TextView = holder.getTextView(R.id.item_recharge_amount)
                val hintTextView: TextView = holder.getTextView(R.id.item_recharge_hint)
                val rootView = holder.getView(R.id.item_recharge_root) as View
                val unitTextView = holder.getTextView(R.id.item_recharge_unit)
                val sendView: TextView = holder.getTextView(R.id.item_recharge_send)
                // A null model shows a price of 0.
                amountTextView.text = AmountUtil.formatYuanTrimmed(model?.cardPrice ?: 0L)
                // The gift label appears only for a positive prepaidGiftPrice; zero or null hides
                // it.
                if ((model?.prepaidGiftPrice ?: 0L) > 0L) {
                    sendView.text = String.format(getString(R.string.goods_card_gift_send), AmountUtil.formatYuanTrimmed(model!!.prepaidGiftPrice))
                    sendView.visibility = View.VISIBLE
                } else {
                    sendView.visibility = View.GONE
                }

                // Joins the rights counts with a comma only when both exist. For example, 2
                // discount rights and 1 gift right give the discount text for 2, a comma, then the
                // gift text for 1; gift rights alone get no leading comma.
                val hintBuffer = StringBuilder()
                model?.discountRightsList?.run {
                    if (isNotEmpty()) {
                        hintBuffer.append(String.format(getString(R.string.banka_card_sub_title_store_discount), size))
                    }
                }
                model?.giftRightsList?.run {
                    if (isNotEmpty()) {
                        if (hintBuffer.toString().isNotEmpty()) hintBuffer.append(",")
                        hintBuffer.append(String.format(getString(R.string.banka_card_sub_title_store_gift), size))
                    }
                }
                hintTextView.visibility = View.VISIBLE
                if (hintBuffer.toString().isEmpty()) {
                    // INVISIBLE rather than GONE keeps the hint's space, so cards without rights
                    // keep the same layout height.
                    hintTextView.visibility = View.INVISIBLE
                }
                hintTextView.text = hintBuffer.toString()

                // These casts throw ClassCastException unless both backgrounds in the item layout
                // are GradientDrawable instances.
                val rootDrawable = rootView.background as GradientDrawable
                val giftDrawable = sendView.background as GradientDrawable
                // The theme colour marks cards as selectable when the member has a mobile;
                // otherwise the strokes and text use grey tones.
                if (hasMobile) {
                    rootDrawable.setStroke(DensityUtil.dp2px(context, 1.0), ContextCompat.getColor(context, R.color.theme_positive))
                    giftDrawable.setStroke(DensityUtil.dp2px(context, 0.5), ContextCompat.getColor(context, R.color.theme_positive))
                    amountTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_positive))
                    unitTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_positive))
                    hintTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_positive))
                    sendView.setTextColor(ContextCompat.getColor(context, R.color.theme_positive))
                } else {
                    rootDrawable.setStroke(DensityUtil.dp2px(context, 1.0), ContextCompat.getColor(context, R.color.text_sub))
                    giftDrawable.setStroke(DensityUtil.dp2px(context, 0.5), ContextCompat.getColor(context, R.color.text_sub))
                    amountTextView.setTextColor(ContextCompat.getColor(context, R.color.text_normal))
                    unitTextView.setTextColor(ContextCompat.getColor(context, R.color.text_normal))
                    hintTextView.setTextColor(ContextCompat.getColor(context, R.color.text_sub))
                    sendView.setTextColor(ContextCompat.getColor(context, R.color.text_sub))
                }
            }
        }
    }

    private fun playShadowAnim() {
        // Opens the panel only if it is closed; a second bill while it is open leaves it open.
        if (!animPending) return
        animPending = false
        shadowLayout?.toggle()
    }

    private fun stopShadowAnim() {
        // Toggles only while the panel is open, so calling this with the panel closed does
        // nothing.
        if (!animPending) {
            shadowLayout?.toggle()
        }
    }

    // Closes the page once the pay-success broadcast arrives
    private fun subscribePayResult() {
        // The subscription goes into compositeSubscription together with the activity's other
        // subscriptions.
        compositeSubscription.add(
                EventBus.getInstance().observeIntent().subscribe({ t ->
                    val action = t?.action
                    ZanLog.info(logTag, "initSubscription broadcast action = " + action + " data = " + IntentDumper.dump(t))
                    when (action) {
                        PayConstants.paySuccessAction -> {
                            // Logs "yes" when the order's buyer uid is 0, and "no" for a known uid
                            // or no order; every other broadcast action is ignored.
                            Analytics.getInstance().onEvent(getContext(), "success_card_order_is_new_member", if (orderEntity?.buyer?.yzUid == 0L) "yes" else "no")
                            finish()
                        }
                    }
                }))
    }

    /**
     * Every position takes one span, so with SPAN_COUNT 2 each row holds two cards.
     */
    class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    companion object {
        /**
         * The column count is shared by the layout manager and the spacing decoration, and MARGIN
         * is in dp.
         */
        private val SPAN_COUNT = 2
        private val MARGIN = 16.0
    }
}
