/*
 * Shows a checkout screen for a PayModel passed in the intent, lets the user pick Alipay or
 * WeChat, and carries the payment through to a result callback. Pressing pay posts the order to
 * the shop host's pre-pay endpoint. The reply lands on uiHandler, which either runs the Alipay SDK
 * on a worker thread or hands the returned info to the page in the embedded WebView, and that page
 * launches WeChat through a weixin URL. The outcome is settled by queryPayStatus, whose reply goes
 * to queryHandler and ends in notifySuccess or notifyFailure on the EPay listener. payOrder,
 * payType, returnedFromPay and paidConfirmed are the state these steps share.
 */
package com.fentadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fentadex.sdk.EPay;
import com.fentadex.sdk.dialog.DialogUtil;
import com.fentadex.sdk.dialog.LoadingDialog;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.model.PayResult;
import com.fentadex.sdk.util.ActivityUtils;
import com.fentadex.sdk.util.ConfigStore;
import com.fentadex.sdk.util.HttpClient;
import com.fentadex.sdk.util.PackageUtils;
import com.fentadex.sdk.util.RequestBuilder;
import com.fentadex.sdk.util.StringUtils;
import com.fentadex.sdk.enums.EPayResult;
import com.fentadex.sdk.enums.PayTypeEnum;
import com.fentadex.sdk.listener.HttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EPayActivity extends Activity implements View.OnClickListener{
	private TextView subjectView, priceView, buttonPriceView, contractInfoView;
	private LinearLayout alipayItem,weixinItem,goPayButton;
	private ImageView alipaySelect,weixinSelect,rewardItem;
	private TextView reduceView;//优惠金额
	private WebView webView;
	private PayModel payOrder;
	private TextView wechatStopView,alipayStopView;

	/**
	 * Set only when a WeChat pay intent is started; onResume clears it and asks the user to
	 * confirm the payment.
	 */
	private boolean returnedFromPay = false;//是否支付返回
	/**
	 * Stays null if neither pay type is shown, and then the pay button only shows a toast.
	 */
	private PayTypeEnum payType=null;
	private LoadingDialog loadingDialog = new LoadingDialog();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epay_activity);
		payOrder = (PayModel) getIntent().getSerializableExtra("payModel");
		// Price is in hundredths of the display unit, so anything below 1 (zero or negative) is
		// rejected and the screen closes before any view is bound.
		if(payOrder==null||payOrder.getPrice()==null||payOrder.getPrice().intValue()<1){
			Toast.makeText(this, "支付参数校校验失败:参数不完整",Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Order matters: bindViews must fill the view fields before initPayTypes and showOrderInfo
		// use them, and initWebView loads the pay page last.
		try {
			bindViews();
			initPayTypes();
			showOrderInfo();
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	private LinearLayout layoutView;

	private void showOrderInfo() {
		ActivityUtils.initFullScreen(this);
		String goodsName = "";
		if (StringUtils.isEmpty(goodsName)) {
			subjectView.setText(payOrder.getSubject() + "-" + payOrder.getBody());
		} else {
			subjectView.setText(payOrder.getSubject() + "-" + goodsName + ":" + payOrder.getBody());
		}
		// The integer price is divided by a double, so 1250 shows as "12.5" and 100 shows as
		// "1.0".
		priceView.setText(payOrder.getPrice() / 100.00 + "");
		buttonPriceView.setText(payOrder.getPrice() / 100.00 + "");
		reduceView.setText("优惠1.2元");
		// The discount label text is fixed; ConfigStore only decides whether it is visible.
		if (ConfigStore.isDiscountShown()) {
			reduceView.setVisibility(View.VISIBLE);
		} else {
			reduceView.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(ConfigStore.contractInfo)) {
			contractInfoView.setText(ConfigStore.contractInfo);
		}
	}

	private void initWebView() {
		webView = findViewById(R.id.e_webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on because uiHandler later calls window.loadUrl inside this page to
		// start a WeChat payment.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
				// A weixin pay URL is handed to the WeChat app instead of the WebView; returning
				// true in both branches keeps the WebView from trying to open it itself.
				if (url.startsWith("weixin://wap/pay?")) {
					if (PackageUtils.isInstalled(EPayActivity.this, "com.tencent.mm")) {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						returnedFromPay=true;
						return true;
					} else {
						Toast.makeText(EPayActivity.this, "您未安装微信", Toast.LENGTH_LONG).show();
						return true;
					}
				} else {
					// Every other URL is reloaded by hand so the request carries the base URL as
					// Referer; returning true stops the WebView loading it a second time without
					// that header.
					Map extraHeaders = new HashMap();
					extraHeaders.put("Referer", ConfigStore.getBaseUrl());
					webView.loadUrl(url, extraHeaders);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String address = url.replace("http://", "").replace("https://", "").replace("www.", "");
				// When the page lands on one of the wx pay paths, the WebView is sent back to
				// pay.jsp so the next payment starts from the base page again.
				if (address.startsWith("checkout.example/pay/wx/") || address.startsWith("shop.example/pay/wx/")) {
					Map extraHeaders = new HashMap();
					extraHeaders.put("Referer", ConfigStore.getBaseUrl());
					view.loadUrl(ConfigStore.getBaseUrl() + "/pay.jsp", extraHeaders);
				}

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so a page is only shown over a certificate the
				// WebView accepts.
				handler.cancel();
			}
		};
		webView.setWebViewClient(client);
		Map extraHeaders = new HashMap();
		extraHeaders.put("Referer", ConfigStore.getBaseUrl());
		webView.loadUrl(ConfigStore.getBaseUrl() + "/pay.jsp", extraHeaders);
	}

	private void initPayTypes() {
		// With no hidden types, both items are clickable and Alipay is the default, though neither
		// select icon is changed here.
		if (StringUtils.isEmpty(ConfigStore.hiddenPayTypes)) {
			weixinItem.setOnClickListener(this);
			alipayItem.setOnClickListener(this);
			payType = PayTypeEnum.ALIPAY;
			return;
		}
		// WX is checked second, so when both types are shown, WX ends up selected and the Alipay
		// icon is reset to unselected.
		if (ConfigStore.isPayTypeShown(PayTypeEnum.ALIPAY)) {
			alipayItem.setOnClickListener(this);
			alipaySelect.setImageResource(R.drawable.selected);
			payType = PayTypeEnum.ALIPAY;
		} else {
			alipayStopView.setVisibility(View.VISIBLE);
			alipaySelect.setVisibility(View.GONE);
		}
		if (ConfigStore.isPayTypeShown(PayTypeEnum.WX)) {
			weixinItem.setOnClickListener(this);
			alipaySelect.setImageResource(R.drawable.noselect);
			weixinSelect.setImageResource(R.drawable.selected);
			payType = PayTypeEnum.WX;
		} else {
			wechatStopView.setVisibility(View.VISIBLE);
			weixinSelect.setVisibility(View.GONE);
		}
	}
	private void bindViews(){
		subjectView=findViewById(R.id.e_subject);
		priceView=findViewById(R.id.e_price);

		buttonPriceView=findViewById(R.id.btn_price);
		alipayItem=findViewById(R.id.item_alipay);
		weixinItem=findViewById(R.id.item_weixin);
		layoutView=findViewById(R.id.e_layout);
		goPayButton=findViewById(R.id.go_pay);
		alipaySelect=findViewById(R.id.alipay_select);
		weixinSelect=findViewById(R.id.wexin_select);
		reduceView=findViewById(R.id.textReduce);
		contractInfoView=findViewById(R.id.contract_info);
		rewardItem=findViewById(R.id.reward_item);
		wechatStopView=findViewById(R.id.wechat_stop);
		alipayStopView=findViewById(R.id.alipay_stop);
		findViewById(R.id.e_back_bt).setOnClickListener(this);
		goPayButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.item_alipay){
			payType=PayTypeEnum.ALIPAY;
			alipaySelect.setImageResource(R.drawable.selected);
			weixinSelect.setImageResource(R.drawable.noselect);
			priceView.setText(payOrder.getPrice() / 100.00 + "");
			buttonPriceView.setText(payOrder.getPrice() / 100.00 + "");
		}else  if(view.getId()==R.id.item_weixin){
			payType=PayTypeEnum.WX;
			alipaySelect.setImageResource(R.drawable.noselect);
			weixinSelect.setImageResource(R.drawable.selected);
			priceView.setText(payOrder.getPrice() / 100.00 + "");
			buttonPriceView.setText(payOrder.getPrice() / 100.00 + "");
		}else if(view.getId()==R.id.e_back_bt){
			finish();
		}else if(view.getId()==R.id.go_pay){
			// payType is null only when initPayTypes hid both types.
			if(payType==null){
				showToast("请先选择支付方式");
				return;
			}
			switch (payType){
				case ALIPAY:
					// The loading dialog is dismissed by uiHandler when the pre-pay reply arrives,
					// whatever its status.
					loadingDialog.show(this, "请稍等...");
					startPay(PayTypeEnum.ALIPAY);
					break;
				case WX:
					loadingDialog.show(this, "请稍等...");
					startPay(PayTypeEnum.WX);
					break;
				default:showToast("系统出错了~~");
			}
		}
	}

	private void startPay(final PayTypeEnum payType) {
		try {
			// The pay type is written into payOrder so that the request and the later result
			// callback both carry it.
			payOrder.setPayType(payType.getValue());
			HttpClient.postAsync(
					ConfigStore.shopHost + "/api/v1/pay/pre",
					RequestBuilder.buildOrderParams(payOrder, payType), new HttpListener() {
						@Override
						public void onSuccess(JSONObject json) {
							Message message = uiHandler.obtainMessage();
							message.what = payType.getValue();
							message.arg1 = 1;
							message.obj = json;
							uiHandler.sendMessage(message);
						}

						@Override
						public void onError(Exception ex, boolean network) {
							Message message = uiHandler.obtainMessage();
							if (network) {
								message.arg1 = 0;
								message.obj = ex.getMessage();
							} else {
								message.arg1 = -1;
								message.obj = new JSONObject();
							}
							message.what = payType.getValue();
							uiHandler.sendMessage(message);

						}

						@Override
						public void onHttpError(Exception ex) {
							Message message = uiHandler.obtainMessage();
							message.what = payType.getValue();
							message.arg1 = -1;
							message.obj = new JSONObject();
							uiHandler.sendMessage(message);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			// Status 0 and status -1 each end with a toast; only status 1 carries a JSON reply to
			// process.
			int type = msg.what;
			int status = msg.arg1;
			if (status == 0) {
				showToast(msg.obj.toString());
				return;
			} else if (status == -1) {
				showToast("订单创建失败！");
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			try {
				// The reply must have data.payId and data.info, and a missing key throws and is
				// reported as a failed order. payId is stored so later queries and the result
				// callback can use it.
				Long payId=json.getJSONObject("data").getLong("payId");
				payOrder.setPayId(payId);
				final String info = json.getJSONObject("data").getString("info");
				if (StringUtils.isEmpty(info)) {
					showToast("订单创建失败！");
					return;
				}
				if (type == PayTypeEnum.ALIPAY.getValue()) {
					//支付宝支付
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// payV2 blocks until the Alipay flow ends, which is why it runs on its
							// own thread. Its result map goes to queryHandler with arg1 -2 to mark
							// it as an Alipay SDK result.
							PayTask alipay = new PayTask(EPayActivity.this);
							Map<String, String> result = alipay.payV2(info,true);
							Message msg = new Message();
							msg.what=PayTypeEnum.ALIPAY.getValue();
							msg.obj=result;
							msg.arg1=-2;
							queryHandler.sendMessage(msg);
						}
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else if (type == PayTypeEnum.WX.getValue()) {
					// If the page is still on a wx pay path from an earlier attempt, pay.jsp is
					// reloaded first.
					String address = webView.getUrl().replace("http://", "").replace("https://", "").replace("www.", "");
					if (address.startsWith("checkout.example/pay/wx/") || address.startsWith("shop.example/pay/wx/")) {
						Map extraHeaders = new HashMap();
						extraHeaders.put("Referer", ConfigStore.getBaseUrl());
						webView.loadUrl(ConfigStore.getBaseUrl() + "/pay.jsp", extraHeaders);
					}
					//微信支付
					String infoLiteral = JSONObject.quote(info).replace("%", "\\u0025");
					webView.loadUrl("javascript:window.loadUrl(" + infoLiteral + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("response info:", json.toString());
				showToast("订单创建失败！");
			}

		}

	};
	private Handler queryHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handles two kinds of message: Alipay SDK results (arg1 -2) and pay-status replies
			// from queryPayStatus (3 paid, 4 not paid, -1 error).
			loadingDialog.dismiss();
			int type=msg.what;
			int status=msg.arg1;
			if(type==PayTypeEnum.ALIPAY.getValue()&&status==-2){
				try {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// Only result status 9000 goes on to ask the server; any other status, or a
					// result that fails to parse, opens the confirmation dialog instead.
					if (TextUtils.equals(resultStatus, "9000")) {
						// 调用查询接口，获取订单结果
						queryPayStatus("query again");

					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						showConfirmDialog("支付失败");
					}
				}catch (Exception e){
					e.printStackTrace();
					showConfirmDialog("支付失败");
				}
				return;
			}
			if(status==3){
				notifySuccess();
			}else if(status==4){
				// An unpaid reply notifies failure only when paidConfirmed is false; when it is
				// true, no callback is sent.
				if(!paidConfirmed){
					notifyFailure();
				}
			}else{
				showToast("系统错误，请稍后再试");
			}
		}
	};
	private void notifySuccess(){
		// Reports to the EPay listener with the values now held in payOrder, so payId is set only
		// if a pre-pay reply was processed.
		EPay.getInstance(this).getPayResultListener().onFinish(this,
				payOrder.getPayId(),
				payOrder.getOrderId(),
				payOrder.getUserId(),
				EPayResult.SUCCESS_CODE,
				payOrder.getPayType(),
				payOrder.getPrice()
		);
	}
	private void notifyFailure(){
		EPay.getInstance(this).getPayResultListener().onFinish(this,
				payOrder.getPayId(),
				payOrder.getOrderId(),
				payOrder.getUserId(),
				EPayResult.FAIL_CODE,
				payOrder.getPayType(),
				payOrder.getPrice()
		);
	}
	/**
	 * Set by the confirmation dialog's buttons, and read by queryHandler when the server reports
	 * the order unpaid.
	 */
	boolean paidConfirmed=false;
	//界面显示方法部分

	protected void onResume() {
		super.onResume();
		if (returnedFromPay) {
			// The flag is cleared first so the dialog shows once per WeChat launch, not on every
			// later resume.
			returnedFromPay = false;
			showConfirmDialog("未支付");
		}
	}
	private void showConfirmDialog(final String method) {
		// Both buttons show the loading dialog and query the server; they differ only in the value
		// they store in paidConfirmed.
		DialogUtil.show("支付结果确认","请确认，是否支付完成？","未支付","支付完成",false,false,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paidConfirmed=true;
				loadingDialog.show(EPayActivity.this, "请稍等...");
				queryPayStatus(method);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paidConfirmed=false;
				loadingDialog.show(EPayActivity.this, "请稍等...");
				queryPayStatus(method);
			}
		},this);
	}
	public void queryPayStatus(String method) {
		// One Message is obtained up front, and each path sets arg1 and sends it: 3 when data is
		// true, 4 when it is false or unreadable or on a non-network error, and -1 for network or
		// HTTP errors or a failed request.
		final Message msg = queryHandler.obtainMessage();
		try {
			HttpClient.postAsync(
					ConfigStore.shopHost + "/api/v1/pay/query",
					RequestBuilder.buildPayIdParams(payOrder), new HttpListener() {
						@Override
						public void onSuccess(JSONObject obj) {
							boolean status = false;
							try {
								// A missing or non-boolean data field leaves status false, so the
								// order counts as unpaid.
								status = obj.getBoolean("data");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (status) {
								msg.arg1 = 3;
							} else {
								msg.arg1 = 4;
							}
							queryHandler.sendMessage(msg);
						}

						@Override
						public void onError(Exception e, boolean network) {
							msg.arg1 = network ? -1 : 4;
							queryHandler.sendMessage(msg);
						}

						@Override
						public void onHttpError(Exception e) {
							msg.arg1 = -1;
							queryHandler.sendMessage(msg);
						}
					}
			);
		} catch (Exception e) {
			msg.arg1 = -1;
			queryHandler.sendMessage(msg);
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
