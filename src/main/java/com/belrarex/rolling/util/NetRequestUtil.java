/*
 * Sends SOAP 1.1 requests to a .NET web service on a new background thread per call and hands the
 * response text back through an Android Handler. All four public methods build the same request
 * from the list items and post it with ksoap2's HttpTransportSE. They differ only in operation
 * name, action and endpoint, and uploadFile alone reports failures with a message. Calls share no
 * mutable state, so they can run at once and their replies may arrive in any order.
 */
package com.belrarex.rolling.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NetRequestUtil {
	/** WebService命名空间 */
	private static final String NAMESPACE = "http://tempuri.org/";
	/** WebService地址 */
	private static final String url = System.getProperty("rolling.service.url", "http://service.example:801/webservice/WebService.asmx");
	/**
	 * Both endpoints come from JVM system properties when set, else the built-in defaults; this
	 * one is used only by uploadFile.
	 */
	private static final String url_old = System.getProperty("rolling.upload.url", "http://legacy.example:8002/webservice/webservice.asmx");
	/** WebService方法 */
	private static final String METHOD_NAME = "SysWashService";
	/** WebService方法 */
	private static final String METHOD_CODE_NAME = "SysService";
	/** WebService方法 */
	private static final String METHOD_DO_NAME = "SysDoService";
	/** WebService上传图片方法 */
	private static final String UPLOAD_FILE_NAME = "SysWashService";
	/** WebService方法对应的action */
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	/** WebService方法对应的action */
	private static final String SOAP_CODE_ACTION = NAMESPACE + METHOD_CODE_NAME;
	/** WebService方法对应的action */
	private static final String SOAP_DO_ACTION = NAMESPACE + METHOD_DO_NAME;
	/** WebService上传图片方法对应的action */
	private static final String UPLOAD_FILE_ACTION = NAMESPACE
			+ UPLOAD_FILE_NAME;

	/**
	 * Calls the SysWashService operation; the reply reaches handler with what set to type and obj
	 * holding the response text, or "" if anything failed.
	 */
	public static void getNetResult(final ArrayList<String> list,final Handler handler,final int type){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
					int size = 0;
					// A null list sends the request with no parameters rather than failing.
					if(list != null){
						size = list.size();
					}
					for(int i=0;i<size;i++){
						// Every item goes under the same name v_Str, in list order, so only their
						// position tells the values apart.
						rpc.addProperty("v_Str", list.get(i));
					}
					System.out.println("tlq rpc = "+rpc);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的 WebService
					envelope.dotNet = true;
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.debug = true;
					// Blocks this worker thread until the HTTP reply arrives or the transport
					// throws; any failure there lands in the catch below.
					ht.call(SOAP_ACTION, envelope);
					String result = envelope.getResponse().toString();
					msg.what = type;
					msg.obj = result;
					// sendMessage queues the Message, so the handler's own thread, not this
					// worker, runs the callback.
					handler.sendMessage(msg);
				} catch (Exception e) {
					// If handler is null, or sendMessage throws, the catch throws again and the
					// thread ends with no reply, so handler must not be null.
					e.printStackTrace();
					msg.what = type;
					msg.obj = "";
					handler.sendMessage(msg);
					System.out.println("tlq e==" + e.getMessage());
				}
			}
		}.start();
	}
	/**
	 * Same flow as getNetResult but calls SysService, with the same empty-string result on
	 * failure.
	 */
	public static void getCodeResult(final ArrayList<String> list,final Handler handler,final int type){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SoapObject rpc = new SoapObject(NAMESPACE, METHOD_CODE_NAME);
					int size = 0;
					if(list != null){
						size = list.size();
					}
					for(int i=0;i<size;i++){
						rpc.addProperty("v_Str", list.get(i));
					}
					System.out.println("tlq rpc = "+rpc);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的 WebService
					envelope.dotNet = true;
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.debug = true;
					ht.call(SOAP_CODE_ACTION, envelope);
					String result = envelope.getResponse().toString();
					msg.what = type;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = type;
					msg.obj = "";
					handler.sendMessage(msg);
					System.out.println("tlq e==" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Same flow again, calling SysDoService on the main endpoint.
	 */
	public static void getNetDoResult(final ArrayList<String> list,final Handler handler,final int type){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SoapObject rpc = new SoapObject(NAMESPACE, METHOD_DO_NAME);
					int size = 0;
					if(list != null){
						size = list.size();
					}
					for(int i=0;i<size;i++){
						rpc.addProperty("v_Str", list.get(i));
					}
					System.out.println("tlq rpc = "+rpc);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的 WebService
					envelope.dotNet = true;
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.debug = true;
					ht.call(SOAP_DO_ACTION, envelope);
					String result = envelope.getResponse().toString();
					msg.what = type;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = type;
					msg.obj = "";
					handler.sendMessage(msg);
					System.out.println("tlq e==" + e.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * Same flow aimed at the second endpoint and the SysWashService operation; on failure obj
	 * carries a readable message with the exception text instead of an empty string.
	 */
	public static void uploadFile(final ArrayList<String> list,final Handler handler,final int type){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SoapObject rpc = new SoapObject(NAMESPACE, UPLOAD_FILE_NAME);
					int size = 0;
					if(list != null){
						size = list.size();
					}
					for(int i=0;i<size;i++){
						rpc.addProperty("v_Str", list.get(i));
					}
					System.out.println("tlq rpc = "+rpc);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的 WebService
					envelope.dotNet = true;
					HttpTransportSE ht = new HttpTransportSE(url_old);
					ht.debug = true;
					ht.call(UPLOAD_FILE_ACTION, envelope);
					String result = envelope.getResponse().toString();
					msg.what = type;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = type;
					// An empty-string test cannot detect failure here; a failed upload always
					// yields a non-empty message.
					msg.obj = "上传图片失败="+e.getMessage();
					handler.sendMessage(msg);
					System.out.println("tlq e==" + e.getMessage());
				}
			}
		}.start();
	}
	
}
