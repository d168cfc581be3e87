/*
 * Runs membership, authorization and payment requests for one user and turns each result into a
 * call on a caller-supplied callback. Requests started here carry their callback as the tag and
 * execute on a handler built around this object, so results come back through the three
 * IAppBaseCallback methods, which branch on protocol class. Payment is a chain: pay creates a
 * trade, success stores tradeId and sends a PayProtocol, whose success resets queryCount and
 * starts polling with queryPayResult.
 */
package com.zalveno.appbase.prj.boss.app;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.boss.pay.model.CloseTradeData;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;
import com.zalveno.appbase.prj.boss.pay.model.ModelBase;
import com.zalveno.appbase.prj.boss.pay.model.PayData;
import com.zalveno.appbase.prj.boss.pay.model.QueryPayResultData;
import com.zalveno.appbase.prj.boss.pay.protocol.CloseTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.CreateTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.GetAuthStateProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.PayProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.QueryPayResultProtocol;
import com.zalveno.appbase.prj.boss.user.model.BossVIPData;
import com.zalveno.appbase.prj.boss.user.protocol.BossVIPProtocol;
import com.zalveno.appbase.prj.boss.user.protocol.ProtocolBase;

public class Boss implements IAppBaseCallback{
	private String accessToken;
	private String userId;
	private Context context;
	private IMessageCallback messageCallback;
	/**
	 * Set when trade creation succeeds and read by queryPayResult; it is null before the first
	 * successful trade creation.
	 */
	private String tradeId;
	private AppBaseHandler handler;
	/**
	 * Counts unsuccessful payment queries for the current trade; reset to 0 when the pay step
	 * succeeds.
	 */
	private int queryCount;
	
	public Boss(Context context, String userId, String accessToken, IMessageCallback messageCallback){
		this.context = context;
		this.userId = userId;
		this.accessToken = accessToken;
		this.messageCallback = messageCallback;
		this.handler = new AppBaseHandler(this);
	}

	public static class AppBaseMessageHandler extends AppBaseHandler{

