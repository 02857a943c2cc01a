// Stand-in for the Facebook SDK's Graph request: not the real SDK. It answers the scores endpoint in
// this process: POST "me/scores" (param "score") keeps the signed-in user's latest score, GET
// "app/scores" lists the kept scores highest first. Picture URLs are the system property
// facebook.picture.url (default http://127.0.0.1:8089/picture/) followed by the user id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, Score> scores = new LinkedHashMap<>();
    private final AccessToken token;
    private final String graphPath;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask; here
     * the reply is built when the main looper runs the post, without a network call.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (token == null || (method == HttpMethod.POST && params == null)) {
            return null;
        }
        try {
            if (method == HttpMethod.POST && "me/scores".equals(graphPath)) {
                int points = Integer.parseInt(String.valueOf(params.getString("score")));
                synchronized (scores) {
                    scores.put(token.getUserId(), new Score(token.getUserId(), token.getUserName(), points));
                }
                return new JSONObject().put("success", true);
            }
            if (method == HttpMethod.GET && "app/scores".equals(graphPath)) {
                return listScores();
            }
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static JSONObject listScores() throws JSONException {
        List<Score> list;
        synchronized (scores) {
            list = new ArrayList<>(scores.values());
        }
        Collections.sort(list, new Comparator<Score>() {
            @Override
            public int compare(Score a, Score b) {
                return Integer.compare(b.points, a.points);
            }
        });
        String pictureUrl = System.getProperty("facebook.picture.url", "http://127.0.0.1:8089/picture/");
        JSONArray data = new JSONArray();
        for (Score score : list) {
            JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl + score.userId));
            JSONObject user = new JSONObject().put("id", score.userId).put("name", score.userName).put("picture", picture);
            data.put(new JSONObject().put("score", score.points).put("user", user));
        }
        return new JSONObject().put("data", data);
    }

    private static class Score {
        final String userId;
        final String userName;
        final int points;

        Score(String userId, String userName, int points) {
            this.userId = userId;
            this.userName = userName;
            this.points = points;
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
