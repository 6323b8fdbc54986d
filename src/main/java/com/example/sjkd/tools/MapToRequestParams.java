/*
 * Collects plain values and files under keys, then builds an xUtils RequestParams for the given
 * URL. All plain values are sent together as one JSON string in a body field named data. Each file
 * becomes its own body part, named by its key's string form.
 */
package com.example.sjkd.tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Map组装方法
 *
 */
public class MapToRequestParams {
	private Map<Object,Object> dataMap=new HashMap<Object, Object>();
	private Map<Object,Object> fileMap=new HashMap<Object, Object>();
	private String url;
	public MapToRequestParams(String url){
		this.url=url;
	}
	/**
	 * 添加数据
	 */
	public void putValue(Object key,Object value){
		dataMap.put(key, value);
	}
	/**
	 * 添加文件
	 */
	public void putFile(Object key,Object value){
		fileMap.put(key, value);
	}
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("data", new JSONObject(dataMap).toString());
		Set<Object> keys=fileMap.keySet(); 
		for (Object key:keys) {
			// Anything stored with putFile must be a File, or this cast throws ClassCastException;
			// putting the same key twice keeps only the last value.
			params.addBodyParameter(key.toString(), (File)fileMap.get(key));
		}
		return params;
	}
}
