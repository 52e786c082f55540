/*
 * Walks a ViewGroup's children by position, reading the live child count on each hasNext, and can
 * remove the child last returned.
 */
package max;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMutableIterator;

/**
 * An iterator for views inside a ViewGroup that allows to remove them from the iterator.
 */
public final class ViewGroupIterator implements Iterator, KMutableIterator {
    public final ViewGroup viewGroup;

    public int index;

    public ViewGroupIterator(ViewGroup vg) {
        this.viewGroup = vg;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.viewGroup.getChildCount();
    }

    @Override
    public Object next() {
        View view = this.viewGroup.getChildAt(this.index++);
        if (view == null) {
            throw new IndexOutOfBoundsException();
        }
        return view;
    }

    @Override
    public void remove() {
        // Decrementing first removes the child that next just returned and leaves index on the
        // child that slid into its slot, so none is skipped.
        this.viewGroup.removeViewAt(--this.index);
    }
}
