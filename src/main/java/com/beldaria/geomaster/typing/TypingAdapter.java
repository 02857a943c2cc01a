/*
 * Filters a word list by what the player types, shows the result as rows with the query in bold,
 * and reports answers to an AnswerListener. Every change of the query goes through queryFilter:
 * performFiltering picks the items containing it, and publishResults stores the query and the
 * matches and, when an answer is pending, judges it. TypingInput edits typedText in place and sets
 * the answered and singleMatchMode flags, while AlternativeHolder clicks answer with a row's text.
 * setCorrectAnswer must run before any check, since answers are compared against correctAnswer.
 */
package com.beldaria.geomaster.typing;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beldaria.geomaster.R;

import java.util.ArrayList;
import java.util.List;

public class TypingAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Package-visible so TypingInput's input connection can use this same buffer as its Editable;
     * clearing it here clears the typed text.
     */
    SpannableStringBuilder typedText = new SpannableStringBuilder();
    /**
     * Kept by reference; every filter pass scans this list.
     */
    private List<String> allItems;
    /**
     * Rows shown; filled with every item at first, but getItemCount shows a single row until the
     * query has two or more characters.
     */
    private List<String> visibleItems = new ArrayList<>();
    private AnswerListener listener;
    /**
     * Lower-cased, trimmed query from the last publish or click; starts empty, which gives one
     * text row.
     */
    private String currentQuery = "";
    /**
     * Stored lower-cased; stays null until setCorrectAnswer, and equals against null is false, so
     * every check fails before then.
     */
    private String correctAnswer;
    private Filter queryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // The query is trimmed and lower-cased; setCorrectAnswer lower-cases too, so the
            // equals checks compare in one case. currentQuery itself changes on the main thread,
            // in publishResults.
            String query = charSequence.toString().trim().toLowerCase();

            List<String> items = new ArrayList<>();
            // Queries of zero or one character give no matches, e.g. "g" yields an empty list
            // rather than every name containing g.
            if(query.length() > 1) {
                for(String item : allItems) {
                    // Substring match, not prefix: "ger" keeps both "Germany" and "Niger".
                    if(item.toLowerCase().contains(query)) {
                        items.add(item);
                    }
                }
            }
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            Log.d("TypingAdapter", "publishResults: ");
            currentQuery = charSequence.toString().trim().toLowerCase();
            visibleItems.clear();
            visibleItems.addAll((List)filterResults.values);

            // An answer collapses the list to one row: the first match, or the raw query when
            // nothing matches so the row can still show what was chosen.
            if(answered) {
                if(visibleItems.size() > 0) {
                    String first = visibleItems.get(0);
                    visibleItems.clear();
                    visibleItems.add(first);
                } else {
                    visibleItems.add(currentQuery);
                }
                listener.onAnswerChecked(currentQuery.equals(correctAnswer));
            } else {
                // When a multi-character commit narrows the list to exactly one match, that match
                // is checked right away.
                if (singleMatchMode && visibleItems.size() == 1) {
                    listener.onAnswerChecked(visibleItems.get(0).toLowerCase().equals(correctAnswer));
                }
            }

            // Full refresh, since the row count and view types both change with the query.
            notifyDataSetChanged();
        }
    };
    /**
     * Set when the IME commits several characters at once; then a list narrowed to one row is
     * judged without Enter.
     */
    private boolean singleMatchMode;
    /**
     * Set on Enter or a row click; while set, each publish reports a verdict and rows are coloured
     * correct or wrong.
     */
    private boolean answered;

    public TypingAdapter(List<String> items, AnswerListener listener) {
        allItems = items;
        // visibleItems is a separate list holding the same strings, so later filtering never
        // changes allItems.
        visibleItems.addAll(items);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("TypingAdapter", "onCreateViewHolder: " + viewType);
        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(22);

        // View type 0 is a clickable match row with the neutral background; type 1 is a plain row
        // that shows the query itself.
        if(viewType == 0) {
            textView.setBackgroundResource(R.drawable.glass_transparent_rounded_neutral);
        }
        textView.setPadding(20, 0, 20, 0);

        if(viewType == 0) {
            return new AlternativeHolder(textView, listener);
        } else {
            return new TextHolder(textView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("TypingAdapter", "onBindViewHolder: " + position);

        // normal answer
        if(holder.getItemViewType() == 0) {
            String str = visibleItems.get(position);
            SpannableString spannable = new SpannableString(str);
            if(!TextUtils.isEmpty(currentQuery)) {
                // Finds the query in the lower-cased item to place the bold span, e.g. query "ger"
                // in "Niger" starts at 2 and bolds characters 2 to 5.
                int start = str.toLowerCase().indexOf(currentQuery);
                if(start >= 0) {
                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                            start, start + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            ((TextView)holder.itemView).setText(spannable);
        } else {
            ((TextView)holder.itemView).setText(currentQuery);
        }

        // background
        if(answered) {
            // When answered, the verdict follows currentQuery, the chosen text, not the row's own
            // string.
            holder.itemView.setBackgroundResource(currentQuery.equals(correctAnswer)
                    ? R.drawable.glass_transparent_rounded_correct : R.drawable.glass_transparent_rounded_wrong);
        } else if(singleMatchMode && visibleItems.size() == 1) {
            // A single row left in single-match mode is coloured by whether it equals the answer.
            holder.itemView.setBackgroundResource(visibleItems.get(0).toLowerCase().equals(correctAnswer)
                    ? R.drawable.glass_transparent_rounded_correct : R.drawable.glass_transparent_rounded_wrong);
        } else {
            // Otherwise match rows keep the neutral look and the text row has no background.
            holder.itemView.setBackgroundResource(
                    holder.getItemViewType() == 0
                            ? R.drawable.glass_transparent_rounded_neutral : 0);
        }
    }

    @Override
    public int getItemCount() {
        // With a query of two or more characters, one row per match, or one text row when there
        // are none; shorter queries always show one text row holding the query, e.g. "g" shows
        // just "g".
        if(currentQuery.length() > 1) {
            int count = visibleItems.size();
            return count <= 0 ? 1 : count;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(currentQuery.length() > 1) {
            // Must agree with getItemCount: type 0 only when matches exist and the query is long
            // enough.
            return visibleItems.size() > 0 ? 0 : 1;
        }
        return 1;
    }

    @Override
    public Filter getFilter() {
        return queryFilter;
    }

    String getFirstMatch() {
        // Used on Enter: the first match, or the typed query when no match exists so the typed
        // text itself is judged.
        return visibleItems.size() > 0 ? visibleItems.get(0) : currentQuery;
    }

    String getCorrectAnswer() {
        return correctAnswer;
    }

    void setCorrectAnswer(String correctAnswer) {
        // Lower-cased so it compares with the lower-cased query; a null argument throws here.
        this.correctAnswer = correctAnswer.toLowerCase();
    }

    void setSingleMatchMode(boolean mode) {
        singleMatchMode = mode;
    }

    void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * ViewHolder showing the typed query when there is no matching word for it
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        TextHolder(View view) {
            super(view);
        }
    }

    /**
     * ViewHolder for when we got any matching words
     */
    public class AlternativeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AnswerListener listener;

        AlternativeHolder(View view, AnswerListener listener) {
            super(view);
            this.listener = listener;
            // The whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // check if the clicked alternative is correct
            String query = ((TextView)itemView).getText().toString().toLowerCase();
            // Set at once, so the clicked text is what gets judged and bolded even before the
            // filter publishes, which stores the same value again.
            currentQuery = query;

            // answered is set before the filter starts, so its publish reports the result, once.
            answered = true;
            // Filtering by the clicked text runs the answered branch of publishResults, which
            // keeps one row and reports whether currentQuery equals the answer.
            getFilter().filter(query);
        }
    }
}
