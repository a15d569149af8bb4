/*
 * OkGo drives the callback in order: onStart, then convertResponse to build T from the raw
 * response, then onSuccess or onError, and last onFinish, which closes any dialog onStart opened.
 * The context field serves both the dialog and the error toast, and each checks the Activity
 * behind it before touching the UI. Because resultType reads T from the generic superclass chain,
 * the callback must be created as a subclass with a concrete type argument, such as an anonymous
 * object; a plain HttpCallback instance parses into Object.
 */
package com.evledor.trip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.sylelin.library.commonwidget.LoadingDialog;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Callback for ApiClient requests. The body is parsed with Gson into T, the type argument that the
 * concrete subclass gives (e.g. {@code object : HttpCallback<HttpResult<VehList>>(ctx)}).
 * A non-2xx HTTP code, a network failure or a JSON error ends in onError.
 * With showDialog, a LoadingDialog ("加载中") is shown from onStart to onFinish.
 * setContext(null) detaches the callback from its screen: no dialog and no toast afterwards.
 */
public class HttpCallback<T> extends AbsCallback<T> {
    private static final String TAG = "HttpCallback";
    /**
     * One Gson instance is shared by all callbacks; Gson is thread-safe, so concurrent parses can
     * reuse it.
     */
    private static final Gson GSON = new Gson();

    private Context context;
    private final boolean showDialog;
    private LoadingDialog loadingDialog;

    public HttpCallback(Context context) {
        this(context, false);
    }

    public HttpCallback(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    public void setContext(Context context) {
        this.context = context;
        if (context == null) {
            // Detaching closes an open dialog at once instead of waiting for onFinish.
            closeDialog();
        }
    }

    @Override
    public void onStart() {
        if (!showDialog) {
            return;
        }
        Activity activity = findActivity(context);
        // A dialog needs a live Activity window, so a non-Activity context, or a finishing or
        // destroyed Activity, gets no dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        loadingDialog = new LoadingDialog.Builder().setMessage("加载中").setCancelable(false).create(activity);
        loadingDialog.show();
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            // No body yields a null T, which onSuccess then receives as response.body().
            return null;
        }
        // string() reads the whole body into memory; a Gson parse error thrown here ends in
        // onError.
        return GSON.fromJson(body.string(), resultType());
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        Throwable e = response == null ? null : response.getException();
        // The code is logged as -1 when there is no response at all; the exception, if any, is
        // logged with its stack trace.
        Log.e(TAG, "request failed, http code " + (response == null ? -1 : response.code()), e);
        if (isAlive(context)) {
            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish() {
        // Runs after success and after error alike, so the dialog closes either way.
        closeDialog();
    }

    private void closeDialog() {
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    private static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        // A context with no Activity behind it, such as the application context, counts as alive,
        // so the toast still shows.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    /** The Activity behind a context (a dialog's context wraps its Activity), or null. */
    private static Activity findActivity(Context context) {
        Context c = context;
        // Unwraps ContextWrapper layers until an Activity appears; a context that is not a wrapper
        // ends the walk with null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * T as the concrete class states it: walks the superclasses up to HttpCallback or JsonCallback,
     * replacing type variables of generic subclasses along the way.
     */
    private Type resultType() {
        // Maps each type variable of a generic subclass to the argument its own subclass gave it,
        // so resolve can substitute it.
        Map<TypeVariable<?>, Type> vars = new HashMap<>();
        Class<?> c = getClass();
        while (c != null && c != Object.class) {
            Type sup = c.getGenericSuperclass();
            if (!(sup instanceof ParameterizedType)) {
                c = c.getSuperclass();
                continue;
            }
            ParameterizedType p = (ParameterizedType) sup;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            // Example: given object : PageCallback<VehList> and class PageCallback<D> :
            // HttpCallback<HttpResult<D>>, the first step maps D to VehList. The second step
            // reaches HttpCallback and resolves HttpResult<D> to HttpResult<VehList>.
            if (raw == HttpCallback.class || raw == JsonCallback.class) {
                return resolve(args[0], vars);
            }
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length; i++) {
                vars.put(params[i], resolve(args[i], vars));
            }
            c = raw;
        }
        // Reached when no parameterized HttpCallback or JsonCallback is found; Gson then returns
        // its generic maps, lists and primitives.
        return Object.class;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> vars) {
        if (type instanceof TypeVariable) {
            Type bound = vars.get(type);
            return bound != null ? bound : Object.class;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments().clone();
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                Type r = resolve(args[i], vars);
                changed |= r != args[i];
                args[i] = r;
            }
            // A new type is built only when some argument changed; otherwise the original is
            // returned as it is.
            return changed ? TypeToken.getParameterized(p.getRawType(), args).getType() : type;
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            Type r = resolve(component, vars);
            return r == component ? type : TypeToken.getArray(r).getType();
        }
        if (type instanceof WildcardType) {
            // Kotlin's List<X> arrives as List<? extends X>; Gson reads it as X.
            Type upper = ((WildcardType) type).getUpperBounds()[0];
            Type r = resolve(upper, vars);
            // The wildcard is kept unless its bound resolved to something else, in which case the
            // resolved bound replaces it.
            return r == upper ? type : r;
        }
        return type;
    }
}
