/*
 * Puts the words found by ML Kit text recognition into reading order and joins them into a
 * multi-line string. getImageOrientation picks one of four reading directions from the longest
 * detected line. wordSorting flattens every element of every line of every block and sorts the
 * elements for that direction: two words share a row when one's midpoint falls in the other's
 * band, words in a row are ordered along it, and rows are ordered across it.
 * getSortedStringFromText computes the direction once and passes it to both sorting and joining.
 * StartBounds holds two opposite corners of a word box and does all the band and midpoint
 * arithmetic.
 */
package com.galrotix.epicentrk.tools;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DetectionsSortingUtilMLKit {

    /**
     * Derives the direction from the same Text and sorts with it; the two-argument form lets a
     * caller reuse one direction for sorting and joining.
     */
    public static List<Text.Element> wordSorting(Text textBlocks) {
        return wordSorting(textBlocks, getImageOrientation(textBlocks));
    }

    /**
     * Collects the elements in ML Kit's block, line, element order, then sorts them for the given
     * direction. Below API 24 (N), where List.sort is not available, the flattened list is
     * returned in detection order. An empty Text gives an empty list.
     */
    public static List<Text.Element> wordSorting(Text textBlocks, ImageOrientation imageOrientation) {
        List<Text.Element> blockListToSort = new ArrayList<>();
        for (Text.TextBlock block : textBlocks.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                blockListToSort.addAll(line.getElements());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                // Sorted on a copy, so a sort that gives up part way leaves the words whole and in
                // detection order instead of half merged.
                List<Text.Element> sorted = new ArrayList<>(blockListToSort);
                // Each comparison wraps both words in StartBounds built from corner points 1 and
                // 3, which are opposite corners of the box. Words whose midpoint falls in the
                // other's band share a row and are ordered by corner 1 along the row; otherwise
                // their midpoints order the rows.
                sorted.sort(new Comparator<Text.Element>() {
                    @Override
                    public int compare(Text.Element o1, Text.Element o2) {
                        StartBounds first = new StartBounds(o1.getCornerPoints()[1], o1.getCornerPoints()[3], imageOrientation);
                        StartBounds second = new StartBounds(o2.getCornerPoints()[1], o2.getCornerPoints()[3], imageOrientation);
                        // Every path inside a case returns, so the cases never fall through even
                        // though there is no break.
                        switch (imageOrientation) {
                            // Within a row, the larger corner-1 y comes first; across rows, the
                            // smaller midpoint x comes first.
                            case BOTTOM_TO_TOP:
                                // The reverse test below is needed because each band depends on
                                // its own box's size and is widened on one side only, so one word
                                // can fall in the other's band but not the other way round.
                                if (first.inBounds(second)) {
                                    if (first.getTopPoint().y < second.getTopPoint().y) {
                                        return 1;
                                    } else if (first.getTopPoint().y == second.getTopPoint().y) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                } else {
                                    if (second.inBounds(first)) {
                                        if (second.getTopPoint().y < first.getTopPoint().y) {
                                            return -1;
                                        } else if (second.getTopPoint().y == first.getTopPoint().y) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    } else {
                                        // Neither midpoint is in the other's band, so the words
                                        // are on different rows and their midpoints on the cross
                                        // axis decide the order.
                                        if (first.getMiddle() < second.getMiddle()) {
                                            return -1;
                                        } else if (first.getMiddle() == second.getMiddle()) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    }
                                }
                            // Within a row, the smaller corner-1 y comes first; across rows, the
                            // larger midpoint x comes first.
                            case TOP_TO_BOTTOM:
                                if (first.inBounds(second)) {
                                    if (first.getTopPoint().y < second.getTopPoint().y) {
                                        return -1;
                                    } else if (first.getTopPoint().y == second.getTopPoint().y) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    if (second.inBounds(first)) {
                                        if (second.getTopPoint().y < first.getTopPoint().y) {
                                            return 1;
                                        } else if (second.getTopPoint().y == first.getTopPoint().y) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    } else {
                                        if (first.getMiddle() < second.getMiddle()) {
                                            return 1;
                                        } else if (first.getMiddle() == second.getMiddle()) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                }
                            // Within a row, the smaller corner-1 x comes first; across rows, the
                            // smaller midpoint y comes first. Example: first word has corner 1 at
                            // (200,100) and corner 3 at (50,130); second has (90,104) and
                            // (20,132). The second's midpoint y is 104+14=118, inside 92..130, so
                            // they share a row; 200 > 90, so 1 is returned and the first word goes
                            // after the second.
                            case LEFT_TO_RIGHT:
                                if (first.inBounds(second)) {
                                    if (first.getTopPoint().x < second.getTopPoint().x) {
                                        return -1;
                                    } else if (first.getTopPoint().x == second.getTopPoint().x) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    if (second.inBounds(first)) {
                                        if (second.getTopPoint().x < first.getTopPoint().x) {
                                            return 1;
                                        } else if (second.getTopPoint().x == first.getTopPoint().x) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    } else {
                                        if (first.getMiddle() < second.getMiddle()) {
                                            return -1;
                                        } else if (first.getMiddle() == second.getMiddle()) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    }
                                }
                            // Within a row, the larger corner-1 x comes first; across rows, the
                            // larger midpoint y comes first.
                            case RIGHT_TO_LEFT:
                                if (first.inBounds(second)) {
                                    if (first.getTopPoint().x > second.getTopPoint().x) {
                                        return -1;
                                    } else if (first.getTopPoint().x == second.getTopPoint().x) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    if (second.inBounds(first)) {
                                        if (second.getTopPoint().x > first.getTopPoint().x) {
                                            return 1;
                                        } else if (second.getTopPoint().x == first.getTopPoint().x) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    } else {
                                        if (first.getMiddle() > second.getMiddle()) {
                                            return -1;
                                        } else if (first.getMiddle() == second.getMiddle()) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    }
                                }
                        }
                        // Fallback for an orientation that none of the cases match.
                        return 0;
                    }
                });
                // The flattened list is replaced only when the sort has finished without throwing.
                blockListToSort = sorted;
            } catch (Exception e) {
                // An exception thrown while sorting (the row test is not transitive, so a long
                // page can break the sort's contract) is only logged, and the words are returned
                // in detection order.
                Log.d("comparition", e.getMessage());
            }
        }
        return blockListToSort;
    }

    /**
     * Computing the direction once keeps the sort and the line breaks on the same bands. The
     * result has a space after every word, including the last, and a newline before each word that
     * starts a new row.
     */
    public static String getSortedStringFromText(Text textBlocks) {
        ImageOrientation imageOrientation = getImageOrientation(textBlocks);
        return getStringFromWords(wordSorting(textBlocks, imageOrientation), imageOrientation);
    }

    /**
     * Walks the words in the order given and compares each word only with the one before it. When
     * the current word's midpoint lies outside the previous word's band, a newline goes in front
     * of it. An empty list gives an empty string.
     */
    private static String getStringFromWords(List<Text.Element> allWords, ImageOrientation imageOrientation) {
        StringBuilder stringBuilder = new StringBuilder();
        Text.Element previous = null;
        for (Text.Element elem : allWords) {
            if (previous != null) {
                StartBounds prev = new StartBounds(previous.getCornerPoints()[1], previous.getCornerPoints()[3], imageOrientation);
                StartBounds current = new StartBounds(elem.getCornerPoints()[1], elem.getCornerPoints()[3], imageOrientation);
                if (!prev.inBounds(current)) {
                    stringBuilder.append("\n");
                }
            }
            stringBuilder.append(elem.getText() + "");
            stringBuilder.append(" ");
            previous = elem;
        }
        return stringBuilder.toString();
    }


    /**
     * The value picks the axis the bands are measured on: y for LEFT_TO_RIGHT and RIGHT_TO_LEFT, x
     * for the two vertical values. It also picks the sign used in StartBounds' midpoint and band
     * tolerance.
     */
    enum ImageOrientation {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    // The reading direction is derived from the longest detected line.
    private static ImageOrientation getImageOrientation(Text textBlocks) {

        // Keeps the line whose corners 1 and 3 are furthest apart on either axis. The test is
        // strict, so a tie keeps the earlier line. Because i starts at 0, lines with zero extent
        // never qualify, and the default stands when there are no such lines.
        Text.Line bigLine = null;
        int i = 0;
        ImageOrientation defaultImageOrientation = ImageOrientation.RIGHT_TO_LEFT;
        for (Text.TextBlock block : textBlocks.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                int width = Math.abs(line.getCornerPoints()[1].x - line.getCornerPoints()[3].x);
                int height = Math.abs(line.getCornerPoints()[1].y - line.getCornerPoints()[3].y);
                int max = Math.max(height, width);
                if (max > i) {
                    i = max;
                    bigLine = line;
                }
            }
        }
        if (bigLine != null) {
            int width = Math.abs(bigLine.getCornerPoints()[1].x - bigLine.getCornerPoints()[3].x);
            int height = Math.abs(bigLine.getCornerPoints()[1].y - bigLine.getCornerPoints()[3].y);
            // Example: corner 1 at (200,100) and corner 3 at (50,130) give width 150 and height
            // 30, so the line is horizontal. Corner 3 has the smaller x, giving LEFT_TO_RIGHT. A
            // line taller than it is wide is treated as vertical, and the y order of the same two
            // corners chooses between the vertical values.
            if (height > width) {
                if (bigLine.getCornerPoints()[3].y > bigLine.getCornerPoints()[1].y) {
                    return ImageOrientation.BOTTOM_TO_TOP;
                } else {
                    return ImageOrientation.TOP_TO_BOTTOM;
                }
            } else {
                if (bigLine.getCornerPoints()[3].x < bigLine.getCornerPoints()[1].x) {
                    return ImageOrientation.LEFT_TO_RIGHT;
                } else {
                    return ImageOrientation.RIGHT_TO_LEFT;
                }
            }
        }
        return defaultImageOrientation;
    }

    /**
     * Holds two opposite corners of a box with a direction. Callers pass corner 1 as topPoint and
     * corner 3 as bottomPoint. Band and midpoint methods use only the cross-row coordinate for the
     * direction.
     */
    static class StartBounds {
        Point topPoint;
        Point bottomPoint;
        ImageOrientation imageOrientation;
        /**
         * Tolerance for the point test, also printed by toString; the box-to-box test uses its own
         * local tolerance of 8.
         */
        int offset = 5;

        public StartBounds(Point topPoint, Point bottomPoint, ImageOrientation imageOrientation) {
            this.imageOrientation = imageOrientation;
            this.topPoint = topPoint;
            this.bottomPoint = bottomPoint;
        }

        /**
         * Leaves both points null, so inBounds and getMiddle throw until the setters have supplied
         * them.
         */
        public StartBounds(ImageOrientation imageOrientation) {
            this.imageOrientation = imageOrientation;
        }

        /**
         * Checks whether the point's cross coordinate lies between the two corners, widened by 5
         * on the topPoint side only. Example: with LEFT_TO_RIGHT, top y 100 and bottom y 130, y
         * values from 95 to 130 are accepted.
         */
        public boolean inBounds(Point pointToCheck) {
            switch (imageOrientation) {
                case BOTTOM_TO_TOP:
                    return (topPoint.x - offset <= pointToCheck.x && pointToCheck.x <= bottomPoint.x);
                case TOP_TO_BOTTOM:
                    return (topPoint.x + offset >= pointToCheck.x && pointToCheck.x >= bottomPoint.x);
                case LEFT_TO_RIGHT:
                    return (topPoint.y - offset <= pointToCheck.y && pointToCheck.y <= bottomPoint.y);
                case RIGHT_TO_LEFT:
                    return (topPoint.y + offset >= pointToCheck.y && pointToCheck.y >= bottomPoint.y);
                default:
                    return false;
            }
        }

        /**
         * Applies the same range test to the other box's midpoint, with a tolerance of 8 on the
         * topPoint side. The range assumes the corners lie in the order the direction's sign
         * expects; with them reversed the range can be empty and nothing matches.
         */
        public boolean inBounds(StartBounds otherBounds) {
            int offset = 8;
            int middle = otherBounds.getMiddle();
            switch (imageOrientation) {
                case BOTTOM_TO_TOP:
                    return (topPoint.x - offset <= middle && middle <= bottomPoint.x);
                case TOP_TO_BOTTOM:
                    return (topPoint.x + offset >= middle && middle >= bottomPoint.x);
                case LEFT_TO_RIGHT:
                    return (topPoint.y - offset <= middle && middle <= bottomPoint.y);
                case RIGHT_TO_LEFT:
                    return (topPoint.y + offset >= middle && middle >= bottomPoint.y);
                default:
                    return false;
            }
        }

        /**
         * Steps half the corner distance from topPoint toward bottomPoint on the cross axis:
         * adding for BOTTOM_TO_TOP and LEFT_TO_RIGHT, subtracting for the other two. Example: top
         * y 100 and bottom y 130 give 115. The half distance is rounded down by integer division.
         */
        public int getMiddle() {
            switch (imageOrientation) {
                case BOTTOM_TO_TOP:
                    return topPoint.x + (Math.abs(topPoint.x - bottomPoint.x) / 2);
                case TOP_TO_BOTTOM:
                    return topPoint.x - (Math.abs(topPoint.x - bottomPoint.x) / 2);
                case LEFT_TO_RIGHT:
                    return topPoint.y + (Math.abs(topPoint.y - bottomPoint.y) / 2);
                case RIGHT_TO_LEFT:
                    return topPoint.y - (Math.abs(topPoint.y - bottomPoint.y) / 2);
                default:
                    return 0;
            }
        }

        /**
         * With invert set, this is true when bottomPoint's y is greater than the point's;
         * otherwise when bottomPoint's x is less than the point's. The direction field is not
         * consulted.
         */
        public boolean isBefore(Point pointToCheck, boolean invert) {

            if (invert) {
                return bottomPoint.y > pointToCheck.y;
            } else {
                return bottomPoint.x < pointToCheck.x;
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
