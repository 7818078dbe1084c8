/*
 * Rewraps a TextView's text to the view's inner width. It measures one character at a time and
 * starts a new line before any character that would overflow.
 */
package com.callerix.weblearning.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * 中英文混排时按控件内宽重新断行，使每行排满
 */
public class autoSplitText {

    public static String autoSplitText(TextView tv) {
        String rawText = tv.getText().toString();
        Paint paint = tv.getPaint();
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        StringBuilder newText = new StringBuilder();
        // Carriage returns are dropped, and the -1 limit keeps empty lines, including trailing
        // ones.
        String[] lines = rawText.replace("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                newText.append('\n');
            }
            float lineWidth = 0;
            for (int j = 0; j < lines[i].length(); j++) {
                char ch = lines[i].charAt(j);
                float charWidth = paint.measureText(String.valueOf(ch));
                // 放不下就换行；行首的字无论多宽都放下，避免死循环
                if (lineWidth > 0 && lineWidth + charWidth > width) {
                    newText.append('\n');
                    lineWidth = 0;
                }
                newText.append(ch);
                lineWidth += charWidth;
            }
        }
        return newText.toString();
    }
}
