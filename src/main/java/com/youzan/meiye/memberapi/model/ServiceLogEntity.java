/*
 * Models one service log entry as Gson parses it from JSON, with nested member, staff,
 * ordered-item and work-order objects, and builds display titles from the work orders.
 * getLinkServiceTitle joins the text from getFirstLinkServiceName and getLinkServiceSumTitle, and
 * each of those returns an empty string when it has nothing to show. The joined title can
 * therefore be empty, a name alone, or a name followed by a count. Unlike the other entities here
 * it is not Parcelable, and its nested classes are inner classes, not static ones.
 */
package com.youzan.meiye.memberapi.model;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.memberapi.Res;

import java.util.List;

@Keep
public class ServiceLogEntity{
    @SerializedName("content")
    public String content;
    @SerializedName("createdAt")
    public long createdAt;
    @SerializedName("deptId")
    public long deptId;
    @SerializedName("imgs")
    public List<String> images;
    @SerializedName("kdtId")
    public long kdtId;
    @SerializedName("logId")
    public long logId;
    @SerializedName("logType")
    public int logType;
    @SerializedName("member")
    public Member member;
    @SerializedName("orderItemList")
    public List<OrderItem> orderItemList;
    @SerializedName("sourceNo")
    public String sourceNo;
    /**
     * The JSON key is staff, and it maps to the Tech type.
     */
    @SerializedName("staff")
    public Tech tech;
    @SerializedName("updatedAt")
    public long updatedAt;
    @SerializedName("workOrderList")
    public List<WorkItem>workOrderList;
    @SerializedName("workOrderNo")
    public String workOrderNo;

    public String getFirstLinkServiceName(Context ctx) {
        String title = "";
        // Checking for both null and empty keeps get(0) from throwing. A null itemName is turned
        // into an empty string before formatting.
        if (workOrderList != null && !workOrderList.isEmpty()) {
            String orderServiceName = workOrderList.get(0).itemName;
            orderServiceName = orderServiceName == null ? "" : orderServiceName;
            title = ctx.getString(Res.StringRes2.service_log_order_service_name,orderServiceName);
        }
        return title;
    }

    public String getLinkServiceSumTitle(Context ctx) {
        String title = "";
        // The count is added only for more than one work order. With 3 orders the resource is
        // formatted with "3"; with 1 order the title stays empty.
        if (workOrderList != null && workOrderList.size() > 1) {
            int count = workOrderList.size();
            title = ctx.getString(Res.StringRes2.service_log_order_total_count, Integer.toString(count));
        }
        return title;
    }

    public String getLinkServiceTitle(Context ctx) {
        String firstServiceName = getFirstLinkServiceName(ctx);
        String linkServiceSumTitle = getLinkServiceSumTitle(ctx);
        String serviceTitle = firstServiceName + linkServiceSumTitle;
        return serviceTitle;
    }

    @Keep
    public class SKUItem {
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;
    }

    @Keep
    public class OrderItem {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("itemName")
        public String itemName;
        @SerializedName("itemType")
        public int itemType;
        @SerializedName("num")
        public int number;
        @SerializedName("operatePrice")
        public long operatePrice;
        @SerializedName("originPrice")
        public long originPrice;
        @SerializedName("promotionPrice")
        public long promotionPrice;
        @SerializedName("realPay")
        public long realPay;
        @SerializedName("reservePrice")
        public long reservePrice;
        @SerializedName("specifications")
        public List<SKUItem> specifications;

        public long getItemOriginPrice() {
            return originPrice;
        }

        /**
         * Adds the two discount parts: promotionPrice 500 and operatePrice 200 give 700, in the
         * same unit as the fields.
         */
        public long getItemPreferentialPrice() {
            return promotionPrice + operatePrice;
        }
        /**
         * Adds reservePrice and realPay; for example, 1000 plus 2500 gives 3500.
         */
        public long getItemRealPrice(){
            return reservePrice + realPay;
        }

        /**
         * Joins the value of each spec with splitStr between them and none at the end. Values
         * "Red" and "L" with "/" give "Red/L". A null list gives an empty string, and a null value
         * is appended as the text null.
         */
        public String getSpecStr(String splitStr) {
            StringBuilder stringBuilder = new StringBuilder();
            if (specifications != null) {
                for (int i = 0; i < specifications.size(); i++) {
                    stringBuilder.append(specifications.get(i).value);
                    if (i < specifications.size() - 1) {
                        stringBuilder.append(splitStr);
                    }
                }
            }
            return stringBuilder.toString();
        }
        /**
         * Looks the label up through AppHolder rather than a passed Context; any other itemType
         * yields an empty string.
         */
        public String getItemTypeStr(){
            switch (itemType) {
                // item type 1 is a service
                case 1:
                    return AppHolder.getInstance().getString(Res.StringRes2.service);
                default:
                    return "";
            }
        }
    }

    @Keep
    public class WorkItem {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("itemName")
        public String itemName;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("workNo")
        public String workNo;
    }

    @Keep
    public class Tech {
        @SerializedName("icon")
        public String techAvatar;
        @SerializedName("name")
        public String techName;
        @SerializedName("role")
        public String techRole;
    }

    @Keep
    public class Member {
        @SerializedName("memberIcon")
        public String memberAvatar;
        @SerializedName("memberId")
        public long memberId;
        @SerializedName("memberName")
        public String memberName;
        @SerializedName("memoName")
        public String memoName;
        @SerializedName("name")
        public String name;
    }
}
