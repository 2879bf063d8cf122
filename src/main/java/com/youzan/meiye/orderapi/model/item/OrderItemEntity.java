/*
 * Models one order line: what was bought, the quantity, prices as long amounts, pay state, one
 * applied promotion, and the assigned salesmen, technicians and specifications, carried as a
 * Parcelable. The amount helpers combine originPrice, num, the promotion price and realPay.
 * getTotalPromotionPrice feeds both isPay and getOperatePay, and isPay makes getOperatePay return
 * zero. The name helpers join lists into display strings, and two methods read string resources
 * from the Context held by AppHolder. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.youzan.meiye.orderapi.model.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.orderapi.ResourceIds;

import java.util.List;

@Keep
public class OrderItemEntity implements Parcelable {

    /**
     * 具体商品ID：
     * 如果是次卡，则是次卡ID；
     * 如果是现金商品，则是商品ID；
     * 如果是直接收款，则始终为0
     */
    public long itemId;
    /**
     * Compared against 2, 3, 4 and 7 by the type checks below; the convenience constructors set 7
     * or 4.
     */
    public int itemType;
    public String itemName; // 商品名称
    public String itemAlias;// 商品别名

    public long goodsId;
    public long skuId;

    public int num;

    public long originPrice;
    public long realPay;
    public int payState;

    public long prepaidGiftPrice;

    /**
     * For a line with stage 0, isPay compares this value with the line total after promotions.
     */
    public long reservePrice;
    public long promotionId;//商品参与的营销活动ID
    public String promotionName;//营销活动名称
    public int promotionType;//商品参与的营销活动类型
    public int promotionValue;//商品参与的营销活动相关的值
    public String promotionCardNo;//商品参与的营销活动客户持有的卡号
    /**
     * Read as a per-unit or a whole-line value depending on promotionType; see
     * getTotalPromotionPrice.
     */
    private long promotionPrice;//商品参与的营销活动的促销金额

    public void setUnitPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getUnitPromotionPrice() {
        return promotionPrice;
    }

    /**
     * For promotionType 0, -1 or -2 the stored price is returned as is; for any other type it is
     * taken per unit and multiplied by num. For example, 150 with num 3 gives 450, while type -1
     * with 150 stays 150.
     */
    public long getTotalPromotionPrice() {
        return promotionType != 0 && promotionType != -1 && promotionType != -2 ? promotionPrice * num : promotionPrice;
    }

    public List<SalesmenEntity> salesmen;
    public List<OrderTechnicianEntity> technicians;
    public List<SpecificationEntity> specifications;

    /**
     * 0 订金
     * 1 全款
     */
    public int stage = 1;

    public String imageUrl;

    /**
     * Boxed so it can be null; writeValue and readValue carry that null through the parcel.
     */
    public Long index;

    public OrderItemEntity() {
    }

    /**
     * Builds a one-unit line of itemType 7, the value isDirectCash checks. realPay starts equal to
     * originPrice, so with no promotion price getOperatePay starts at 0.
     */
    public OrderItemEntity(long originPrice) {
        itemType = 7;
        num = 1;
        this.originPrice = originPrice;
        this.realPay = originPrice;
    }

    /**
     * Same as the single-price constructor, but with itemType 4, the value isPrepayCard checks,
     * and with an item id.
     */
    public OrderItemEntity(long itemId, long originPrice) {
        this.itemType = 4;
        num = 1;
        this.itemId = itemId;
        this.originPrice = originPrice;
        this.realPay = originPrice;
    }

    public OrderItemEntity(long itemId, int itemType, long originPrice) {
        this.itemType = itemType;
        num = 1;
        this.itemId = itemId;
        this.originPrice = originPrice;
        this.realPay = originPrice;
    }


    /**
     * Here realPay may differ from originPrice, so the line can start with an outstanding amount;
     * the salesmen reference is stored as given.
     */
    public OrderItemEntity(long itemId, int itemType, long originPrice, long realPay, List<SalesmenEntity> salesmen) {
        this.itemType = itemType;
        num = 1;
        this.itemId = itemId;
        this.originPrice = originPrice;
        this.realPay = realPay;
        this.salesmen = salesmen;
    }

    /**
     * Mirrors writeToParcel field for field. promotionPrice is read before promotionValue, and the
     * three typed lists come as technicians, salesmen, specifications, each built with its element
     * CREATOR.
     */
    protected OrderItemEntity(Parcel in) {
        itemId = in.readLong();
        itemType = in.readInt();
        itemName = in.readString();
        itemAlias = in.readString();
        goodsId = in.readLong();
        skuId = in.readLong();
        num = in.readInt();
        originPrice = in.readLong();
        realPay = in.readLong();
        payState = in.readInt();
        promotionId = in.readLong();
        promotionName = in.readString();
        promotionType = in.readInt();
        promotionCardNo = in.readString();
        promotionPrice = in.readLong();
        promotionValue = in.readInt();
        reservePrice = in.readLong();
        prepaidGiftPrice = in.readLong();
        technicians = in.createTypedArrayList(OrderTechnicianEntity.CREATOR);
        salesmen = in.createTypedArrayList(SalesmenEntity.CREATOR);
        specifications = in.createTypedArrayList(SpecificationEntity.CREATOR);
        stage = in.readInt();
        imageUrl = in.readString();
        index = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Formats only the unit originPrice, not the total for num units.
     */
    public String getPrice() {
        return AmountUtil.formatYuan(originPrice);
    }

    /**
     * Zero once the line counts as paid. Otherwise, originPrice 1000, num 2, a total promotion
     * price of 400 and realPay 1000 give 600.
     */
    public long getOperatePay() {
        return isPay() ? 0 : originPrice * num - getTotalPromotionPrice() - realPay;
    }

    /**
     * 获取已分配/已选择的销售名称
     *
     * @param isSimple true - 单人为完整名称，多人为 [张三...]；假 - 完整名称
     * @return 使用中文、做分割；
     */
    public String getSalesManNameStr(boolean isSimple) {
        if (salesmen == null || salesmen.isEmpty()) {
            return "";
        }

        // With two or more salesmen, the short form keeps the first name followed by ..., and the
        // full form joins every name with 、, so [A, B, C] gives A、B、C.
        if (salesmen.size() > 1) {
            StringBuilder builder = new StringBuilder();
            if (isSimple) {
                builder.append(salesmen.get(0).name)
                        .append("...");

            } else {
                for (int i = 0; i < salesmen.size(); i++) {
                    builder.append(salesmen.get(i).name);
                    if (i != salesmen.size() - 1) {
                        builder.append("、");
                    }
                }
            }
            return builder.toString();
        } else {
            // A single salesman's name is returned as is, whatever isSimple says.
            return salesmen.get(0).name;
        }
    }


    /**
     * 获取已分配/已选择的技师名称
     *
     * @param isSimple true - 单人为完整名称，多人为 [张三...]；假 - 完整名称
     * @return 使用中文、做分割；
     */
    public String getTechNameStr(boolean isSimple) {
        if (technicians == null || technicians.isEmpty()) {
            return "";
        }
        // Uses the same rules as getSalesManNameStr, applied to technicians.
        if (technicians.size() > 1) {
            StringBuilder builder = new StringBuilder();

            if (isSimple) {
                builder.append(technicians.get(0).name)
                        .append("...");
            } else {
                for (int i = 0; i < technicians.size(); i++) {
                    builder.append(technicians.get(i).name);
                    if (i != technicians.size() - 1) {
                        builder.append("、");
                    }
                }
            }
            return builder.toString();
        } else {
            return technicians.get(0).name;
        }
    }

    /**
     * Appends the joined specification values after " | "; with no specifications it returns
     * itemName unchanged, which may be null.
     */
    public String getNameWithSkuName() {
        String specification = getSkuStr();
        if (specification.isEmpty()) {
            return itemName;
        }
        return itemName + " | " + specification;
    }

    public String getTechNameWithNum() {
        if (technicians == null || technicians.size() < 1) {
            return "";
        }

        // For several technicians it fills a resource string with the first name and the count,
        // for example the first name and 3.
        if (technicians.size() > 1) {
            return AppHolder.getInstance().getContext()
                    .getString(ResourceIds.StringIds.order_tech_with_name,
                            technicians.get(0).name,
                            technicians.size());
        } else {
            return technicians.get(0).name;
        }
    }

    /**
     * 获取规格拼接
     *
     * @return 格式：规格1 | 规格2
     */
    public String getSkuStr() {
        // Never returns null: a null or empty list gives an empty string, and values "L" and "Red"
        // give L | Red.
        StringBuilder builder = new StringBuilder();

        if (specifications != null) {
            for (int i = 0; i < specifications.size(); i++) {
                if (i != 0) {
                    builder.append(" | ");
                }
                builder.append(specifications.get(i).value);
            }
        }

        return builder.toString();
    }

    public boolean hasSaleMan() {
        // Only the first salesman is checked, so a list whose first entry has an empty name counts
        // as having none.
        return salesmen != null && salesmen.size() > 0 && !TextUtils.isEmpty(salesmen.get(0).name);
    }

    public boolean hasTechnician() {
        // Only the first technician's id is checked; it must be positive, and the name plays no
        // part.
        return technicians != null && technicians.size() > 0 && technicians.get(0).id > 0;
    }

    public boolean isPrepayCard() {
        return itemType == 4;
    }

    public boolean isDirectCash() {
        return itemType == 7;
    }

    public boolean isBanka() {
        // Type 4 is included, so every line that isPrepayCard accepts is accepted here too.
        return itemType == 2
                || itemType == 3
                || itemType == 4;
    }

    public boolean isSubscribe() {
        return stage == 0;
    }

    public boolean isTogetherPromotionType() {
        // Matches the same three types that OrderPromotionEntity.isTogetherPromotion checks.
        return promotionType == 103
                || promotionType == 102
                || promotionType == 104;
    }

    /* 判断商品是否已经结清
    * case 1: 商品状态为已结清
    * case 2: 商品为预约订金商品，但是需要支付的订金已经支付完成，即商品需要支付的金额等于商品
    * 原总金额-营销优惠总金额
    * @return true 已经结清 false 未结清
    */
    public boolean isPay() {
        // For a stage 0 line with originPrice 500, num 2, a total promotion of 200 and
        // reservePrice 800, the check 1000 - 200 == 800 holds, so the line counts as paid even
        // though payState is not 1.
        return payState == 1 ||
                (isSubscribe() && originPrice * num - getTotalPromotionPrice() == reservePrice);
    }

    /**
     * 获取活动名称，使用默认文案哦
     *
     * @return 活动名
     */
    public String getPromotionNameWithDefault() {
        // Picks a template by promotionType. Types 1 and 5 insert promotionValue as it is, types
        // 2, 7, 11 and 21 insert it through StringUtil.formatTenths, and types 100 and 101 take no
        // argument. Any other type falls back to promotionName, which may be null.
        Context context = AppHolder.getInstance().getContext();
        if (promotionType == 100) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_ex_price_default);
        } else if (promotionType == 1) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_card_times_default, promotionValue);
        } else if (promotionType == 2) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_card_rate_default, StringUtil.formatTenths(promotionValue));
        } else if (promotionType == 11
                || promotionType == 21) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_member_level_default, StringUtil.formatTenths(promotionValue));
        } else if (promotionType == 101) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_group_default);
        } else if (promotionType == 5) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_import_time_default, promotionValue);
        } else if (promotionType == 7) {
            return context.getString(ResourceIds.StringIds.goods_promotion_name_import_discount_default, StringUtil.formatTenths(promotionValue));
        } else {
            return promotionName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; the typed lists are written as technicians, salesmen,
        // specifications, matching the reader.
        dest.writeLong(itemId);
        dest.writeInt(itemType);
        dest.writeString(itemName);
        dest.writeString(itemAlias);
        dest.writeLong(goodsId);
        dest.writeLong(skuId);
        dest.writeInt(num);
        dest.writeLong(originPrice);
        dest.writeLong(realPay);
        dest.writeInt(payState);
        dest.writeLong(promotionId);
        dest.writeString(promotionName);
        dest.writeInt(promotionType);
        dest.writeString(promotionCardNo);
        dest.writeLong(promotionPrice);
        dest.writeInt(promotionValue);
        dest.writeLong(reservePrice);
        dest.writeLong(prepaidGiftPrice);
        dest.writeTypedList(technicians);
        dest.writeTypedList(salesmen);
        dest.writeTypedList(specifications);
        dest.writeInt(stage);
        dest.writeString(imageUrl);
        dest.writeValue(index);
    }

    public static final Creator<OrderItemEntity> CREATOR = new Creator<OrderItemEntity>() {
        @Override
        public OrderItemEntity createFromParcel(Parcel in) {
            return new OrderItemEntity(in);
        }

        @Override
        public OrderItemEntity[] newArray(int size) {
            return new OrderItemEntity[size];
        }
    };
}
