/*
 * Signs request parameters with a shared key and renders them as JSON or XML. signAndFormat first
 * drops null or empty values and any sign or key entries. It signs the rest by sorting their
 * names, joining name=value& pairs, appending key=<key> and taking the uppercase MD5 digest, then
 * adds the digest as sign and serialises the map. The key itself is never placed in the output
 * map.
 */
package com.britetra.huiyuanbao.pay.print;

import com.britetra.huiyuanbao.pay.Bean.PayRequest;
import com.britetra.huiyuanbao.pay.Bean.Md5Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 针对具体api提交报文的签名处理
 */
public class SignUtils {
	
	//进行签名
	public static String sign(Map<String, Object> params, String key)
	{
		//第一步：按字典顺序(ASCII码从小到大)排序
		List<String> keys = new ArrayList<String>(params.keySet());
		// Sorting uses the natural String order of UTF-16 code units, so for ASCII names uppercase
		// sorts before lowercase: "Zeta" comes before "amount".
		Collections.sort(keys);
		
		//第二步：按格式"参数名=参数值"拼装成字符串，最后拼加key
		StringBuffer buffer = new StringBuffer();
		for (int i = 0 ; i < keys.size(); i++) {
			String k = keys.get(i);
			// Example: {money=100, termId=T1} with key K produces "money=100&termId=T1&key=K"
			// before hashing.
			buffer.append(k).append("=").append(params.get(k)).append("&");
		}
		buffer.append("key=").append(key);
		
		//第三步：对buffer中的字符串计算摘要，并全部转换为大写字母
		return Md5Util.md5(buffer.toString(),"UTF-8").toUpperCase();
	}
	
	//执行签名同时，返回目标报文(json或xml)
	public static String signAndFormat(Map<String, Object> params, String key, String format)
	{
		String result = null;
		
		//去除空参与"sign""key"参数(如果有的话)
		params = filterParams(params);
		
		//执行签名
		String sign = sign(params, key);
		// sign is added only after the digest is computed, so it never signs itself.
		params.put("sign", sign);
		
		//根据不同格式，进行封装
		switch(format)
		{
		case "Json":
			result = toJson(params);
			break;
		case "Xml":
			result = toXml(params);
			break;
		}
		
		// Stays null when format is neither "Json" nor "Xml"; the match is case-sensitive.
		return result;
	}

	//去除空参与"sign""key"参数
	public static Map<String, Object> filterParams(Map<String, Object> params) {
		// Builds a new map and leaves the caller's map unchanged; a null or empty input gives an
		// empty map.
		Map<String, Object> p = new HashMap<>();
		if (params != null && params.size() > 0) {
			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = params.get(key);
				// Only the String "" counts as empty, and sign and key are dropped in any letter
				// case.
				if (value == null || value.equals("") || key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("key")) {
					continue;
				} else {
					p.put(key, value);
				}
			}
		}
		return p;
	}

	//将参数封装成Xml
	private static String toXml(Map<String, Object> params) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<xml>");
		// Elements follow HashMap iteration order, not the sorted order used for signing.
		Iterator<String> iterator = params.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (key.equals("key")) //排除秘钥字段
				continue;

			Object value = params.get(key);
			boolean isCDATA = true;
			// Keys in this list are wrapped in CDATA sections; all other keys are written as plain
			// element text.
			if (key.equals("retCode") || key.equals("orderNum") || key.equals("voucher")
					|| key.equals("money") || key.equals("cardNum") || key.equals("cardType")
					|| key.equals("bankId") || key.equals("fee") || key.equals("sign")
					|| key.equals("termId") || key.equals("merId") || key.equals("randomStr") || key.equals("dateAndTime") ) {
				isCDATA = false;
			}

			if (isCDATA) {
				buffer.append("<" + key + ">" + value + "</" + key + ">");
			} else {
				buffer.append("<" + key + "><![CDATA[" + value + "]]></" + key + ">");
			}
		}
		buffer.append("</xml>");
		return buffer.toString();
	}
	
	//将参数封装成json
	private static String toJson(Map<String, Object> params) {
		PayRequest request = new PayRequest();
		Iterator<String> iterator = params.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (key.equals("key")) //排除秘钥字段
				continue;
			// Every remaining value must be a String, or this cast throws ClassCastException.
			request.setField(key, (String)params.get(key));
		}
		return new Gson().toJson(request);
	}
}
