/*
 * Locates pattern features in a BitGrid by walking pixel runs. symmetricDistance turns two run
 * measurements into a module size, one along the line between two points in each direction, each
 * taken by estimateRunSize. estimateRunSize combines measureLineRun on the line itself and on its
 * mirror image, clipped to the image. findAlignment scans a window around an expected point row by
 * row, outward from its middle. It feeds unset, set, unset run triples to an AlignmentFinder built
 * over the same image with the callback field.
 */
package max;

public class CodeLocator {
    public final BitGrid image;
    public PointCallback callback;

    public CodeLocator(BitGrid image) {
        this.image = image;
    }

    /**
     * Each estimate is treated as seven modules, so one direction divides by 7 and the average of
     * both divides the sum by 14. For example, forward 21 and backward 28 give 49 / 14 = 3.5. A
     * NaN direction is dropped, and if both are NaN the result is NaN.
     */
    public final float symmetricDistance(FinderPoint pointA, FinderPoint pointB) {
        float forward = estimateRunSize((int) pointA.x, (int) pointA.y, (int) pointB.x, (int) pointB.y);
        float backward = estimateRunSize((int) pointB.x, (int) pointB.y, (int) pointA.x, (int) pointA.y);
        if (Float.isNaN(forward)) {
            return backward / 7.0F;
        }
        if (Float.isNaN(backward)) {
            return forward / 7.0F;
        }
        return (forward + backward) / 14.0F;
    }

    public final AlignmentMark findAlignment(float moduleSize, int x, int y, float searchRatio) throws PatternNotFoundException {
        // The window spans allowance pixels on each side of (x, y), clipped to the image. With
        // moduleSize 4 and searchRatio 5 the allowance is 20, so x = 10 gives minX 0 and width 30.
        // A window narrower or shorter than three modules (12 here) is rejected before scanning.
        int allowance = (int) (searchRatio * moduleSize);
        int minX = Math.max(0, x - allowance);
        int width = Math.min(image.width - 1, x + allowance) - minX;
        float minWidth = 3.0F * moduleSize;
        if (width < minWidth) {
            throw PatternNotFoundException.INSTANCE;
        }
        int minY = Math.max(0, y - allowance);
        int height = Math.min(image.height - 1, y + allowance) - minY;
        if (height < minWidth) {
            throw PatternNotFoundException.INSTANCE;
        }
        AlignmentFinder finder = new AlignmentFinder(image, minX, minY, width, height, moduleSize, callback);
        int left = finder.startX;
        int rows = finder.height;
        int right = finder.width + left;
        int top = finder.startY;
        int centerRow = rows / 2 + top;
        int[] counts = new int[3];
        AlignmentMark result;
        for (int row = 0; row < rows; row++) {
            // Rows are visited from the centre outward: rows 0, 1, 2, 3 map to centerRow + 0, -1,
            // +1, -2.
            int y2 = ((row & 1) == 0 ? (row + 1) / 2 : -((row + 1) / 2)) + centerRow;
            counts[0] = 0;
            counts[1] = 0;
            counts[2] = 0;
            int x2;
            for (x2 = left; x2 < right && !finder.image.get(x2, y2); x2++) {
                // search from left where it's considered 'black' by image
            }
            // counts holds an unset run, a set run and an unset run. Leading unset pixels were
            // skipped, so counts[0] starts at zero and the first set pixel moves state from 0 to
            // 1.
            int state = 0;
            for (; x2 < right; x2++) {
                if (finder.image.get(x2, y2)) {
                    if (state == 1) {
                        counts[1]++;
                    } else if (state == 2) {
                        if (finder.matchesRatio(counts)) {
                            result = finder.handleCandidate(counts, y2, x2);
                            if (result != null) {
                                return result;
                            }
                        }
                        // When a triple fails, its trailing unset run becomes the leading run and
                        // the current set pixel starts a new middle run, so overlapping triples
                        // are still tested.
                        counts[0] = counts[2];
                        counts[1] = 1;
                        counts[2] = 0;
                        state = 1;
                    } else {
                        state++;
                        counts[state]++;
                    }
                } else {
                    if (state == 1) {
                        state++;
                    }
                    counts[state]++;
                }
            }
            // A triple still open at the end of the row is tested with right as its end column.
            if (finder.matchesRatio(counts)) {
                result = finder.handleCandidate(counts, y2, right);
                if (result != null) {
                    return result;
                }
            }
        }
        // If no triple produced a result, the first stored candidate is returned; an empty list
        // throws.
        if (finder.candidates.isEmpty()) {
            throw PatternNotFoundException.INSTANCE;
        }
        result = finder.candidates.get(0);
        return result;
    }

