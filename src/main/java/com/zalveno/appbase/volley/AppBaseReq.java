/*
 * Base for Volley requests that yield a String, whose subclasses supply the URL, parameters,
 * headers and body through abstract hooks. execute resets per-run state and adds the request to
 * VolleyClient's shared queue. Volley then calls parseNetworkResponse, which decodes the body and
 * records statusCode, and afterwards either deliverResponse or deliverError. Both report to the
 * Handler given to execute with a Message whose what is 1 for success or 0 for error and whose obj
 * is this request, so the receiver reads results back from it.
 */
package com.zalveno.appbase.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.appbase.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class AppBaseReq extends Request<String>{
	private Context context;
    private Handler handler = null;
    private AppBaseRetryPolicy retryPolicy;
    
    protected int statusCode = -1;

    public AppBaseReq(Context context){
		// The null URL is never used, because getUrl is overridden to return getRequestUrl.
		super(Method.GET,null,null);
		this.context = context;
        retryPolicy=new AppBaseRetryPolicy(10000,getMaxRetries(),getBackoffMultiplier());
        this.setRetryPolicy(retryPolicy);
	}
	
	public String getUrl(){
		return getRequestUrl();
	}
	
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// getParamsEncoding is Volley's parameter charset; if the JVM rejects it, the platform
			// default charset decodes the bytes instead.
			parsed = new String(response.data,getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		
		statusCode = response.statusCode;
		
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	protected void deliverResponse(String response) {
		processResponse(response);
		if(handler==null) return;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = this;
		handler.sendMessage(msg);
	}
	
	public void execute(Handler handler){
		// Cleared before the request is queued, since a reply can be delivered on another thread
		// as soon as add returns.
		statusCode = -1;
		this.handler = handler;
		retryPolicy.reset();
		VolleyClient.getInstance().getRequestQueue(context).add(this);
		Log.print(AppBaseReq.class.getSimpleName(),getUrl());
	}
	
	/**
	 * Times a failed request is sent again; a request that must not be sent twice returns 0.
	 */
	public int getMaxRetries(){
		// With AppBaseRetryPolicy's count check, 3 allows at most three sends in total, and 0 or 1
		// allow exactly one.
		return 3;
	}

	/**
	 * How much the timeout grows at each retry.
	 */
	public int getBackoffMultiplier(){
		return 0;
	}

	protected int getStatusCode(){
		return statusCode;
	}
	
	public abstract void processResponse(String response);
	
	public abstract String getRequestUrl();
	
	public abstract Map<String, String> getRequestParams();
	
	public abstract Map<String,String> getCustomHeaders();
	
	public abstract byte[] getCustomBody();

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (error == null) return;
		if (handler == null) return;
		if (error.getMessage()!=null) {
			Log.print(AppBaseReq.class.getSimpleName(),error.getMessage());
		}
		error.printStackTrace();
		
		if ( error.networkResponse != null) {
			statusCode = error.networkResponse.statusCode;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = this;
		handler.sendMessage(msg);
	}
	
	public byte[] getBody() throws AuthFailureError {
		byte[] custom = getCustomBody();
		if(custom!=null){
			return custom;
		}else
			return super.getBody();
	}
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String,String> customHeader = getCustomHeaders();
		customHeader = customHeader==null?(new HashMap<String, String>()):customHeader;
		// This is written into the map returned by getCustomHeaders, so a subclass must return a
		// mutable map; when it returns null, a new map holds just this header.
		customHeader.put("Connection", "close");
		return customHeader;
	}
	
	@Override
	protected Map<String, String> getParams() {
		Map<String,String> param = getRequestParams();
		Log.printMap(AppBaseReq.class.getSimpleName(), param);
		return param;
	}
}
