/*
 * Puts text blocks from the Mobile Vision recognizer into reading order and joins them into one
 * string with line breaks. getImageOrientation guesses the text direction from the block with the
 * largest extent between corner points 1 and 3. wordSorting then sorts by that direction, treating
 * two blocks as one line when one block's band, built by StartBounds from the same two corners,
 * contains the other's midpoint. getStringFromWords walks the sorted list and starts a new line
 * whenever consecutive blocks fail that same test, so both steps must use one orientation.
 */
package com.galrotix.epicentrk.tools;

import android.graphics.Point;
import android.os.Build;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DetectionsSortingUtil {

    /**
     * Derives the orientation from the same items before sorting.
     */
    public static List<TextBlock> wordSorting(SparseArray<TextBlock> items) {
        ImageOrientation imageOrientation = getImageOrientation(items);
        return wordSorting(items, imageOrientation);
    }

    /**
     * Copies the blocks in SparseArray index order. List.sort needs API 24 (N), so on older
     * devices the list is returned in that order, unsorted.
     */
    public static List<TextBlock> wordSorting(SparseArray<TextBlock> items, final ImageOrientation imageOrientationF) {
        List<TextBlock> finalList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            TextBlock textBlock = items.valueAt(i);
            finalList.add(textBlock);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            finalList.sort(new Comparator<TextBlock>() {
                @Override
                public int compare(TextBlock o1, TextBlock o2) {
                    // Each band spans corner 1 (topPoint) to corner 3 (bottomPoint) of its block.
                    StartBounds textBlock1 = new StartBounds(
                            o1.getCornerPoints()[1],
                            o1.getCornerPoints()[3],
                            imageOrientationF);
                    StartBounds textBlock2 = new StartBounds(
                            o2.getCornerPoints()[1],
                            o2.getCornerPoints()[3],
                            imageOrientationF);

                    // Two blocks share a line when either band contains the other's midpoint; they
                    // are then ordered along the line by topPoint. Blocks on different lines are
                    // ordered by midpoint. Any other value ranks the pair equal.
                    switch (imageOrientationF) {
                        // Same line: larger topPoint.y first. Different lines: smaller midpoint
                        // first.
                        case BOTTOM_TO_TOP:
                            if (textBlock1.inBounds(textBlock2)) {
                                if (textBlock1.getTopPoint().y < textBlock2.getTopPoint().y)
                                    return 1;
                                else if (textBlock1.getTopPoint().y == textBlock2.getTopPoint().y)
                                    return 0;
                                else
                                    return -1;
                            } else if (textBlock2.inBounds(textBlock1)) {
                                if (textBlock2.getTopPoint().y < textBlock1.getTopPoint().y)
                                    return -1;
                                else if (textBlock2.getTopPoint().y == textBlock1.getTopPoint().y)
                                    return 0;
                                else return 1;
                            } else {
                                if (textBlock1.getMiddle() < textBlock2.getMiddle()) return -1;
                                else if (textBlock1.getMiddle() == textBlock2.getMiddle()) return 0;
                                else return 1;
                            }
                        // Same line: smaller topPoint.y first. Different lines: larger midpoint
                        // first.
                        case TOP_TO_BOTTOM:

                            if (textBlock1.inBounds(textBlock2)) {
                                if (textBlock1.getTopPoint().y < textBlock2.getTopPoint().y)
                                    return -1;
                                else if (textBlock1.getTopPoint().y == textBlock2.getTopPoint().y)
                                    return 0;
                                else
                                    return 1;
                            } else if (textBlock2.inBounds(textBlock1)) {
                                if (textBlock2.getTopPoint().y < textBlock1.getTopPoint().y)
                                    return 1;
                                else if (textBlock2.getTopPoint().y == textBlock1.getTopPoint().y)
                                    return 0;
                                else return -1;
                            } else {
                                if (textBlock1.getMiddle() < textBlock2.getMiddle()) return 1;
                                else if (textBlock1.getMiddle() == textBlock2.getMiddle()) return 0;
                                else return -1;
                            }
                        // Same line: smaller topPoint.x first. Different lines: smaller midpoint
                        // first.
                        case LEFT_TO_RIGHT:
                            if (textBlock1.inBounds(textBlock2)) {
                                if (textBlock1.getTopPoint().x < textBlock2.getTopPoint().x)
                                    return -1;
                                else if (textBlock1.getTopPoint().x == textBlock2.getTopPoint().x)
                                    return 0;
                                else return 1;
                            } else if (textBlock2.inBounds(textBlock1)) {
                                if (textBlock2.getTopPoint().x < textBlock1.getTopPoint().x)
                                    return 1;
                                else if (textBlock2.getTopPoint().x == textBlock1.getTopPoint().x)
                                    return 0;
                                else return -1;
                            } else {
                                if (textBlock1.getMiddle() < textBlock2.getMiddle()) return -1;
                                else if (textBlock1.getMiddle() == textBlock2.getMiddle()) return 0;
                                else return 1;
                            }
                        // Same line: larger topPoint.x first. Different lines: larger midpoint
                        // first.
                        case RIGHT_TO_LEFT:
                            if (textBlock1.inBounds(textBlock2)) {
                                if (textBlock1.getTopPoint().x > textBlock2.getTopPoint().x)
                                    return -1;
                                else if (textBlock1.getTopPoint().x == textBlock2.getTopPoint().x)
                                    return 0;
                                else return 1;
                            } else if (textBlock2.inBounds(textBlock1)) {
                                if (textBlock2.getTopPoint().x > textBlock1.getTopPoint().x)
                                    return 1;
                                else if (textBlock2.getTopPoint().x == textBlock1.getTopPoint().x)
                                    return 0;
                                else return -1;
                            } else {
                                if (textBlock1.getMiddle() > textBlock2.getMiddle()) return -1;
                                else if (textBlock1.getMiddle() == textBlock2.getMiddle()) return 0;
                                else return 1;
                            }
                        default:
                            return 0;
                    }
                }
            });
        }
        return finalList;

    }

    /**
     * Computes the orientation once and passes it to both steps, so the line breaks match the
     * groups the sort used.
     */
    public static String getSortedStringFromWords(SparseArray<TextBlock> items) {
        ImageOrientation imageOrientation = getImageOrientation(items);
        List<TextBlock> list = wordSorting(items, imageOrientation);
        return getStringFromWords(list, imageOrientation);
    }

    /**
     * Each block adds its text, the y of corners 1 and 3 in brackets and a space, as in "ABC[120;
     * 80] ". A newline goes before any block whose midpoint falls outside the previous block's
     * band. The result keeps a trailing space and is empty for an empty list.
     */
    private static String getStringFromWords(List<TextBlock> allWords, final ImageOrientation imageOrientationF) {
        StringBuilder builder = new StringBuilder();

        // Previous block; it is null only for the first block, so no newline ever precedes that
        // one.
        TextBlock block = null;
        for (TextBlock textBlock : allWords) {
            if (block != null) {
                StartBounds bounds1 = new StartBounds(
                        block.getCornerPoints()[1],
                        block.getCornerPoints()[3],
                        imageOrientationF);
                StartBounds bounds2 = new StartBounds(
                        textBlock.getCornerPoints()[1],
                        textBlock.getCornerPoints()[3],
                        imageOrientationF);
                if (!bounds1.inBounds(bounds2)) {
                    builder.append("\n");
                }
            }
            builder.append(textBlock.getValue() + "[" + textBlock.getCornerPoints()[1].y + "; " +
                    textBlock.getCornerPoints()[3].y + "]");
            builder.append(" ");
            block = textBlock;
        }
        return builder.toString();
    }

    /**
     * At least one block needs a nonzero extent between corners 1 and 3, otherwise
     * biggestTextBlock stays null and RIGHT_TO_LEFT is taken, as in DetectionsSortingUtilMLKit. Ties
     * keep the earliest block.
     */
    private static ImageOrientation getImageOrientation(SparseArray<TextBlock> items) {
        // Tracks the largest of each block's horizontal and vertical extents between corners 1 and
        // 3.
        TextBlock biggestTextBlock = null;
        int size = 0;
        for (int i = 0; i < items.size(); i++) {
            int x = Math.abs(items.valueAt(i).getCornerPoints()[1].x
                    - items.valueAt(i).getCornerPoints()[3].x);
            int y = Math.abs(items.valueAt(i).getCornerPoints()[1].y
                    - items.valueAt(i).getCornerPoints()[3].y);
            int maxSide = Math.max(x, y);
            if (maxSide > size) {
                size = maxSide;
                biggestTextBlock = items.valueAt(i);
            }
        }
        if (biggestTextBlock == null) {
            return ImageOrientation.RIGHT_TO_LEFT;
        }
        int x = Math.abs(biggestTextBlock.getCornerPoints()[1].x
                - biggestTextBlock.getCornerPoints()[3].x);
        int y = Math.abs(biggestTextBlock.getCornerPoints()[1].y
                - biggestTextBlock.getCornerPoints()[3].y);
        // The dominant axis of the chosen block decides, and equal extents count as horizontal.
        // Example: corner 1 at (10, 100) and corner 3 at (200, 140) give x = 190 and y = 40, and
        // corner 3 is not left of corner 1, so RIGHT_TO_LEFT.
        if (y > x) {
            if (biggestTextBlock.getCornerPoints()[3].y > biggestTextBlock.getCornerPoints()[1].y) {
                return ImageOrientation.BOTTOM_TO_TOP;
            } else {
                return ImageOrientation.TOP_TO_BOTTOM;
            }
        } else {
            if (biggestTextBlock.getCornerPoints()[3].x < biggestTextBlock.getCornerPoints()[1].x) {
                return ImageOrientation.LEFT_TO_RIGHT;
            } else {
                return ImageOrientation.RIGHT_TO_LEFT;
            }

        }
    }

    /**
     * Selects which axis, x or y, and which direction StartBounds and the comparator use.
     */
    enum ImageOrientation {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    /**
     * One block's span across the line direction, between topPoint and bottomPoint (corners 1 and
     * 3 in this file). The orientation picks x or y and which side the tolerance widens.
     */
    static class StartBounds {

        Point topPoint;
        Point bottomPoint;
        /**
         * Tolerance used only by inBounds(Point); inBounds(StartBounds) uses a fixed 8 instead.
         */
        int offset = 5;
        ImageOrientation imageOrientation;

        public StartBounds(Point topPoint, Point bottomPoint, ImageOrientation imageOrientation) {
            this.imageOrientation = imageOrientation;
            this.topPoint = topPoint;
            this.bottomPoint = bottomPoint;
        }

        /**
         * Leaves both points null, so the setters must supply them before getMiddle or either
         * inBounds is called.
         */
        public StartBounds(ImageOrientation imageOrientation) {
            this.imageOrientation = imageOrientation;
        }

        /**
         * True when the point's coordinate lies between bottomPoint and topPoint, with topPoint's
         * end widened by offset. Example RIGHT_TO_LEFT: topPoint.y 100 and bottomPoint.y 60 accept
         * y from 60 to 105.
         */
        public boolean inBounds(Point point) {
            switch (imageOrientation) {
                case TOP_TO_BOTTOM:
                    return topPoint.x + offset >= point.x
                            && point.x >= bottomPoint.x;
                case BOTTOM_TO_TOP:
                    return topPoint.x - offset <= point.x
                            && point.x <= bottomPoint.x;
                case RIGHT_TO_LEFT:
                    return topPoint.y + offset >= point.y
                            && point.y >= bottomPoint.y;
                case LEFT_TO_RIGHT:
                    return topPoint.y - offset <= point.y
                            && point.y <= bottomPoint.y;
            }
            return false;
        }

        /**
         * Same test applied to the other band's midpoint, with tolerance 8. Example TOP_TO_BOTTOM:
         * topPoint.x 100 and bottomPoint.x 60 accept midpoints 60 to 108, so a block with midpoint
         * 105 counts as the same line. If bottomPoint.x exceeds topPoint.x + 8, no midpoint
         * passes.
         */
        public boolean inBounds(StartBounds value) {
            int middle = value.getMiddle();
            switch (imageOrientation) {
                case TOP_TO_BOTTOM:
                    return topPoint.x + 8 >= middle
                            && middle >= bottomPoint.x;
                case BOTTOM_TO_TOP:
                    return topPoint.x - 8 <= middle
                            && middle <= bottomPoint.x;
                case RIGHT_TO_LEFT:
                    return topPoint.y + 8 >= middle
                            && middle >= bottomPoint.y;
                case LEFT_TO_RIGHT:
                    return topPoint.y - 8 <= middle
                            && middle <= bottomPoint.y;
            }
            return false;
        }

        /**
         * Moves from topPoint by half the absolute gap, using integer division. It subtracts for
         * TOP_TO_BOTTOM and RIGHT_TO_LEFT and adds otherwise: topPoint.x 100 and bottomPoint.x 61
         * give 100 - 39 / 2 = 81. This is the midpoint only when bottomPoint lies on the side
         * being moved toward.
         */
        public int getMiddle() {
            switch (imageOrientation) {
                case TOP_TO_BOTTOM:
                    return topPoint.x - Math.abs(topPoint.x - bottomPoint.x) / 2;
                case BOTTOM_TO_TOP:
                    return topPoint.x + Math.abs(topPoint.x - bottomPoint.x) / 2;
                case RIGHT_TO_LEFT:
                    return topPoint.y - Math.abs(topPoint.y - bottomPoint.y) / 2;
                case LEFT_TO_RIGHT:
                    return topPoint.y + Math.abs(topPoint.y - bottomPoint.y) / 2;
            }
            return 0;
        }

        /**
         * Compares bottomPoint with point on y when top is true and on x otherwise. The result is
         * true when bottomPoint has the greater y or the smaller x.
         */
        public boolean isBefore(Point point, boolean top) {
            if (top) {
                return bottomPoint.y > point. y;
            } else {
                return bottomPoint.x < point.x;
            }
        }

        public Point getTopPoint() {
            return topPoint;
        }

        public void setTopPoint(Point topPoint) {
            this.topPoint = topPoint;
        }

        public Point getBottomPoint() {
            return bottomPoint;
        }

        public void setBottomPoint(Point bottomPoint) {
            this.bottomPoint = bottomPoint;
        }

        @Override
        public String toString() {
            return "StartBounds{" +
                    "topPoint=" + topPoint +
                    ", bottomPoint=" + bottomPoint +
                    ", offset=" + offset +
                    '}';
        }
    }
}