		protected AppBaseMessageHandler() {
			super(null);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			}
		}
	}
	public interface IAuthorizationCallback{
		void onAuthorizationResult(boolean isAuthorized, String rightList);
	}
	public interface IMemberCallback{
		void onMemberResult(boolean isVip, String cardNO);
	}
	public interface IPaymentCallback{
		void onPaymentResult(int result);
	}
	public interface IClosePaymentCallback{
		void onClosed(boolean isClosed);
	}
	public interface IMessageCallback{
		void onMessage(int level, String message);
	} 
	/**
	 * Level 1 marks errors and level 0 information; with no messageCallback both notify methods do
	 * nothing.
	 */
	private void notifyError(String error){
		if(null != messageCallback){
			messageCallback.onMessage(1, error);
		}
	}
	
	private void notifyInfo(String info){
		if(null != messageCallback){
			messageCallback.onMessage(0, info);
		}
	}
	/**
	 * Gives the caller a default outcome by protocol class: VIP and authorization report false
	 * with an empty string, create-trade and pay report 2, query reports 1, close reports false.
	 * The callback is read from the tag and skipped when it is not the expected type.
	 */
	private void notifyFailure(IProtocol protocol){
		if(protocol instanceof BossVIPProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IMemberCallback){
				((IMemberCallback) callback).onMemberResult(false, "");
			}
		}else if(protocol instanceof GetAuthStateProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IAuthorizationCallback){
				((IAuthorizationCallback) callback).onAuthorizationResult(false, "");
			}
		}else if(protocol instanceof CreateTradeProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IPaymentCallback){
				notifyError("订单创建失败，请重试。");
				((IPaymentCallback) callback).onPaymentResult(2);
			}
		}else if(protocol instanceof PayProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IPaymentCallback){
				notifyError("交易创建失败，请重试。");
				((IPaymentCallback) callback).onPaymentResult(2);
			}
		}else if(protocol instanceof QueryPayResultProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IPaymentCallback){
				notifyError("交易查询失败，请重试。");
				((IPaymentCallback) callback).onPaymentResult(1);
			}
		}else if(protocol instanceof CloseTradeProtocol){
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IClosePaymentCallback){
				notifyError("交易关闭失败，请重试。");
				((IClosePaymentCallback) callback).onClosed(false);
			}
		}
	}
	
	
	
	/**
	 * Each branch casts the model to that protocol's data type and reads back, as the tag, the
	 * callback the request was started with.
	 */
	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if(protocol instanceof BossVIPProtocol){
			BossVIPData vipData = (BossVIPData) protocol.getModel();
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IMemberCallback){
				((IMemberCallback) callback).onMemberResult(vipData.isVip(), vipData.getCardNo());
			}
		}else if(protocol instanceof GetAuthStateProtocol){
			GetAuthstateData data = (GetAuthstateData) protocol.getModel();
			Object callback = ((Protocol) protocol).getTag();
			if(callback instanceof IAuthorizationCallback){
				((IAuthorizationCallback) callback).onAuthorizationResult(data.isAuthOk(), data.getAuthState());
			}
		}else if(protocol instanceof CreateTradeProtocol){
			CreateTradeData data = (CreateTradeData) protocol.getModel();
			notifyError(data.getMessage());
			Object callback = ((Protocol) protocol).getTag();
			// A success code of 0 means the trade was created: its number is kept in tradeId for
			// later queries, and the same callback travels on as the tag of the pay request; any
			// other code reports 2.
			if(data.getSuccess() == 0){
				notifyInfo("创建交易...");
				tradeId = data.getTradeNo();
				new PayProtocol(context)
					.setTradeNo(data.getTradeNo())
					.setTvid(userId)
					.setUserKey(accessToken)
					.setTag(callback).execute(handler);
			}else if(callback instanceof IPaymentCallback){
				((IPaymentCallback) callback).onPaymentResult(2);
			}
		}else if(protocol instanceof PayProtocol){
			PayData data = (PayData)protocol.getModel();
			notifyError(data.getMessage());
			// Resetting here gives each new payment its own retry budget for the polling below.
			queryCount = 0;
			Object callback = ((Protocol) protocol).getTag();
			queryPayResult((IPaymentCallback) callback);
		}else if(protocol instanceof QueryPayResultProtocol){
			QueryPayResultData data = (QueryPayResultData)protocol.getModel();
			notifyError(data.getMessage());
			Object callback = ((Protocol) protocol).getTag();
			// The count is compared before it grows: failed queries with counts 0, 1, 2 and 3 each
			// retry, and the fifth failed query (count 4) gives up with result 1, so five queries
			// in all.
			if(data.getSuccess() == 0){
				if(callback instanceof IPaymentCallback){
					((IPaymentCallback) callback).onPaymentResult(0);
				}
			}else if(queryCount ++ > 3){
				// give up after repeated unsuccessful queries
				if(callback instanceof IPaymentCallback){
					((IPaymentCallback) callback).onPaymentResult(1);
				}	
			}else{
				// wait a moment, then query the payment result again
				try {
					try {
						// Blocks the current thread for 3 seconds before querying again; an
						// interrupt is only printed, and the finally still sends the next query.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} finally {
					queryPayResult((IPaymentCallback) callback);
				}
			}
		}else if(protocol instanceof CloseTradeProtocol){
			CloseTradeData data = (CloseTradeData)protocol.getModel();
			notifyError(data.getMessage());
			Object callback = ((Protocol) protocol).getTag();
			// The tag is cast without a type check here, so close requests must carry an
			// IClosePaymentCallback.
			if(data.getSuccess() == 0){
				((IClosePaymentCallback) callback).onClosed(true);
			}else{
				((IClosePaymentCallback) callback).onClosed(false);
			}
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		Toast.makeText(context, "onHttpFailed", Toast.LENGTH_SHORT).show();
		notifyFailure(protocol);
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		// The user and pay protocol families each have their own ModelBase, one exposing
		// getCheckMessage and the other getMessage; other protocols skip the toast but still reach
		// notifyFailure.
		if(protocol instanceof ProtocolBase){
			com.zalveno.appbase.prj.boss.user.model.ModelBase info = (com.zalveno.appbase.prj.boss.user.model.ModelBase) protocol.getModel();
			Toast.makeText(context, "onProtocolFailed: " + info.getCheckMessage(), Toast.LENGTH_SHORT).show();
		}else if(protocol instanceof com.zalveno.appbase.prj.boss.pay.protocol.ProtocolBase){
			ModelBase info = (ModelBase) protocol.getModel();
			Toast.makeText(context, "onProtocolFailed: " + info.getMessage(), Toast.LENGTH_SHORT).show();
		}
		notifyFailure(protocol);
	}

	/**
	 * Starts the pay flow with a new trade of the given amount; the result reaches the callback.
	 */
	public void pay(float amount, String subject, IPaymentCallback callback){
		// Only the first step is sent here; the rest of the flow continues in onProtocolSucceed,
		// with userId and accessToken sent as tvid and user key.
		new CreateTradeProtocol(context)
			.setAmount(amount)
			.setSubject(subject)
			.setTvid(userId)
			.setUserKey(accessToken)
			.setTag(callback).execute(handler);
	}

	/**
	 * Queries the trade in tradeId, showing an info message first; the result re-enters
	 * onProtocolSucceed.
	 */
	public void queryPayResult(IPaymentCallback callback){
		notifyInfo("查询支付...");
		new QueryPayResultProtocol(context)
			.setTradeNo(tradeId)
			.setTvid(userId)
			.setUserKey(accessToken)
			.setTag(callback).execute(handler);
	}
}
