package max;

import android.view.View;

/**
 * Receives the start of a favourite avatar drag from the favourites list, and a reset that
 * cancels any drag in progress.
 */
public interface FavouriteDragListener {
    void startDrag(View dragSource, String numberForDraggedFavourite, float startDragRawX, float startDragRawY);

    void reset();
}
