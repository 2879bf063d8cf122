package com.britetra.huiyuanbao.pay.callback;

/**
 * Text for the result codes a card payment ends with: the host's ISO 8583 field 39 answers and
 * the terminal's own negative codes.
 */
public class ResponseCodes {
    public static String getMessage(String code) {
        if (code == null) {
            return "未知错误";
        }
        switch (code) {
            case "00": return "交易成功";
            case "01": return "请联系发卡行";
            case "03": return "无效商户";
            case "05": return "不予承兑";
            case "12": return "无效交易";
            case "13": return "无效金额";
            case "14": return "无效卡号";
            case "25": return "找不到原始交易";
            case "30": return "报文格式错误";
            case "41": return "挂失卡";
            case "43": return "被窃卡";
            case "51": return "余额不足";
            case "54": return "卡已过期";
            case "55": return "密码错误";
            case "61": return "超出金额限制";
            case "75": return "密码错误次数超限";
            case "91": return "发卡行不能操作";
            case "94": return "重复交易";
            case "96": return "系统故障";
            case "A0": return "MAC校验错，请重新签到";
            case "-1": return "读卡失败";
            case "-3": return "等待刷卡超时";
            default: return "交易失败(" + code + ")";
        }
    }
}
