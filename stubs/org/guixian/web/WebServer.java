/*
 * Stand-in for the company's web server (its billing service), which cannot be had here.
 * It answers GxPay's two calls on localhost with the JDK's HTTP server:
 * miz_login.jsp?Action=getstatus, the paid status, and wx_do.jsp?Action=wxprepayiii, a new WeChat order.
 * Like every billing stand-in it marks no order paid: on the real server WeChat's payment notice does.
 */
package org.guixian.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class WebServer {
	public static class Order {
		public String orderNum,device,pkg,description,prepayId,openId="";
		public int totalPrice;
		public boolean paid;
	}

	public final List<Order> orders=new CopyOnWriteArrayList<Order>();
	private final HttpServer server;

	/** Starts on the given port of localhost, 0 for a free one. */
	public WebServer(int port) throws IOException {
		server=HttpServer.create(new InetSocketAddress("localhost",port),0);
		server.createContext("/",this::handle);
		server.start();
	}
	public int port() {return server.getAddress().getPort();}
	public void stop() {server.stop(0);}

	private void handle(HttpExchange ex) throws IOException {
		Map<String,String> q=query(ex.getRequestURI().getRawQuery());
		String path=ex.getRequestURI().getPath(),action=q.get("Action"),body=null;
		if("/miz_login.jsp".equals(path) && "getstatus".equals(action)) body=status(q);
		if("/wx_do.jsp".equals(path) && "wxprepayiii".equals(action)) body=prepay(q);
		byte[] data=(body==null?"not found":body).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body==null?404:200,data.length);
		try(OutputStream out=ex.getResponseBody()) {out.write(data);}
	}

	private String status(Map<String,String> q) {
		String openId=q.getOrDefault("openId","");
		for(Order o:orders) {
			boolean buyer=o.device.equals(q.get("deviceid")) || !openId.isEmpty() && openId.equals(o.openId);
			if(o.paid && o.pkg.equals(q.get("pkg")) && buyer) return "1";
		}
		return "0";
	}

	private String prepay(Map<String,String> q) {
		String num=q.get("orderNum"),pkg=q.get("pkg"),appId=q.get("appid");
		String why=!q.getOrDefault("totalPrice","").matches("[1-9][0-9]{0,8}")?"totalPrice is not a positive whole number"
				:isEmpty(num)?"orderNum is missing":isEmpty(pkg)?"pkg is missing":isEmpty(appId)?"appid is missing":null;
		if(why!=null) return "{\"desc\":"+JSONObject.quote(why)+"}";
		Order o=new Order();
		o.orderNum=num;
		o.device=num.split("-")[0];
		o.pkg=pkg;
		o.description=q.get("description");
		o.totalPrice=Integer.parseInt(q.get("totalPrice"));
		o.prepayId="wx"+UUID.randomUUID().toString().replace("-","");
		orders.add(o);
		return "{\"stateCode\":\"0\",\"data\":{\"appId\":"+JSONObject.quote(appId)
				+",\"partnerId\":"+JSONObject.quote(q.get("partnerid"))
				+",\"prepayId\":"+JSONObject.quote(o.prepayId)
				+",\"nonceStr\":"+JSONObject.quote(UUID.randomUUID().toString().replace("-",""))
				+",\"packageValue\":\"Sign=WXPay\"}}";
	}

	private static boolean isEmpty(String s) {return s==null || s.isEmpty();}

	private static Map<String,String> query(String raw) throws UnsupportedEncodingException {
		Map<String,String> q=new HashMap<String,String>();
		if(raw!=null)
			for(String pair:raw.split("&")) {
				int eq=pair.indexOf('=');
				if(eq>0) q.put(pair.substring(0,eq),URLDecoder.decode(pair.substring(eq+1),"utf-8"));
			}
		return q;
	}
}
