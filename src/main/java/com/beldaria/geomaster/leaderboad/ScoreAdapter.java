/*
 * Shows scores as rows with a rank, formatted points and a profile picture. setScores replaces the
 * adapter's own copy of the list, and every bind reads from that copy by position. Pictures are
 * cached by URL in a byte-bounded LruCache. On a cache miss, the row shows one of three
 * placeholders while a ProfileImageTask downloads the image in the background. The task then
 * rounds its corners on the main thread, caches it and sets it on the row's ImageView while the
 * row still shows that entry.
 */
package com.beldaria.geomaster.leaderboad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldaria.geomaster.AppResourceIds;
import com.beldaria.geomaster.ImageUtils;
import com.beldaria.geomaster.R;
import com.beldaria.utils.fb.FbScores;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter {
    private List<FbScores.ScoreEntry> scores = new ArrayList<>();
    /**
     * The capacity counts bytes because sizeOf returns each bitmap's byte count. The cache holds
     * at most 2 MiB of bitmaps and evicts the least recently used beyond that.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2097152) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private DecimalFormat numberFormat;
    private ScoreViewHolder.ItemClickListener itemClickListener;

    public ScoreAdapter(ScoreViewHolder.ItemClickListener itemClickListener) {
        // Groups thousands with the locale's separator and drops fractions, e.g. 1234567 becomes
        // 1,234,567 in an English locale.
        numberFormat = new DecimalFormat("###,###");
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindScore((ScoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Copies the entries into the adapter's own list, and null leaves it empty. Either way the
     * whole list is redrawn.
     */
    public void setScores(List<FbScores.ScoreEntry> scores) {
        this.scores.clear();
        if (scores != null) {
            this.scores.addAll(scores);
        }
        notifyDataSetChanged();
    }

    public String getName(int position) {
        return scores.get(position).user.name;
    }

    public String formatScore(int position) {
        return numberFormat.format(scores.get(position).points);
    }

    public  ScoreViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ScoreViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.score_entry, parent, false), itemClickListener);
    }


    public void bindScore(ScoreViewHolder holder, int position) {
        final FbScores.ScoreEntry score = scores.get(position);
        holder.pointsView.setText(numberFormat.format(score.points));
        // The picture URL serves as both the cache key and the download address.
        String key = score.user.picture.data.url;
        Bitmap bitmap = bitmapCache.get(key);
        ImageView v = holder.profilePic;
        // The row remembers which picture it shows now, so a download for an earlier entry of a
        // recycled row is not set on it.
        v.setTag(key);
        if (bitmap != null) {
            System.out.println("ScoreAdapter.onBindViewHolder" + position);
            // it's cached
            v.setImageBitmap(bitmap);
        } else {
            System.out.println("ScoreAdapter.onBindViewHolder NULL " + position);
            // show a placeholder and load the image
            try {
                // The placeholder cycles with the row position through profile_color_0 to
                // profile_color_2, e.g. position 4 gives profile_color_1, looked up by reflection.
                // If the lookup throws, the exception is printed and the image is left unchanged.
                int id = AppResourceIds.DrawableResourceIds.class.getField("profile_color_" + position % 3).getInt(null);
                v.setImageResource(id);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // The task captures this holder's ImageView at bind time and sets the finished bitmap
            // on it while the row still shows this entry.
            ProfileImageTask task = new ProfileImageTask(holder.profilePic);
            task.execute(key);
        }
        // The rank is position plus one, so the first entry shows 1.
        holder.positionView.setText(numberFormat.format(position + 1));
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    private class ProfileImageTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private ImageView target;

        ProfileImageTask(ImageView target) {
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // Kept so onPostExecute can use the URL as the cache key.
            url = params[0];
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Runs on the main thread, so the ImageView is touched here. icon_margin serves as
                // the corner radius.
                int corners = target.getResources().getDimensionPixelSize(R.dimen.icon_margin);
                bitmap = ImageUtils.roundCorners(bitmap, corners);
                bitmapCache.put(url, bitmap);
                if (url.equals(target.getTag())) {
                    target.setImageBitmap(bitmapCache.get(url));
                }
            }
        }
    }

}
