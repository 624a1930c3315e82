/*
 * Checks that FaqActivity lists nine questions and that tapping a row folds and unfolds its
 * answer. The list is measured and laid out by hand at 480 by 4000 pixels so row 0 is bound. Its
 * answer starts GONE; one tap shows questionAnswers[0] and selects state_iv, and a second tap
 * hides the answer and clears the selection.
 */
package com.mm.switchphone.modules.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.switchphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Test
    public void tapUnfoldsAndFoldsTheAnswer() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.recycler_list_view);
        assertEquals(9, list.getAdapter().getItemCount());
        // Without this explicit measure and layout the RecyclerView has no children here, and
        // getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(0);
        TextView answer = row.findViewById(R.id.expand_summary);
        assertEquals(faq.questionTitles[0], ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, answer.getVisibility());

        // The whole row is the tap target, not only the arrow.
        row.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(faq.questionAnswers[0], answer.getText().toString());
        assertTrue(row.findViewById(R.id.state_iv).isSelected());

        row.performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertFalse(row.findViewById(R.id.state_iv).isSelected());
    }
}
