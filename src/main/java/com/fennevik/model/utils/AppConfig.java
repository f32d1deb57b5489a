package com.fennevik.model.utils;

import android.os.Environment;

import com.fennevik.model.beans.ProjectBean;

/**
 * The signed-in session and the server URLs. All URLs come from the address typed on the login
 * screen through setServerAddress.
 */
public class AppConfig {

    public static int userId;
    public static ProjectBean currentProject;
    /**
     * -1 until GetUserinfo has answered.
     */
    public static int departmentRole = -1;
    public static String deviceToken;
    /**
     * Where downloaded model files are kept; ends in "/".
     */
    public static String modelDir = Environment.getExternalStorageDirectory() + "/BIM/Model/";

    /**
     * The server root, without a trailing "/".
     */
    public static String webRoot;
    public static String fileUrl;
    public static String templateUrl;
    public static String downloadBaseUrl;

    /**
     * The server root followed by "/".
     */
    public static String baseUrl;
    public static String apiUrl;
    public static String serverUrl;
    public static String userServerUrl;
    public static String userUrl;
    public static String modelServerUrl;
    public static String docBaseUrl;
    public static String contentBaseUrl;

    public static String registerUrl;

    /**
     * @param address host and port of the server, e.g. "127.0.0.1:8080"
     */
    public static void setServerAddress(String address) {
        String root = "http://" + address;
        webRoot = fileUrl = templateUrl = downloadBaseUrl = root;
        baseUrl = apiUrl = serverUrl = userServerUrl = userUrl = modelServerUrl = docBaseUrl = contentBaseUrl = root + "/";
        registerUrl = root + "/register";
    }
}
