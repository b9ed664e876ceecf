package com.melnovio.sdtv.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melnovio.sdtv.model.ConfigModel;
import com.melnovio.sdtv.model.RouteModel;
import com.melnovio.sdtv.model.UserModel;

/**
 * The app's stored state: user, config, domain, current route and route mode, kept as Gson JSON in
 * the app's SharedPreferences under AppConfig's keys. The Application sets context.
 */
public class AppConfig2 {
    public static Context context;

    private static final Gson gson = new Gson();

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    private static <T> T read(String key, Class<T> type) {
        String json = preferences().getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    // A null value removes the key.
    private static void write(String key, Object value) {
        preferences().edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    public static UserModel getUser() {
        return read(AppConfig.INSTANCE.getUserKey(), UserModel.class);
    }

    public static void saveUser(UserModel user) {
        write(AppConfig.INSTANCE.getUserKey(), user);
    }

    public static void logout() {
        write(AppConfig.INSTANCE.getUserKey(), null);
    }

    public static ConfigModel getConfig() {
        return read(AppConfig.INSTANCE.getConfigKey(), ConfigModel.class);
    }

    public static void saveConfig(ConfigModel config) {
        write(AppConfig.INSTANCE.getConfigKey(), config);
    }

    /** The stored back-end domain, else "" (AppSetup then uses the built-in one). */
    public static String getDomain() {
        String domain = read(AppConfig.INSTANCE.getDomainKey(), String.class);
        return domain == null ? "" : domain;
    }

    public static void saveDomain(String domain) {
        write(AppConfig.INSTANCE.getDomainKey(), domain);
    }

    /** 1 smart, 0 global; smart until one is chosen. */
    public static int getRouteModel() {
        Integer model = read(AppConfig.INSTANCE.getSmartRouteKey(), Integer.class);
        return model == null ? 1 : model;
    }

    public static void setRouteModel(int model) {
        write(AppConfig.INSTANCE.getSmartRouteKey(), model);
    }

    public static RouteModel getRoute() {
        return read(AppConfig.INSTANCE.getRouteKey(), RouteModel.class);
    }

    public static void saveRoute(RouteModel route) {
        write(AppConfig.INSTANCE.getRouteKey(), route);
    }
}
