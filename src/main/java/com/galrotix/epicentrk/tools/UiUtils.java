package com.galrotix.epicentrk.tools;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.xml.sax.XMLReader;

public class UiUtils {

    private static final String UL = "customul";
    private static final String OL = "customol";
    private static final String LI = "customli";

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideSoftKeyboardFromView(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Html.fromHtml drops list tags, so they are renamed to tags that tagHandler renders.
     */
    public static String customizeListTags(String html) {
        if (html == null) return null;
        return html.replaceAll("(?i)<ul", "<" + UL).replaceAll("(?i)</ul>", "</" + UL + ">")
                .replaceAll("(?i)<ol", "<" + OL).replaceAll("(?i)</ol>", "</" + OL + ">")
                .replaceAll("(?i)<li", "<" + LI).replaceAll("(?i)</li>", "</" + LI + ">");
    }

    /**
     * Renders the tags of customizeListTags: each list item on its own line, with a bullet in an
     * unordered list and its number in an ordered one (nested lists are indented).
     */
    public static Html.TagHandler tagHandler = new Html.TagHandler() {
        private final java.util.ArrayDeque<int[]> lists = new java.util.ArrayDeque<>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase(UL) || tag.equalsIgnoreCase(OL)) {
                if (opening) {
                    // {ordered, next number}
                    lists.push(new int[]{tag.equalsIgnoreCase(OL) ? 1 : 0, 1});
                } else if (!lists.isEmpty()) {
                    lists.pop();
                }
                newLine(output);
            } else if (tag.equalsIgnoreCase(LI) && opening) {
                newLine(output);
                int[] list = lists.isEmpty() ? new int[]{0, 1} : lists.peek();
                for (int i = 1; i < lists.size(); i++) {
                    output.append("    ");
                }
                output.append(list[0] == 1 ? (list[1]++) + ". " : "\u2022 ");
            }
        }

        private void newLine(Editable output) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
        }
    };
}
