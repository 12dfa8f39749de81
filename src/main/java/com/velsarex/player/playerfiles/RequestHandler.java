package com.velsarex.player.playerfiles;

import com.example.util.JsonUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form POST requests and returns the response text.
 */
public class RequestHandler {

    /**
     * POSTs postDataParams UTF-8 form-encoded through JsonUtils. Returns the response body on a 2xx
     * status and "" on any other status or failure.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            String response = JsonUtils.postJSONString(requestURL, getPostDataString(postDataParams));
            return response != null ? response : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
