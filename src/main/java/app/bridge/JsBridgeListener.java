/*
 * Declares the callbacks a host object implements, taking either raw strings or typed parameter
 * objects, plus a loading flag, closing and custom event dispatch; every reference argument is
 * annotated non-null.
 */
package app.bridge;

import app.sdk.bridge.params.AuthEvent;
import app.sdk.bridge.params.DialogParams;
import app.sdk.bridge.params.NavigationParams;
import app.sdk.bridge.params.ScriptParams;
import app.sdk.bridge.params.ToastParams;

import com.garmevia.js.params.CustomEvent;

import org.jetbrains.annotations.NotNull;

public interface JsBridgeListener {
    void showMessage(@NotNull String message);

    void loadUrl(@NotNull String url);

    /**
     * Receives bare script text; runScript takes a ScriptParams object instead.
     */
    void evaluateScript(@NotNull String script);

    void showPage(@NotNull AuthEvent authEvent);

    void navigate(@NotNull NavigationParams navigationParams);

    void runScript(@NotNull ScriptParams scriptParams);

    void showDialog(@NotNull DialogParams dialogParams);

    void showToast(@NotNull ToastParams toastParams);

    void setLoading(boolean loading);

    void close();

    void dispatchEvent(@NotNull CustomEvent customEvent);
}
