/*
 * Wraps two Graph API calls made with the current access token: loadScores sends an asynchronous
 * GET to "app/scores" and hands the parsed list to a listener, and postScore sends the score as a
 * string parameter in an asynchronous POST to "me/scores". Parsing copies each JSON item into the
 * nested public holder classes (entry, user, picture, picture data), which follow the shape of the
 * response.
 */
package com.beldaria.utils.fb;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and posts the app's scores through the Graph scores endpoint, as the signed-in user.
 */
public class FbScores {
    public static class ScoreEntry {
        public User user;
        public int points;
    }

    public static class User {
        public String id;
        public String name;
        public Picture picture;
    }

    public static class Picture {
        public PictureData data;
    }

    public static class PictureData {
        public String url;
    }

    public interface ScoresListener {
        void onScoresLoaded(List<ScoreEntry> scores);
    }

    /**
     * Gives the entries in the endpoint's order (highest first); on any error the list is empty.
     */
    public static void loadScores(final ScoresListener listener) {
        // The listener is called unconditionally inside the callback, so it must not be null; it
        // receives whatever parse returns, including an empty list.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "app/scores", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                listener.onScoresLoaded(parse(response.getJSONObject()));
            }
        }).executeAsync();
    }

    public static void postScore(int score) {
        Bundle params = new Bundle();
        params.putString("score", String.valueOf(score));
        // With a null callback the response, including any failure, is never looked at.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", params, HttpMethod.POST, null).executeAsync();
    }

    private static List<ScoreEntry> parse(JSONObject json) {
        List<ScoreEntry> scores = new ArrayList<>();
        // getJSONObject can return null, for instance when the request failed, and then an empty
        // list goes back.
        if (json == null) {
            return scores;
        }
        try {
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                JSONObject user = item.getJSONObject("user");
                ScoreEntry entry = new ScoreEntry();
                entry.points = item.getInt("score");
                entry.user = new User();
                entry.user.id = user.getString("id");
                entry.user.name = user.getString("name");
                entry.user.picture = new Picture();
                entry.user.picture.data = new PictureData();
                entry.user.picture.data.url = user.getJSONObject("picture").getJSONObject("data").getString("url");
                scores.add(entry);
            }
        } catch (JSONException e) {
            // Clearing also drops the entries already parsed, so one malformed item (missing
            // "user", "score" or a picture url) empties the whole list instead of leaving part of
            // it.
            scores.clear();
        }
        return scores;
    }
}
