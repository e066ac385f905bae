/*
 * Inflates one tutorial page and fills it from index pageNo - 1 of a drawable table and two string
 * arrays. The button either moves to the next page through the hosting TutorialActivity or closes
 * the activity with a result. pageNo must be between 1 and the table's five entries, or the
 * lookups throw ArrayIndexOutOfBoundsException.
 */
package pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvalio.bypd.R;
import com.jalvalio.bypd.tutorial.TutorialActivity;

/**
 * One tutorial page: a picture, a title, a text and a button. The button of pages 1 to 4 opens the
 * next page; the last page's button ends the tutorial with RESULT_OK and a "result" text, which
 * the main screen takes as the tutorial done.
 */
public final class TutorialPageFragment extends Fragment {
    /**
     * Order matters here: entry i shows on page i + 1, and the title and text arrays are indexed
     * the same way.
     */
    private static final int[] PICTURES = {
            R.drawable.tutorial_page1, R.drawable.tutorial_page2, R.drawable.tutorial_page3,
            R.drawable.tutorial_page4, R.drawable.tutorial_page5};

    /** 1-based, as TutorialActivity.selectPage takes it. */
    public final int pageNo;

    public TutorialPageFragment(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_tutorial_page, container, false);
        ((ImageView) view.findViewById(R.id.tutorial_page_picture)).setImageResource(PICTURES[pageNo - 1]);
        ((TextView) view.findViewById(R.id.tutorial_page_title))
                .setText(view.getResources().getStringArray(R.array.tutorial_page_titles)[pageNo - 1]);
        ((TextView) view.findViewById(R.id.tutorial_page_text))
                .setText(view.getResources().getStringArray(R.array.tutorial_page_texts)[pageNo - 1]);

        Button button = view.findViewById(R.id.tutorial_page_button);
        if (pageNo < TutorialPagerAdapter.PAGE_COUNT) {
            button.setText(R.string.tutorial_next);
            // The host activity must be a TutorialActivity for this cast to work. For example,
            // page 2's button selects page 3.
            button.setOnClickListener(v -> ((TutorialActivity) getActivity()).selectPage(pageNo + 1));
        } else {
            button.setText(R.string.tutorial_start);
            button.setOnClickListener(v -> {
                FragmentActivity activity = getActivity();
                // The activity is fetched when the click happens. setResult comes before finish so
                // the caller receives RESULT_OK and the extra.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", "tutorial completed"));
                activity.finish();
            });
        }
        return view;
    }
}
