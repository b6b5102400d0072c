/*
 * Queues GET calls to a web API, runs them on four background worker threads, and hands each
 * parsed reply back to its callback. get() adds a stub to the send queue and wakes a worker. The
 * worker signs the action unless it is already signed, finds the reply class registered for the
 * action name, fetches one line of reply and parses the result code and the "dat" object with
 * Gson. It then moves the stub to the dispatch queue. Callbacks run only inside loop(), so some
 * thread must call it repeatedly. Unsigned actions need auth to be set first, because their
 * signature uses its secret and token.
 */
package com.calmeto.dis.net;

import com.calmeto.dis.rsp.usr.RspAuth;
import com.calmeto.dis.rsp.usr.RspQueryAccountInfo;
import com.calmeto.smartclient.utils.Misc;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpReq
{
	private static final String apiAddr = "https://www.api-host.example/test/";
	/**
	 * The worker rewrites action into the full URL and sets name to the lookup key; t and ret
	 * carry the outcome to the callback.
	 */
	public static class HttpReqStub<T>
	{
		public T t;
		/**
		 * Set to 1 when the name is unregistered, no reply arrives or the reply cannot be parsed;
		 * otherwise it holds the number read from the reply.
		 */
		public int ret;
		public RspCallBack<T> rsp;
		public String action;
		public String name;
		public HttpReqStub(String action, RspCallBack<T> rsp)
		{
			this.action = action;
			this.rsp = rsp;
		}
	}
	private static final ConcurrentLinkedQueue<HttpReqStub<Object>> wait4SendQueue = new ConcurrentLinkedQueue<HttpReqStub<Object>>();
	private static final ConcurrentLinkedQueue<HttpReqStub<Object>> wait4DispQueue = new ConcurrentLinkedQueue<HttpReqStub<Object>>();
	/**
	 * Written only by the static initializer, before the workers start, and only read afterwards.
	 */
	private static final HashMap<String, Class<?>> actions = new HashMap<String, Class<?>>();
	static
	{
		reg(RspAuth.class);
		reg(RspQueryAccountInfo.class);
		// Each of the four tasks loops forever, so the pool stays busy for the life of the
		// process.
		ExecutorService es = Executors.newFixedThreadPool(4);
		for (int i = 0; i < 4; i++)
		{
			es.execute(new Runnable() {@Override public void run() {while (true) loop4ExecuteHttpRequest();}});
		}
	}
	public final static <T> void get(String action, RspCallBack<T> rsp)
	{
		// The casts erase T so all stubs share one queue; the callback receives an instance of the
		// class registered for the action, so T must match it.
		HttpReqStub<Object> stub = new HttpReqStub<Object>(action, (RspCallBack<Object>) (RspCallBack<?>) rsp);
		wait4SendQueue.add(stub);
		// notify must be called while holding the monitor; it wakes one waiting worker, and a busy
		// worker sees the item on its next pass.
		synchronized(wait4SendQueue){wait4SendQueue.notify();}
	}
	public final static void loop()
	{
		// Dispatches at most one reply per call, so with main's 100 ms sleep about ten callbacks
		// run per second.
		if (!wait4DispQueue.isEmpty())
		{
			HttpReqStub<Object> stub = wait4DispQueue.poll();
			stub.rsp.rsp(stub.t, stub.ret);
		}
	}
	/** Registers a response class under its action name: the class name without the "Rsp" prefix, first letter lower-cased. */
	private final static void reg(Class<?> cls)
	{
		String name = cls.getSimpleName();
		// RspQueryAccountInfo becomes QueryAccountInfo, then queryAccountInfo; RspAuth becomes
		// auth.
		name = name.substring(3, name.length());
		name = name.substring(0, 1).toLowerCase() + name.substring(1, name.length());
		actions.put(name, cls);
	}
	private final static String executeHttpGet(String url)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			// Only the first line of a 200 reply is returned; any other status or any exception
			// yields null.
			if (con.getResponseCode() == 200)
			{
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line = rd.readLine();
				rd.close();
				return line;
			}
		}
		catch (Exception ex){}
		return null;
	}
	private final static void loop4ExecuteHttpRequest()
	{
		synchronized(wait4SendQueue)
		{
			try
			{
				// A wakeup can find the queue already drained by another worker, hence the recheck
				// and the null test below.
				if (wait4SendQueue.isEmpty()) wait4SendQueue.wait();
			}
			catch (InterruptedException ex){}
		}
		if (!wait4SendQueue.isEmpty())
		{
			HttpReqStub<Object> stub = wait4SendQueue.poll();
			if (stub == null) return;
			if (stub.action.startsWith("sign="))
			{
				// already signed request: the action name follows "&action="
				int indx0 = stub.action.indexOf("&action=");
				// For "sign=a&salt=1&action=auth&usr=u", indx0 points at "&action=", the +8 skips
				// it, and the next '&' ends the name "auth"; with no later '&' the name runs to
				// the end.
				int indx1 = stub.action.indexOf("&", indx0+1);
				if (indx1 < 1)
				{
					stub.name = stub.action.substring(indx0+8, stub.action.length());
				}
				else
				{
					stub.name = stub.action.substring(indx0+8, indx1);
				}
				stub.action = apiAddr + "?" + stub.action;
			}
			else
			{
				// plain action: sign it with the session secret and token
				int indx = stub.action.indexOf("&");
				// For "queryAccountInfo&x=1" the name is "queryAccountInfo"; with no '&' (indexOf
				// gives -1) the whole action is used.
				stub.name = stub.action.substring(0, (indx < 1) ? stub.action.length() : indx);

				// The current time in milliseconds is used as the salt, so each request is signed
				// differently.
				String salt = System.currentTimeMillis()+"";
				String sign = Misc.sha1StrLowerCase((salt + auth.secret + auth.token + "&action=" + stub.action).getBytes());
				stub.action = Misc.printf2Str(apiAddr + "?sign=%s&salt=%s&token=%s%s", sign, salt, auth.token, "&action=" + stub.action);
			}
			Class<?> cls = actions.get(stub.name);
			if (cls == null)
			{
				stub.ret = 1;
				wait4DispQueue.add(stub);
			}
			else
			{
				String str = executeHttpGet(stub.action);
				if (str == null)
				{
					stub.ret = 1;
					wait4DispQueue.add(stub);
				}
				else
				{
					try
					{
						// For a reply such as {"ret":0,"dat":{...}}, the code is the text between
						// the first ':' and the first ','.
						int ret = Integer.parseInt(str.substring(str.indexOf(":")+1, str.indexOf(",")));
						int indx = str.indexOf("\"dat\"");
						if (indx < 0)
						{
							stub.ret = ret;
							wait4DispQueue.add(stub);
						}
						else
						{
							stub.ret = ret;
							// indx+6 skips the "dat" key and its colon, and length-1 drops the
							// closing brace.
							stub.t = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(str.substring(indx+6, str.length()-1), cls);
							wait4DispQueue.add(stub);
						}
					}
					catch (Exception ex)
					{
						// a reply the worker cannot read fails the request, as no reply does
						stub.ret = 1;
						wait4DispQueue.add(stub);
					}
				}
			}
		}
	}
	/**
	 * Set by the auth callback and read by the worker threads when they sign requests.
	 */
	public static RspAuth auth = null;
	public static void Login(String name)
	{
		String salt = System.currentTimeMillis()+"";
		String action = Misc.printf2Str("&action=auth&usr=%s&company-key=%s", name, "YOUR_COMPANY_KEY");
		// The signature hashes the salt, the SHA-1 of the password and the action string, in that
		// order.
		String sign = Misc.sha1StrLowerCase((salt + Misc.sha1StrLowerCase("YOUR_PASSWORD".getBytes()) + action).getBytes());
		String req = Misc.printf2Str("sign=%s&salt=%s%s", sign, salt, action);
		HttpReq.get(req, new RspCallBack<RspAuth>(){
			@Override public void rsp(RspAuth rsp, int ret)
			{
				if (ret == 0)
				{
					Misc.printf("auth: %s", "ok");
					auth = rsp;
					// Chained only after auth is stored, because this unsigned action is signed
					// with it.
					HttpReq.get("queryAccountInfo", new RspCallBack<RspQueryAccountInfo>(){
						@Override public void rsp(RspQueryAccountInfo t, int ret)
						{
							Misc.printf("account: %s", Misc.obj2json(t));
						}
					});
				}
			}
		});
	}
	public static void main(String[] args)
	{
		String salt = System.currentTimeMillis()+"";
		String action = Misc.printf2Str("&action=auth&usr=%s&company-key=%s", "testuser", "YOUR_COMPANY_KEY");
		String sign = Misc.sha1StrLowerCase((salt + Misc.sha1StrLowerCase("YOUR_PASSWORD".getBytes()) + action).getBytes());

		String req = Misc.printf2Str("sign=%s&salt=%s%s", sign, salt, action);

		HttpReq.get(req, new RspCallBack<RspAuth>(){
			@Override public void rsp(RspAuth rsp, int ret)
			{
				if (ret == 0)
				{
					Misc.printf("auth: %s", "ok");
					auth = rsp;
					HttpReq.get("queryAccountInfo", new RspCallBack<RspQueryAccountInfo>(){
						@Override public void rsp(RspQueryAccountInfo t, int ret)
						{
							Misc.printf("account: %s", Misc.obj2json(t));
						}
					});
				}
			}
		});

		// Calls loop() every 100 ms so that the callbacks queued above actually run.
		new Thread(new Runnable() {
			@Override public void run()
			{
				while (true)
				{
					loop();
					try
					{
						Thread.sleep(100);
					}
					catch (Exception ex){}
				}
			}
		}).start();
	}
}