    public final float measureLineRun(int x0, int y0, int x1, int y1) {
        // Walks the line and measures the length of the black/white/black run sequence
        int deltaX;
        int deltaY;
        int x;
        int y;
        int error;
        int ystep;
        int xstep;
        // This is a Bresenham walk. The local y and deltaX hold the start and end on the axis that
        // changes most, and x and deltaY hold them on the other axis, whichever way the line
        // leans.
        int steep = Math.abs(y1 - y0) > Math.abs(x1 - x0) ? 1 : 0;
        if (steep != 0) {
            deltaX = y1;
            deltaY = x1;
            y = y0;
            x = x0;
        } else {
            deltaX = x1;
            deltaY = y1;
            y = x0;
            x = y0;
        }
        int deltaXabs = Math.abs(deltaX - y);
        int deltaYabs = Math.abs(deltaY - x);
        error = (-deltaXabs) / 2;
        ystep = y < deltaX ? 1 : -1;
        xstep = x < deltaY ? 1 : -1;
        int currentX = x;
        // Moving the end one step past deltaX makes the loop include the endpoint pixel.
        deltaX += ystep;
        int state = 0;
        for (int currentY = y; currentY != deltaX; currentY += ystep) {
            int realX;
            if (steep != 0) {
                realX = currentX;
            } else {
                realX = currentY;
            }
            int realY;
            if (steep != 0) {
                realY = currentY;
            } else {
                realY = currentX;
            }
            // This parses as (state == 1) == image.get(...). States 0 and 2 advance at the first
            // unset pixel and state 1 at the first set pixel. Returning in state 2 therefore means
            // a set, unset, set sequence has ended, measured from the start to the current pixel.
            if (state == 1 == image.get(realX, realY)) {
                if (state == 2) {
                    return ThemeAttrs.distance(currentY, currentX, y, x);
                }
                state++;
            }

            // The error term decides when the minor coordinate steps; if that coordinate has
            // already reached its end, the walk stops.
            error += deltaYabs;
            if (error > 0) {
                if (currentX == deltaY) {
                    break;
                }
                currentX += xstep;
                error -= deltaXabs;
            }
        }

        // A line that ends inside the third run still counts and is measured to the endpoint;
        // otherwise NaN marks an incomplete sequence.
        if (state == 2) {
            return ThemeAttrs.distance(deltaX, deltaY, y, x);
        }
        return Float.NaN;
    }

    public final float estimateRunSize(int x0, int y0, int x1, int y1) {
        // Both runs start at (x0, y0) and so both include that pixel, hence the final minus 1.
        float directLinesRatio = measureLineRun(x0, y0, x1, y1);

        // The mirrored end is clipped while keeping its direction. For example, x0 = 5 and x1 = 15
        // give extendedX = -5, so the ratio is 5 / 10 = 0.5, extendedX becomes 0, and the y offset
        // is halved too.
        int extendedX = x0 - (x1 - x0);
        float extendeLineRatio = 1.0f;
        if(extendedX < 0)
        {
            extendeLineRatio = x0 / (float)(x0 - extendedX);
            extendedX = 0;
        }
        else if (extendedX >= image.width)
        {
            extendeLineRatio = (image.width - 1 - x0) / (float) (extendedX - x0);
            extendedX = image.width - 1;
        }
        int extendedY = (int) (y0 - (y1 - y0) * extendeLineRatio);

        float yRatio = 1.0f;
        // A y clip scales the already-clipped x offset by the same ratio, which keeps the end on
        // the mirrored line.
        if(extendedY < 0)
        {
            yRatio = y0 / (float) (y0 - extendedY);
            extendedY = 0;
        }
        else if (extendedY >= image.height)
        {
            yRatio = (image.height - 1 - y0) / (float) (extendedY - y0);
            extendedY = image.height - 1;
        }

        extendedX = (int) (x0 + (extendedX - x0) * yRatio);
        float candidateRatio = measureLineRun(x0, y0, extendedX, extendedY);

        return directLinesRatio + candidateRatio - 1.0f;
    }
}
