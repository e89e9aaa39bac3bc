/*
 * Loads a service's config T from the game server and keeps it while isExpired is false.
 * checkUpdate reads T from the subclass's generic superclass, posts to getRequestAction on a
 * pooled thread, and stores the parsed reply on the main thread. postRequest does the same for
 * other calls and takes the bean type from the handler's anonymous subclass. The updating flag
 * marks a load in flight, but it skips a repeat load only when isUpdateBlocked returns true.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service whose config T comes from the game server: loaded from getRequestAction() whenever
 * ServiceManager hands the service out while isExpired().
 */
public abstract class BaseService<T> {
    /**
     * The only errorType passed to onPostRequestFail, used for any exception while sending or
     * reading.
     */
    private static final int ERROR_NETWORK = 1;
    /**
     * A cached pool: each request takes an idle thread or a new one, so requests can run side by
     * side.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected T config;
    /**
     * True from the start of a load until its answer arrives on the main thread, whether it
     * succeeds or fails.
     */
    private volatile boolean updating;

    /**
     * Answers of postRequest, on the main thread; the type argument is the reply's bean.
     */
    public abstract static class RequestHandler<D> {
        public abstract void onPostRequestSuccess(String url, D data, String dataJson);

        public abstract void onPostRequestFail(String url, int errorType, String error);

        public abstract void onPostRequestServerError(String url, String errorCode, String msg);
    }

    /**
     * With this default, a loaded config is never reloaded.
     */
    protected boolean isExpired() {
        return config == null;
    }

    protected abstract String getRequestAction();

    //为 true 时，配置加载中不再发起新的加载
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    public void checkUpdate() {
        // With the default isUpdateBlocked, a call made while a load is in flight starts a second
        // request, and the replies overwrite config in the order they arrive.
        if (!isExpired() || (updating && isUpdateBlocked())) {
            return;
        }
        updating = true;
        Class<?> clazz = getClass();
        // Climbs to the first class declared with a type argument. A subclass of a subclass, such
        // as LuckDrawServiceV4, therefore still finds LuckDrawServiceV3.Config. Every subclass
        // chain must bind T somewhere.
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        Type configType = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        post(getRequestAction(), new HashMap<>(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String url, T data, String dataJson) {
                config = data;
                updating = false;
                // config is set before this hook runs, so the hook sees the new config.
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String url, int errorType, String error) {
                // A failed load leaves config as it was, which is null on a first load, so the
                // next getService call tries again.
                updating = false;
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String msg) {
                updating = false;
            }
        });
    }

    protected <D> void postRequest(String action, Map<String, Object> params, RequestHandler<D> handler) {
        // handler must be a subclass with a concrete type argument, such as new
        // RequestHandler<RedPacketGetResult>() {}. The reply is parsed into that class.
        Type type = ((ParameterizedType) handler.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        post(action, params, type, handler);
    }

    /**
     * POSTs params as JSON to the server setting + action on a background thread and answers on
     * the main thread: code 0 as the parsed bean, another code as a server error, and a failure to
     * reach the server or read its reply as a failure.
     */
    private <D> void post(String action, Map<String, Object> params, Type type, RequestHandler<D> handler) {
        String url = XSBusi.context.getString(R.string.server_url) + action;
        executor.execute(() -> {
            Runnable answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Allows up to 5 s to connect and 10 s for each read wait; a timeout is caught and
                // answered as a failure.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
                }
                String json;
                // getInputStream throws on an HTTP error status, which is also answered as a
                // failure.
                try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                    // The \A delimiter makes next() return the whole body at once; an empty body
                    // throws and becomes a failure.
                    json = in.useDelimiter("\\A").next();
                }
                // The reply is parsed twice: first as the frame, to read code and msg, and then,
                // only on code 0, as the full bean. A code-0 reply without data still succeeds,
                // with data left null.
                BaseRespBean resp = JSON.parseObject(json, BaseRespBean.class);
                if (resp.code == 0) {
                    D bean = JSON.parseObject(json, type);
                    answer = () -> handler.onPostRequestSuccess(url, bean, json);
                } else {
                    answer = () -> handler.onPostRequestServerError(url, String.valueOf(resp.code), resp.msg);
                }
            } catch (Exception e) {
                answer = () -> handler.onPostRequestFail(url, ERROR_NETWORK, e.toString());
            }
            // On success, on a server error and on any exception alike, one answer is posted and
            // it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(answer);
        });
    }
}
