/*
 * Checks StringUtils against concrete inputs. The cases cover JSON detection, emptiness across
 * strings, arrays, collections, maps and Android sparse containers, and phone and email patterns.
 * They also cover a coloured span appended after a resource string, a right-hand drawable, and a
 * one-time line breaker that splits text to fit a TextView's inner width.
 */
package com.callerix.weblearning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.util.SimpleArrayMap;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.weblearning.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void isJson() {
        assertTrue(StringUtils.isJson("{\"status\":1}"));
        assertTrue(StringUtils.isJson("[1,2]"));
        assertFalse(StringUtils.isJson("{\"status\":"));
        // Both a truncated object and the empty string must be rejected rather than throwing.
        assertFalse(StringUtils.isJson(""));
    }

    @Test
    public void isEmptyAcrossContainerKinds() {
        // With "a" first, an empty or null second argument makes the result true and "b" makes it
        // false.
        assertTrue(StringUtils.isEmpty("a", ""));
        assertTrue(StringUtils.isEmpty("a", null));
        assertFalse(StringUtils.isEmpty("a", "b"));

        // One instance of each container kind, plus null and the empty string, all with no
        // elements; the assertion message is the object's text, so a failure names the kind.
        Object[] empty = {null, "", new int[0], new ArrayList<>(), new HashMap<>(), new SimpleArrayMap<>(),
                new SparseArray<>(), new SparseBooleanArray(), new SparseIntArray(), new SparseLongArray(),
                new LongSparseArray<>()};
        for (Object o : empty) {
            assertTrue(String.valueOf(o), StringUtils.isEmpty(o));
        }
        SparseIntArray ints = new SparseIntArray();
        ints.put(1, 1);
        // Non-empty counterparts: a one-element int array counts as full even though its only
        // element is 0.
        Object[] full = {"a", new int[1], Collections.singletonList(1), Collections.singletonMap(1, 1), ints};
        for (Object o : full) {
            assertFalse(String.valueOf(o), StringUtils.isEmpty(o));
        }
    }

    @Test
    public void phoneAndEmail() {
        assertTrue(StringUtils.checkPhone("13800138000"));
        // Exactly 11 digits pass; 10 digits, or a letter in place of the last digit, fail.
        assertFalse(StringUtils.checkPhone("1380013800"));
        assertFalse(StringUtils.checkPhone("1380013800a"));
        assertTrue(StringUtils.isEmail("li.ming_01@mail.example.com"));
        // A domain without a dot and a local part with a space are both rejected.
        assertFalse(StringUtils.isEmail("li.ming@example"));
        assertFalse(StringUtils.isEmail("li ming@example.com"));
    }

    @Test
    public void colouredSpanAndDrawable() {
        SpannableStringBuilder text = StringUtils.getTextStyle(R.string.tv_tip, "abc", 0xFFFF0000);
        assertEquals("提示abc", text.toString());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // "提示" is 2 characters, so the coloured span over "abc" runs from index 2 to 5 and the
        // prefix stays uncoloured.
        assertEquals(2, text.getSpanStart(span));
        assertEquals(5, text.getSpanEnd(span));
        assertEquals(0xFFFF0000, span.getForegroundColor());

        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        StringUtils.setTextViewRightDrawable(tv, R.mipmap.document_ico_nodata);
        Drawable right = tv.getCompoundDrawables()[2];
        // The drawable's bounds are set from its own size, so the bounds width equals its minimum
        // width.
        assertEquals(right.getMinimumWidth(), right.getBounds().width());
    }

    @Test
    public void setTextviewBreaksMixedTextAtTheInnerWidth() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        String raw = "学习平台 Learning Platform 中英文混排的一段很长的文字 mixed text";
        tv.setText(raw);
        // Width 30 minus 5 padding on each side leaves 20 pixels for text, the limit every
        // produced line is measured against.
        tv.setPadding(5, 0, 5, 0);
        tv.setLayoutParams(new ViewGroup.LayoutParams(30, 400));
        tv.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tv.layout(0, 0, 30, 400);
        StringUtils.setTextview(tv);
        // setTextview waits for a global layout before breaking the text, so the layout pass is
        // dispatched by hand.
        tv.getViewTreeObserver().dispatchOnGlobalLayout();

        String[] lines = tv.getText().toString().split("\n");
        assertTrue(lines.length > 1);
        // Joining the lines back gives the raw text, so only newlines were inserted.
        assertEquals(raw, String.join("", lines));
        for (String line : lines) {
            assertTrue(line, tv.getPaint().measureText(line) <= 20);
        }
        // Applied once: the listener is gone after the first layout.
        tv.setText(raw);
        tv.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(raw, tv.getText().toString());
    }
}
