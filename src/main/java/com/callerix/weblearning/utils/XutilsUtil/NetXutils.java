/*
 * Starts xUtils HTTP requests for an owner and reports each result to that owner, tagged with its
 * request code. It keeps a per-owner list of requests still running so they can be cancelled
 * together. The list map is shared static state, guarded by locking on the map itself. Requests
 * are added after they start and removed when they finish.
 */
package com.callerix.weblearning.utils.XutilsUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.weblearning.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * xUtils 网络请求：结果按请求码交给发起者，发起者的未完成请求可一并取消
 */
public class NetXutils {
    private static final NetXutils sInstance = new NetXutils();
    /** 每个发起者未完成的请求 */
    private static final Map<Object, List<Callback.Cancelable>> sRequestQueue = new HashMap<>();

    public static NetXutils instance() {
        return sInstance;
    }

    public HttpManager getHttp() {
        return x.http();
    }

    public void httpRequestX(HttpMethod method, final int requestCode, RequestParams params, final IComponentInit target) {
        // A one-element array lets the callback reach the Cancelable that request() returns.
        final Callback.Cancelable[] request = new Callback.Cancelable[1];
        request[0] = getHttp().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Results are dropped once the request has been cancelled or the owner reports
                // itself destroyed.
                if (!request[0].isCancelled() && !target.isCallDestroy()) {
                    target.onNetSuccess(new NetResultBean.Result(requestCode, result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!request[0].isCancelled() && !target.isCallDestroy()) {
                    target.onNetError(new NetResultBean.ResultError(requestCode, ex));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Removes the finished request, and when it was the owner's last one, removes the
                // owner's entry too so the map does not keep the owner.
                synchronized (sRequestQueue) {
                    List<Callback.Cancelable> queue = sRequestQueue.get(target);
                    if (queue != null && queue.remove(request[0]) && queue.isEmpty()) {
                        sRequestQueue.remove(target);
                    }
                }
            }
        });
        synchronized (sRequestQueue) {
            List<Callback.Cancelable> queue = sRequestQueue.get(target);
            if (queue == null) {
                queue = new ArrayList<>();
                sRequestQueue.put(target, queue);
            }
            queue.add(request[0]);
        }
    }

    /**
     * 取消该发起者所有未完成的请求
     */
    public static void removeRequestQueueAll(Object owner) {
        List<Callback.Cancelable> queue;
        synchronized (sRequestQueue) {
            // The list is taken out under the lock and cancelled outside it. When the cancelled
            // requests reach onFinished they find no list and change nothing.
            queue = sRequestQueue.remove(owner);
        }
        if (queue != null) {
            for (Callback.Cancelable request : queue) {
                request.cancel();
            }
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
